/*
 * Runs a form that registers a new shop or edits an existing one. It collects an image, name,
 * categories, description, phone, working days, opening hours, location and town, address, a map
 * point and delivery charges, then submits them as one multipart request. onCreate binds the views
 * and adapters, then starts a load chain. The franchise response fills the location spinner,
 * switches to edit mode when the intent route is "edit" (fetching the shop's details), and then
 * loads categories, days and delivery scales. The three inner adapters read and write the
 * activity's shared selection lists, which proceedClick validates and createShop or
 * editShopDetails turn into JSON array strings. shop_id "0" marks create mode throughout.
 */
package com.jalsabex.shops;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.map.MapsActivity;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.InternetConnection;
import com.jalsabex.utils.retrofit.API;
import com.jalsabex.utils.retrofit.RetrofitClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopRegistrationActivity extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * These icons are made visible in getFranchises only when the screen opens with route "edit".
     */
    ImageView iv_edit1, iv_edit2, iv_edit3, iv_edit4, iv_edit5;
    FrameLayout layout_image;
    CategoryAdapter categoryAdapter;
    /**
     * The same list object is handed to categoryAdapter, so clearing and refilling it and then
     * notifying the adapter redraws the grid.
     */
    List<CategoryModel> categoryModelList = new ArrayList<>();
    List<WorkingDaysModel> workingDaysModelList = new ArrayList<>();
    /**
     * Holds the sc_id values of picked categories. CategoryAdapter toggles them on tap,
     * getShopDetails fills them from cat_id, and submission sends them as a JSON array string.
     */
    List<String> selectedCategoryList = new ArrayList<>();
    WorkingDaysAdapter workingDaysAdapter;
    BaseClass baseClass = new BaseClass();
    RecyclerView rv_categories, rv_working_days, rv_delivery_scale;
    TextView toolbar_title;
    /**
     * Used only to check that the cropped image decodes. The upload reads from imge_filepath
     * instead.
     */
    Bitmap croped_img;
    Button btn_proceed, btn_payment;
    /**
     * Stays null until a crop succeeds. In create mode proceedClick refuses to submit while it is
     * null. In edit mode null makes editShopDetails send an empty image part.
     */
    String imge_filepath;
    EditText ed_shop_name, ed_phone, ed_description, ed_address;
    /**
     * Copied from the views in proceedClick. from_time and to_time are then rewritten to 24-hour
     * text before the request is built.
     */
    String shop_name, phone, description, address, from_time, to_time;
    TextView tv_from_tome, tv_to_time;
    LinearLayout lin_from_time, lin_to_time, lin_add_image, lin_map;
    /**
     * Holds the w_id values of the days toggled in WorkingDaysAdapter. In edit mode it is refilled
     * from the shop's working_days.
     */
    List<String> selectedDaysList = new ArrayList<>();
    /**
     * shop_id "0" means a new shop. It is replaced by the intent's shop_id in edit mode and by the
     * server's shop_id after a successful create. payment_status "0" shows btn_payment and sends a
     * successful edit on to PaymentActivity.
     */
    String shop_id = "0", franchise_id, town_id, payment_status = "0";
    /**
     * Holds the delivery scale rows. In create mode they come from setCategoriesAndDays with empty
     * amounts, and in edit mode from getShopDetails with the stored rate.
     */
    List<DeliveryScaleModel> deliveryScaleModelList = new ArrayList<>();
    DeliveryScaleAdapter deliveryScaleAdapter;
    /**
     * Kept parallel by index to deliveryScaleModelList. Each entry is the scale id, the letter d
     * and the typed amount, for example "4d50", or "4d" when the amount is blank.
     */
    List<String> delivery_chargeList = new ArrayList<>();
    /**
     * Static handle on the running instance, set in onCreate. It serves as the Context for the
     * adapters and the connectivity check.
     */
    public static Activity shopRegistrationActivity;
    /**
     * proceedClick treats a latitude still equal to this starting value as meaning no map point
     * was chosen. town_id_selected holds the loaded shop's town id so the town spinner can be
     * preset after its list is swapped.
     */
    String latitude = "10.8505", longitude = "76.2711", town_id_selected;
    SupportMapFragment mapFragment;
    Spinner sp_location, sp_town;
    LinearLayout lin_auto_location;
    SpinLocationAdapter spinLocationAdapter;
    SpinTownAdapter spinTownadapter;
    /**
     * Centre and radius of the chosen town, kept as strings. They are passed to MapsActivity as
     * extras. The placeholder town gives empty strings.
     */
    String town_latitude, town_longitude, town_radius;
    RoundedImageView iv_shop_image;
    /**
     * Request code for the map screen. onActivityResult matches it to read the chosen coordinates.
     */
    int LAUNCH_LOCATION_SELECTION_ACTIVITY = 2;

    /**
     * Index 0 is always a "Choose location" placeholder with id "0", added before the server's
     * franchises.
     */
    List<FranchiseModel> franchiseModelList = new ArrayList<>();
    /**
     * Points to the town list of the currently selected location. It is replaced on each location
     * selection, and index 0 is a "Choose town" placeholder with id "0".
     */
    List<TownModel> townModelList = new ArrayList<>();

    /**
     * Binds the views, attaches each adapter to its shared list and installs the listeners. It
     * then starts the load chain with getFranchises. Without a connection it opens
     * NoNetworkActivity and finishes instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_registration);
        getSupportActionBar().hide();
        // Set before the adapters are built, because they receive this field as their context.
        shopRegistrationActivity = this;
        iv_edit1 = findViewById(R.id.iv_edit1);
        iv_edit2 = findViewById(R.id.iv_edit2);
        iv_edit3 = findViewById(R.id.iv_edit3);
        iv_edit4 = findViewById(R.id.iv_edit4);
        iv_edit5 = findViewById(R.id.iv_edit5);
        layout_image = findViewById(R.id.layout_image);
        lin_add_image = findViewById(R.id.lin_add_image);
        toolbar_title = findViewById(R.id.toolbar_title);
        btn_proceed = findViewById(R.id.btn_proceed);
        rv_categories = findViewById(R.id.rv_category);
        rv_working_days = findViewById(R.id.rv_working_days);
        iv_shop_image = findViewById(R.id.iv_shop_image);
        ed_shop_name = findViewById(R.id.ed_shopName);
        ed_phone = findViewById(R.id.ed_phone);
        ed_description = findViewById(R.id.ed_description);
        ed_address = findViewById(R.id.ed_address);
        tv_from_tome = findViewById(R.id.tv_from_time);
        tv_to_time = findViewById(R.id.tv_to_time);
        lin_from_time = findViewById(R.id.lin_from_time);
        lin_to_time = findViewById(R.id.lin_to_time);
        rv_delivery_scale = findViewById(R.id.rv_delivery_scale);
        btn_payment = findViewById(R.id.btn_payment);
        lin_map = findViewById(R.id.lin_map);
        lin_auto_location = findViewById(R.id.lin_autolocation);
        sp_location = findViewById(R.id.sp_location);
        sp_town = findViewById(R.id.sp_town);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs once the map is ready and marks the current latitude and longitude, at
        // first the starting point in the field.
        mapFragment.getMapAsync(this);

        // Copies the saved "auth" preference into the shared client token before any request from
        // this screen. It defaults to an empty string when nothing is saved.
        RetrofitClient.token = baseClass.getSharedPreferance(this, "auth", "");
        categoryAdapter = new CategoryAdapter(shopRegistrationActivity, categoryModelList);
        rv_categories.setHasFixedSize(true);
        // Categories are laid out four to a row.
        rv_categories.setLayoutManager(new GridLayoutManager(this, 4));
        rv_categories.setAdapter(categoryAdapter);

        workingDaysAdapter = new WorkingDaysAdapter(shopRegistrationActivity, workingDaysModelList);
        rv_working_days.setHasFixedSize(true);
        rv_working_days.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_working_days.setAdapter(workingDaysAdapter);

        deliveryScaleAdapter = new DeliveryScaleAdapter(this, deliveryScaleModelList);
        rv_delivery_scale.setHasFixedSize(true);
        rv_delivery_scale.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_delivery_scale.setAdapter(deliveryScaleAdapter);

        // getFranchises starts a chain: its success handler calls getShopDetails in edit mode and
        // setCategoriesAndDays in both modes.
        if (InternetConnection.checkConnection(shopRegistrationActivity)) {
            getFranchises();
        } else {
            Intent i = new Intent(this, NoNetworkActivity.class);
            startActivity(i);
            finish();
        }


        // Asks for CAMERA when it is not yet granted. The cropper then opens from
        // onRequestPermissionsResult rather than from this click.
        lin_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permissionCheck = ContextCompat.checkSelfPermission(ShopRegistrationActivity.this, Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();

                } else {
                    onSelectImageClick(view);
                }
            }
        });

        // layout_image shows the chosen image. Tapping it runs the same permission check so the
        // user can pick again.
        layout_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int permissionCheck = ContextCompat.checkSelfPermission(ShopRegistrationActivity.this, Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    requestCameraPermission();

                } else {
                    onSelectImageClick(view);
                }
            }
        });

        // Opens a 12-hour picker preset to the current time and writes the choice as text into
        // tv_from_tome.
        lin_from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                int mMinute = calendar.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(ShopRegistrationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        String am_pm = "am";
                        // Converts the picker's 0–23 hour to 12-hour text. For example, 15 gives 3
                        // pm, 0 gives 12 am, 12 gives 12 pm and 9 gives 9 am.
                        if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            am_pm = "pm";
                        } else if (hourOfDay == 0) {
                            hourOfDay += 12;
                        } else if (hourOfDay == 12) {
                            am_pm = "pm";
                        }
                        // Only the minute is zero-padded, so 9:05 in the morning becomes "9:05
                        // am". getFormatedDateTime parses this text with "hh:mm a" at submit time.
                        String timeSet = hourOfDay + ":" + (minute < 10 ? "0" + minute : minute) + " " + am_pm;
                        tv_from_tome.setText(timeSet);

                    }
                }, mHour, mMinute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });


        // Same conversion as the opening-time picker, written into tv_to_time.
        lin_to_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                int mMinute = calendar.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(ShopRegistrationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        String am_pm = "am";
                        // Worked example: hour 0 and minute 30 become "12:30 am", and hour 13 with
                        // minute 0 becomes "1:00 pm".
                        if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            am_pm = "pm";
                        } else if (hourOfDay == 0) {
                            hourOfDay += 12;
                        } else if (hourOfDay == 12) {
                            am_pm = "pm";
                        }

                        String timeSet = hourOfDay + ":" + (minute < 10 ? "0" + minute : minute) + " " + am_pm;

                        tv_to_time.setText(timeSet);
                    }
                }, mHour, mMinute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });


        // Raises the static MyShopsActivity.refreshStatus flag, then opens PaymentActivity with
        // the current shop_id. After a create in this session, that is the new server id.
        btn_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyShopsActivity.refreshStatus = true;
                Intent i = new Intent(ShopRegistrationActivity.this, PaymentActivity.class);
                i.putExtra("shop_id", shop_id);
                startActivity(i);
            }
        });

        lin_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens only after a real town is picked, meaning a non-null id other than
                // the placeholder "0". The town's centre and radius go along as extras, and the
                // chosen point comes back through onActivityResult.
                if (town_id != null && !town_id.equals("0")) {
                    startActivityForResult(new Intent(ShopRegistrationActivity.this, MapsActivity.class).putExtra("town_id", town_id).putExtra("town_latitude", town_latitude).putExtra("town_longitude", town_longitude).putExtra("town_radius", town_radius), LAUNCH_LOCATION_SELECTION_ACTIVITY);
                } else {
                    Toast.makeText(ShopRegistrationActivity.this, "Please choose location and town from dropdown list ", Toast.LENGTH_SHORT).show();
                }

            }
        });
        lin_auto_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same launch as the map area above, with the same town requirement.
                if (town_id != null && !town_id.equals("0")) {
                    startActivityForResult(new Intent(ShopRegistrationActivity.this, MapsActivity.class).putExtra("town_id", town_id).putExtra("town_latitude", town_latitude).putExtra("town_longitude", town_longitude).putExtra("town_radius", town_radius), LAUNCH_LOCATION_SELECTION_ACTIVITY);
                } else {
                    Toast.makeText(ShopRegistrationActivity.this, "Please choose location and town from dropdown list ", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Picking a location sets franchise_id and swaps in that franchise's own town list,
        // placeholder first. It then rebuilds the town spinner's adapter on that list.
        sp_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // The placeholder at index 0 gives franchise_id "0", which proceedClick rejects.
                franchise_id = franchiseModelList.get(position).getId();
                townModelList = franchiseModelList.get(position).getTownModelList();
                spinTownadapter = new SpinTownAdapter(ShopRegistrationActivity.this, R.layout.list_item_spinner, townModelList);
                spinTownadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_town.setAdapter(spinTownadapter);

                // Used in edit mode. After the shop's franchise is selected, this finds its town
                // in the new list and selects it. The loop does not stop at a match, so the last
                // matching index wins.
                if (town_id_selected != null) {
                    for (int i = 0; i < townModelList.size(); i++) {
                        if (townModelList.get(i).getId().equals(town_id_selected)) {
                            sp_town.setSelection(i);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_town.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Reads from townModelList, which the location listener replaced. The placeholder
                // gives town_id "0" and empty coordinates, which block both the map launch and
                // submission.
                town_id = townModelList.get(position).getId();
                town_latitude = townModelList.get(position).getLatitude();
                town_longitude = townModelList.get(position).getLongitude();
                town_radius = townModelList.get(position).getRadius();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only warns once the text reaches 100 characters. Returning false lets the key event be
        // handled normally, so input is not stopped.
        ed_description.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (ed_description.getText().toString().length() >= 100)
                    Toast.makeText(ShopRegistrationActivity.this, "You can add description of maximum 100 characters length", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }


    /**
     * Opens the cropper library's chooser for the camera or gallery. The choice comes back to
     * onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public void onSelectImageClick(View view) {
        CropImage.startPickImageActivity(this);
    }

    /**
     * Keeps a picked image's uri while read-storage permission is requested.
     * onRequestPermissionsResult crops it once the permission is granted.
     */
    private Uri mCropImageUri;

    /**
     * Requests CAMERA under request code 13. The answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 13);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 13);
        }
    }


    /**
     * Does not check requestCode, so the camera request (13) and the storage request (0) share
     * this path. A waiting uri plus a granted first result starts the crop. Any other outcome,
     * including a camera grant with no waiting uri, opens the cropper without a source so the user
     * picks one there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        } else {
            CropImage.activity()
                    .start(this);
        }
    }

    /**
     * Fixes the crop to a square (1:1) with guidelines and multi-touch. The result returns under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setAspectRatio(1, 1)
                .start(this);

    }


    /**
     * Dispatches three request codes: image pick, image crop and map selection. A cancelled result
     * returns early for all of them, leaving the earlier image and coordinates in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The cropper's pick request is handled here and its crop request below.
        // LAUNCH_LOCATION_SELECTION_ACTIVITY must not reuse either request code.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Resolves either the camera capture or the gallery item into one uri.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // When reading this uri needs storage permission, the uri is parked and the permission
            // requested. The crop then starts from onRequestPermissionsResult. Below API 23 no
            // request is made here.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {

                mCropImageUri = imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            } else {

                startCropImageActivity(imageUri);
            }
        }

        // Reads the crop result. It is used only when resultCode is RESULT_OK.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {

                    // Decodes the cropped uri first. Only a successful decode stores the path and
                    // swaps the preview in for the add-image area. An IOException leaves the
                    // previous image and path unchanged.
                    croped_img = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), result.getUri());

                    if (croped_img != null) {
                        iv_shop_image.setImageURI(result.getUri());
                        // This path becomes the upload source, and saveBitmapToFile later
                        // overwrites the same file with a downscaled JPEG.
                        imge_filepath = result.getUri().getPath();
                        layout_image.setVisibility(View.VISIBLE);
                        lin_add_image.setVisibility(View.GONE);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (requestCode == LAUNCH_LOCATION_SELECTION_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // MapsActivity returns the point as the string extras shopLatitude and
                // shopLongitude.
                latitude = data.getStringExtra("shopLatitude");
                longitude = data.getStringExtra("shopLongitude");
                // Requesting the map again calls onMapReady, which clears the old marker and marks
                // the new point.
                mapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Behaves the same as the system back action.
     */
    public void backClick(View view) {
        onBackPressed();
    }

    /**
     * Reads every field, then checks them in a fixed order and reports only the first failure.
     * That failure is shown as a field error with focus, or as a toast. The image is required only
     * for a new shop, and submission goes to createShop or editShopDetails depending on shop_id.
     */
    public void proceedClick(View view) {

        shop_name = ed_shop_name.getText().toString();
        description = ed_description.getText().toString();
        phone = ed_phone.getText().toString().trim();
        address = ed_address.getText().toString();
        from_time = tv_from_tome.getText().toString().trim();
        to_time = tv_to_time.getText().toString();
        // Only a new shop must have an image. An edit without a new crop keeps going and sends an
        // empty image part.
        if (shop_id.equals("0") && imge_filepath == null) {
            Toast.makeText(this, "Please upload shop image", Toast.LENGTH_SHORT).show();
        } else if (shop_name.length() == 0) {
            ed_shop_name.setError("Enter shop name");
            ed_shop_name.requestFocus();
        } else if (shop_name.trim().length() == 0) {
            ed_shop_name.setError("Enter valid shop name");
            ed_shop_name.requestFocus();
        } else if (selectedCategoryList.size() == 0) {
            Toast.makeText(this, "Please choose shop category", Toast.LENGTH_SHORT).show();
        } else if (description.length() == 0) {
            ed_description.setError("Enter description");
            ed_description.requestFocus();
        } else if (description.trim().length() == 0) {
            ed_description.setError("Enter valid description");
            ed_description.requestFocus();
        } else if (description.length() < 3) {
            ed_description.setError("Enter description of at least 3 characters length");
            ed_description.requestFocus();
        } else if (phone.length() == 0) {
            ed_phone.setError("Enter phone number");
            ed_phone.requestFocus();
        } else if (phone.length() < 10) {
            ed_phone.setError("Please enter a valid mobile number of 10 digits");
            ed_phone.requestFocus();
        } else if (selectedDaysList.size() == 0) {
            Toast.makeText(this, "Please select working days", Toast.LENGTH_SHORT).show();
        } else if (franchise_id.equals("0")) {
            Toast.makeText(this, "Please choose location", Toast.LENGTH_SHORT).show();
        } else if (town_id.equals("0")) {
            Toast.makeText(this, "Please choose town", Toast.LENGTH_SHORT).show();
        } else if (address.length() == 0) {
            ed_address.setError("Enter address");
            ed_address.requestFocus();
        } else if (address.trim().length() == 0) {
            ed_address.setError("Enter valid address");
            ed_address.requestFocus();
        } else if (address.length() < 3) {
            ed_address.setError("Enter address of at least 3 characters length");
            ed_address.requestFocus();
        } else if (latitude.equals("10.8505")) {
            Toast.makeText(this, "Please select shop location from the map", Toast.LENGTH_SHORT).show();
        } else {

            // Both times are sent in 24-hour form, as the server keeps them. Example: "3:07 pm"
            // gives "15:07:00". Text that does not parse is passed through unchanged.
            from_time = getFormatedDateTime(from_time, "hh:mm a", "HH:mm:ss");
            to_time = getFormatedDateTime(to_time, "hh:mm a", "HH:mm:ss");
            // A shop_id of "0" means nothing exists on the server yet, so the form creates a shop.
            // Any other id updates that shop.
            if (shop_id.equals("0")) {
                createShop();
            } else {
                editShopDetails();
            }
        }
    }

    /**
     * Fetches categories, days and delivery scales in one response, behind a progress dialog that
     * cannot be cancelled. The category and day lists are cleared and refilled. Scale rows are
     * added only in create mode, because in edit mode getShopDetails supplies them together with
     * their stored rates.
     */
    private void setCategoriesAndDays() {
        final ProgressDialog mProgressDialog = new ProgressDialog(this, R.style.MyTheme);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        RetrofitClient.getApi().getCategoriesAndDays().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once, so it is kept as a string before
                        // parsing.
                        String categoryInStringFormat = response.body().string();
                        JSONObject jsonObject = new JSONObject(categoryInStringFormat);
                        JSONArray categoryJsonArray = jsonObject.getJSONArray("category");
                        // Clearing before refilling keeps repeated loads from duplicating rows.
                        // Selection state lives in selectedCategoryList, so it survives this
                        // rebuild.
                        categoryModelList.clear();
                        for (int i = 0; i < categoryJsonArray.length(); i++) {
                            JSONObject categoryObject = categoryJsonArray.getJSONObject(i);
                            String categoryId = categoryObject.getString("sc_id");
                            String categoryName = categoryObject.getString("name");
                            String categoryStatus = categoryObject.getString("status");
                            CategoryModel categoryModel = new CategoryModel(categoryId, categoryName, categoryStatus);
                            categoryModelList.add(categoryModel);
                        }
                        // Only the order of calls ties this redraw to getShopDetails. In edit mode
                        // both requests run at once, and each notifies the adapters, so the
                        // selections are drawn whichever response arrives last.
                        categoryAdapter.notifyDataSetChanged();


                        JSONArray daysJsonArray = jsonObject.getJSONArray("days");
                        workingDaysModelList.clear();
                        for (int i = 0; i < daysJsonArray.length(); i++) {
                            JSONObject dayObject = daysJsonArray.getJSONObject(i);
                            String dayId = dayObject.getString("w_id");
                            String dayName = dayObject.getString("day");
                            String dayShortName = dayObject.getString("short_name");
                            String dayStatus = dayObject.getString("status");
                            WorkingDaysModel workingDaysModel = new WorkingDaysModel(dayId, dayName, dayShortName);
                            workingDaysModelList.add(workingDaysModel);
                        }
                        workingDaysAdapter.notifyDataSetChanged();

                        // deliveryScaleModelList is not cleared before these rows are appended.
                        if (shop_id.equals("0")) {
                            JSONArray scaleJsonArray = jsonObject.getJSONArray("scales");
                            for (int i = 0; i < scaleJsonArray.length(); i++) {
                                JSONObject scaleObject = scaleJsonArray.getJSONObject(i);
                                String scaleId = scaleObject.getString("ds_id");
                                String fromRate = scaleObject.getString("from_rate");
                                String ToRate = scaleObject.getString("to_rate");
                                String status = scaleObject.getString("status");
                                DeliveryScaleModel deliveryScaleModel = new DeliveryScaleModel(scaleId, fromRate, ToRate, status, "");
                                deliveryScaleModelList.add(deliveryScaleModel);
                            }
                            deliveryScaleAdapter.notifyDataSetChanged();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Expects a JSON error body with a "message" key. Anything else, such as a
                    // non-JSON body, shows the exception's message instead.
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(ShopRegistrationActivity.this, jObjError.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ShopRegistrationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the dialog is dismissed and the load chain stops here. No
                // categories or shop details are requested.
                mProgressDialog.dismiss();
                Toast.makeText(ShopRegistrationActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the franchises and their towns into spinner models. On success it decides between
     * create and edit mode and then starts setCategoriesAndDays. Each franchise gets its own town
     * list whose first entry is the "Choose town" placeholder.
     */
    private void getFranchises() {
        final ProgressDialog mProgressDialog = new ProgressDialog(this, R.style.MyTheme);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        RetrofitClient.getApi().getFranchiseList().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String franchiseInStringFormat = response.body().string();
                        Log.d("getFranchises", franchiseInStringFormat);
                        JSONObject jsonObject = new JSONObject(franchiseInStringFormat);
                        JSONArray franchiseJsonArray = jsonObject.getJSONArray("franchise");
                        franchiseModelList.clear();
                        // The cleared townModelList object then serves as the placeholder
                        // location's town list. Choosing "Choose location" therefore offers only
                        // "Choose town".
                        townModelList.clear();

                        TownModel townModelInit = new TownModel("0", "Choose town", "", "", "");
                        townModelList.add(townModelInit);

                        FranchiseModel franchiseModel1 = new FranchiseModel("0", "Choose location", townModelList);
                        franchiseModelList.add(franchiseModel1);

                        for (int i = 0; i < franchiseJsonArray.length(); i++) {
                            JSONObject franchiseObject = franchiseJsonArray.getJSONObject(i);
                            String franchiseId = franchiseObject.getString("fr_id");
                            String franchizeName = franchiseObject.getString("franchise_name");
                            JSONArray townJsonArray = franchiseObject.getJSONArray("towns");
                            List<TownModel> townModelList1 = new ArrayList<>();

                            TownModel townModelInit1 = new TownModel("0", "Choose town", "", "", "");
                            townModelList1.add(townModelInit1);

                            for (int j = 0; j < townJsonArray.length(); j++) {
                                JSONObject townJsonObject = townJsonArray.getJSONObject(j);
                                String townId = townJsonObject.getString("town_id");
                                String townName = townJsonObject.getString("name");
                                // These locals hide the activity's latitude and longitude fields,
                                // so loading towns never moves the shop point.
                                String latitude = townJsonObject.getString("latitude");
                                String longitude = townJsonObject.getString("longitude");
                                String radius = townJsonObject.getString("radius");
                                TownModel townModel = new TownModel(townId, townName, latitude, longitude, radius);
                                townModelList1.add(townModel);
                            }

                            FranchiseModel franchiseModel = new FranchiseModel(franchiseId, franchizeName, townModelList1);
                            franchiseModelList.add(franchiseModel);
                        }


                        // The location adapter is built only after every franchise and its towns
                        // are added. Setting it lets the spinner report a selection through the
                        // listener set in onCreate.
                        spinLocationAdapter = new SpinLocationAdapter(ShopRegistrationActivity.this, R.layout.list_item_spinner, franchiseModelList);


                        spinLocationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_location.setAdapter(spinLocationAdapter);


                        // An empty franchise array still leaves the placeholder entry in the
                        // spinner.
                        if (franchiseJsonArray.length() == 0) {
                            Toast.makeText(ShopRegistrationActivity.this, "No franchise available", Toast.LENGTH_SHORT).show();
                        }

                        // Any caller that passes extras must include "route", because its value is
                        // compared directly.
                        if (getIntent().getExtras() != null) {
                            String route = getIntent().getStringExtra("route");
                            if (route.equals("edit")) {
                                iv_edit1.setVisibility(View.VISIBLE);
                                iv_edit2.setVisibility(View.VISIBLE);
                                iv_edit3.setVisibility(View.VISIBLE);
                                iv_edit4.setVisibility(View.VISIBLE);
                                iv_edit5.setVisibility(View.VISIBLE);
                                layout_image.setVisibility(View.VISIBLE);
                                lin_add_image.setVisibility(View.GONE);
                                toolbar_title.setText("Edit Your Shop");
                                btn_proceed.setText("Update");
                                // getShopDetails is started after the location spinner has its
                                // adapter, so it can select the shop's franchise by index.
                                shop_id = getIntent().getStringExtra("shop_id");
                                getShopDetails();

                            }
                        }


                        // Runs in both modes. In edit mode it runs alongside getShopDetails, and
                        // each request shows its own progress dialog.
                        setCategoriesAndDays();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(ShopRegistrationActivity.this, jObjError.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ShopRegistrationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                Toast.makeText(ShopRegistrationActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Creates the shop as a multipart request. Every field goes as a text/plain part, with name,
     * description and address trimmed. The list fields go as JSON array text, for example days
     * ["1","3"] or charges ["4d50","5d"]. The image file is shrunk in place by saveBitmapToFile
     * before it is attached as the "image" part.
     */
    private void createShop() {
        final ProgressDialog mProgressDialog = new ProgressDialog(this, R.style.MyTheme);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        API api = RetrofitClient.getApi();

        JSONArray jArray = new JSONArray(selectedDaysList);
        JSONArray jArray1 = new JSONArray(delivery_chargeList);
        JSONArray jArray2 = new JSONArray(selectedCategoryList);

        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), shop_name.trim());
        RequestBody phone1 = RequestBody.create(MediaType.parse("text/plain"), phone);
        RequestBody category = RequestBody.create(MediaType.parse("text/plain"), jArray2.toString());
        RequestBody description1 = RequestBody.create(MediaType.parse("text/plain"), description.trim());
        RequestBody latitude1 = RequestBody.create(MediaType.parse("text/plain"), latitude);
        RequestBody longitude1 = RequestBody.create(MediaType.parse("text/plain"), longitude);
        RequestBody address1 = RequestBody.create(MediaType.parse("text/plain"), address.trim());
        RequestBody from_time1 = RequestBody.create(MediaType.parse("text/plain"), from_time);
        RequestBody to_time1 = RequestBody.create(MediaType.parse("text/plain"), to_time);
        RequestBody days = RequestBody.create(MediaType.parse("text/plain"), jArray.toString());
        RequestBody deliveryscale = RequestBody.create(MediaType.parse("text/plain"), jArray1.toString());
        RequestBody franchiseid = RequestBody.create(MediaType.parse("text/plain"), franchise_id);
        RequestBody towns = RequestBody.create(MediaType.parse("text/plain"), town_id);
        // imge_filepath is non-null here because proceedClick blocks a create without an image.
        File finalFile = saveBitmapToFile(new File(imge_filepath));
        final RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), finalFile);
        api.createShop(name, phone1, category, description1, latitude1, longitude1, address1, from_time1, to_time1, days, deliveryscale, franchiseid, towns, MultipartBody.Part.createFormData("image", finalFile.getName(), requestFile)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String responseInStringFormat = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseInStringFormat);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // The server's status field is compared as the string "true". On success
                        // the new shop_id replaces "0", the refresh flag is raised and
                        // PaymentActivity opens. This activity stays open behind it.
                        if (status.equals("true")) {
                            JSONObject shopObject = jsonObject.getJSONObject("shop");
                            shop_id = shopObject.getString("shop_id");
                            Toast.makeText(ShopRegistrationActivity.this, "Shop created successfully", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ShopRegistrationActivity.this, PaymentActivity.class);
                            i.putExtra("shop_id", shop_id);
                            MyShopsActivity.refreshStatus = true;
                            startActivity(i);
                        } else {
                            Toast.makeText(ShopRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(ShopRegistrationActivity.this, jObjError.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ShopRegistrationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                Toast.makeText(ShopRegistrationActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the stored shop and fills the form, both selection lists, the delivery rows, the
     * image, the location and the times. It also records the town to preselect and the payment
     * state. It runs only in edit mode, after the location spinner has its adapter.
     */
    private void getShopDetails() {
        final ProgressDialog mProgressDialog = new ProgressDialog(this, R.style.MyTheme);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        RetrofitClient.getApi().getShopDetails(shop_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String responseInStringFormat = response.body().string();
                        Log.e("getShopDetails", responseInStringFormat);
                        JSONObject jsonObject = new JSONObject(responseInStringFormat);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equals("true")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            shop_name = jsonObject1.getString("name");
                            phone = jsonObject1.getString("phone");
                            description = jsonObject1.getString("description");
                            latitude = jsonObject1.getString("latitude");
                            longitude = jsonObject1.getString("longitude");
                            String image = jsonObject1.getString("image");
                            String shop_status = jsonObject1.getString("status");
                            address = jsonObject1.getString("address");
                            String opening_time = jsonObject1.getString("open_time");
                            String closing_time = jsonObject1.getString("close_time");
                            String f_id = jsonObject1.getString("franchise_id");
                            // Not applied here. The location listener reads it once sp_location
                            // selects this shop's franchise below.
                            town_id_selected = jsonObject1.getString("town_id");
                            Log.e("town_id", town_id_selected);

                            // reg_status "0" shows the payment button and makes a successful edit
                            // go on to PaymentActivity. Any other value hides the button and a
                            // successful edit finishes instead.
                            payment_status = jsonObject1.getString("reg_status");
                            if (payment_status.equals("0")) {
                                btn_payment.setVisibility(View.VISIBLE);
                            } else {
                                btn_payment.setVisibility(View.GONE);
                            }

                            JSONArray daysJsonArray = jsonObject1.getJSONArray("working_days");
                            // Both selection lists are cleared and refilled by id, so the adapters
                            // highlight the matching rows whenever the category and day lists
                            // arrive.
                            selectedDaysList.clear();
                            for (int i = 0; i < daysJsonArray.length(); i++) {
                                JSONObject dayObject = daysJsonArray.getJSONObject(i);
                                String dayId = dayObject.getString("w_id");
                                selectedDaysList.add(dayId);
                            }

                            JSONArray categoriesJsonArray = jsonObject1.getJSONArray("category");
                            selectedCategoryList.clear();
                            for (int i = 0; i < categoriesJsonArray.length(); i++) {
                                JSONObject categoryObject = categoriesJsonArray.getJSONObject(i);
                                String categoryId = categoryObject.getString("cat_id");
                                selectedCategoryList.add(categoryId);
                            }

                            // Stored rates arrive as "rate" and fill each row's amount.
                            // DeliveryScaleAdapter builds delivery_chargeList entries from these
                            // amounts.
                            JSONArray scaleJsonArray = jsonObject1.getJSONArray("shop_scales");
                            for (int i = 0; i < scaleJsonArray.length(); i++) {
                                JSONObject scaleObject = scaleJsonArray.getJSONObject(i);
                                String scaleId = scaleObject.getString("ds_id");
                                String fromRate = scaleObject.getString("from_rate");
                                String ToRate = scaleObject.getString("to_rate");
                                String scaleStatus = scaleObject.getString("status");
                                String charge = scaleObject.getString("rate");
                                DeliveryScaleModel deliveryScaleModel = new DeliveryScaleModel(scaleId, fromRate, ToRate, scaleStatus, charge);
                                deliveryScaleModelList.add(deliveryScaleModel);
                            }
                            deliveryScaleAdapter.notifyDataSetChanged();


                            ed_shop_name.setText(shop_name);
                            ed_description.setText(description);
                            ed_address.setText(address);
                            ed_phone.setText(phone);
                            // The raw server times are shown first and replaced below by their
                            // 12-hour form.
                            tv_from_tome.setText(opening_time);
                            tv_to_time.setText(closing_time);

                            if (!image.isEmpty()) {
                                // The stored image is a relative name joined to a fixed media base
                                // address. A failed load shows the no_image drawable.
                                Picasso.with(ShopRegistrationActivity.this).load("https://shop-media.example/" + image).error(R.drawable.no_image).into(iv_shop_image);
                            }
                            categoryAdapter.notifyDataSetChanged();
                            workingDaysAdapter.notifyDataSetChanged();

                            // Selecting the matching index fires the location listener, which
                            // swaps in that franchise's towns and selects town_id_selected.
                            for (int i = 0; i < franchiseModelList.size(); i++) {
                                if (franchiseModelList.get(i).getId().equals(f_id)) {
                                    sp_location.setSelection(i);
                                }
                            }

                            // Converts the stored 24-hour times for display. For example,
                            // "15:07:00" becomes "03:07 PM" in an English default locale. Text
                            // that does not parse is shown unchanged.
                            String fromTime = getFormatedDateTime(opening_time, "HH:mm:ss", "hh:mm a");
                            String toTime = getFormatedDateTime(closing_time, "HH:mm:ss", "hh:mm a");

                            tv_from_tome.setText(fromTime);
                            tv_to_time.setText(toTime);

                        } else {
                            Toast.makeText(ShopRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(ShopRegistrationActivity.this, jObjError.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ShopRegistrationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                Toast.makeText(ShopRegistrationActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Updates the shop with the same parts as createShop plus its id. Here name, description and
     * address are sent untrimmed. Without a new crop the "image" part has an empty file name and
     * an empty text/plain body. With one, the cropped file is shrunk and attached.
     */
    private void editShopDetails() {

        final ProgressDialog mProgressDialog = new ProgressDialog(this, R.style.MyTheme);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        API api = RetrofitClient.getApi();

        JSONArray jArray = new JSONArray(selectedDaysList);
        JSONArray jArray1 = new JSONArray(delivery_chargeList);
        JSONArray jArray2 = new JSONArray(selectedCategoryList);

        RequestBody id = RequestBody.create(MediaType.parse("text/plain"), shop_id);
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), shop_name);
        RequestBody phone1 = RequestBody.create(MediaType.parse("text/plain"), phone);
        RequestBody category = RequestBody.create(MediaType.parse("text/plain"), jArray2.toString());
        RequestBody description1 = RequestBody.create(MediaType.parse("text/plain"), description);
        RequestBody latitude1 = RequestBody.create(MediaType.parse("text/plain"), latitude);
        RequestBody longitude1 = RequestBody.create(MediaType.parse("text/plain"), longitude);
        RequestBody address1 = RequestBody.create(MediaType.parse("text/plain"), address);
        RequestBody from_time1 = RequestBody.create(MediaType.parse("text/plain"), from_time);
        RequestBody to_time1 = RequestBody.create(MediaType.parse("text/plain"), to_time);
        RequestBody franchiseid = RequestBody.create(MediaType.parse("text/plain"), franchise_id);
        RequestBody days = RequestBody.create(MediaType.parse("text/plain"), jArray.toString());
        RequestBody deliveryscale = RequestBody.create(MediaType.parse("text/plain"), jArray1.toString());
        RequestBody towns = RequestBody.create(MediaType.parse("text/plain"), town_id);

        MultipartBody.Part body;
        if (imge_filepath == null) {

            body =
                    MultipartBody.Part.createFormData("image", "", RequestBody.create(MediaType.parse("text/plain"),
                            ""));
        } else {
            File finalFile = saveBitmapToFile(new File(imge_filepath));
            final RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), finalFile);
            body = MultipartBody.Part.createFormData("image", finalFile.getName(), requestFile);
        }

        api.ediShop(id, name, phone1, category, description1, latitude1, longitude1, address1, from_time1, to_time1, days, deliveryscale, franchiseid, towns, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String responseInStringFormat = response.body().string();
                        Log.e("edits", responseInStringFormat);
                        JSONObject jsonObject = new JSONObject(responseInStringFormat);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equals("true")) {
                            Toast.makeText(ShopRegistrationActivity.this, "Shop details updated successfully", Toast.LENGTH_SHORT).show();
                            MyShopsActivity.refreshStatus = true;
                            // Depends on the payment_status loaded by getShopDetails. "0"
                            // continues to payment, and any other value closes this screen.
                            if (payment_status.equals("0")) {
                                Intent i = new Intent(ShopRegistrationActivity.this, PaymentActivity.class);
                                i.putExtra("shop_id", shop_id);
                                startActivity(i);
                            } else {
                                finish();
                            }
                        } else {
                            Toast.makeText(ShopRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String responseInStringFormat = response.errorBody().string();
                        Log.e("edit", responseInStringFormat);
                        JSONObject jObjError = new JSONObject(responseInStringFormat);
                        Toast.makeText(ShopRegistrationActivity.this, jObjError.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ShopRegistrationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                Toast.makeText(ShopRegistrationActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows one rounded label per category. Selection lives in the activity's selectedCategoryList
     * rather than in the model, and a tap toggles the id there. The list passed in is the
     * activity's categoryModelList itself.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        List<CategoryModel> list = new ArrayList<>();
        Context context;

        public CategoryAdapter(Context context, List<CategoryModel> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_category, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final CategoryModel model = list.get(position);
            holder.button.setText(model.getName());
            // A selected category gets the gradient background with white text. Any other gets a
            // bordered background with primary-colour text.
            if (selectedCategoryList.contains(model.getId())) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.oval_gradient);
                holder.button.setBackground(drawable);
                holder.button.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.oval_border);
                holder.button.setBackground(drawable);
                holder.button.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedCategoryList.contains(model.getId())) {
                        // getId gives a String, so this resolves to remove(Object) and drops that
                        // id. It is not a removal by index.
                        selectedCategoryList.remove(model.getId());
                    } else {
                        selectedCategoryList.add(model.getId());
                    }
                    // The whole list is redrawn so the tapped row picks up its new style from the
                    // onBindViewHolder check.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView button;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.btn_subcategory);
            }
        }
    }

    /**
     * Shows one toggle per working day in a horizontal row, backed by the activity's
     * selectedDaysList. It mirrors CategoryAdapter, and a tap adds or removes the day's id.
     */
    public class WorkingDaysAdapter extends RecyclerView.Adapter<WorkingDaysAdapter.ViewHolder> {

        List<WorkingDaysModel> list = new ArrayList<>();
        Context context;

        public WorkingDaysAdapter(Context context, List<WorkingDaysModel> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_workingdays, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final WorkingDaysModel model = list.get(position);
            holder.textView.setText(model.getName());

            // A selected day gets the round_blue background with white text. Any other gets the
            // bordered style.
            if (selectedDaysList.contains(model.getId())) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.round_blue);
                holder.textView.setBackground(drawable);
                holder.textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.oval_border);
                holder.textView.setBackground(drawable);
                holder.textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (selectedDaysList.contains(model.getId())) {
                        selectedDaysList.remove(model.getId());
                    } else {
                        selectedDaysList.add(model.getId());
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView);
            }
        }


    }

    /**
     * Shrinks an image file in place and returns the same File. Any exception returns null
     * instead. It reads only the bounds first, picks a power-of-two sample size, then decodes at
     * that size and overwrites the file as JPEG at quality 100.
     */
    public File saveBitmapToFile(File file) {
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);

            inputStream.close();
            final int REQUIRED_SIZE = 70;


            // Double the sample size while both halved sides stay at or above REQUIRED_SIZE
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Worked example for a 1080×1080 image: 540, 270 and 135 all stay at or above 70, so
            // scale grows to 8. At 8, half of 135 gives 67, below 70, so the loop stops. The image
            // decodes at 135×135.
            int scale = 1;
            while (true) {
                if (width_tmp / scale / 2 < REQUIRED_SIZE
                        || height_tmp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }


            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();
            // This is a no-op when the file already exists. The output stream below truncates it
            // before writing.
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows one row per delivery scale, with a label for the price band and an amount field. Typed
     * amounts are written into delivery_chargeList at the row's index. After every change the
     * whole list is also saved as JSON under the "editext" preference.
     */
    public class DeliveryScaleAdapter extends RecyclerView.Adapter<DeliveryScaleAdapter.ViewHolder> {

        List<DeliveryScaleModel> list = new ArrayList<>();
        Context context;

        public DeliveryScaleAdapter(Context context, List<DeliveryScaleModel> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_scale, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            // Each entry is "<scale id>d<amount>". Built when the rows have come, so a holder made
            // later keeps the amounts typed before it.
            if (delivery_chargeList.size() != deliveryScaleModelList.size()) {
                delivery_chargeList = new ArrayList<>();
                if (shop_id.equals("0")) {
                    for (int i = 0; i < deliveryScaleModelList.size(); i++) {
                        delivery_chargeList.add(deliveryScaleModelList.get(i).getId() + "d");
                    }
                } else {
                    for (int i = 0; i < deliveryScaleModelList.size(); i++) {
                        delivery_chargeList.add(deliveryScaleModelList.get(i).getId() + "d" + deliveryScaleModelList.get(i).getAmount());
                    }
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            final DeliveryScaleModel model = list.get(position);
            // For example, from_rate "0" and to_rate "500" show as "₹0  -  ₹500".
            holder.tv_delivery_scale.setText("₹" + model.getFrom_rate() + "  -  " + "₹" + model.getTo_rate());
            // The watcher of the row this holder showed before goes, so it writes no amount into
            // that row's entry.
            holder.ed_amount.removeTextChangedListener(holder.watcher);
            // In edit mode the field shows the stored amount. The text is set before the new
            // watcher is attached, so this prefill does not write into delivery_chargeList.
            if (!shop_id.equals("0")) {
                holder.ed_amount.setText(model.getAmount());
            }
            holder.ed_amount.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // There are three cases. An empty field stores "<id>d". An amount above
                    // to_rate warns, stores it, then clears the field. An amount within the limit
                    // is stored. For example, with to_rate 500 and 700 typed, the entry briefly
                    // becomes "4d700". Clearing the field then fires this watcher again with empty
                    // text, leaving "4d".
                    if (s.toString().equals("")) {
                        // position is the index this row was bound at, and it indexes
                        // delivery_chargeList in parallel with the scale rows.
                        delivery_chargeList.set(position, model.getId() + "d" + s.toString());
                    } else if (Integer.parseInt(model.getTo_rate()) < Integer.parseInt(s.toString())) {
                        Toast.makeText(context, "Value should be less than " + model.getTo_rate(), Toast.LENGTH_SHORT).show();
                        delivery_chargeList.set(position, model.getId() + "d" + s.toString());
                        holder.ed_amount.getText().clear();
                    } else {
                        delivery_chargeList.set(position, model.getId() + "d" + s.toString());
                    }

                    JSONArray jArray1 = new JSONArray(delivery_chargeList);
                    baseClass.setSharedPreferance(context, "editext", String.valueOf(jArray1));
                    Log.e("arrayListEdittext", String.valueOf(jArray1));
                }
            });
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_delivery_scale;
            public EditText ed_amount;
            /**
             * Null before the first bind. Removing a null watcher from the EditText has no effect.
             */
            TextWatcher watcher;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_delivery_scale = itemView.findViewById(R.id.tv_delivery_scale);
                ed_amount = itemView.findViewById(R.id.ed_amount);
            }
        }
    }


    /**
     * Parses the current latitude and longitude strings and clears any earlier marker. It then
     * adds one marker and moves the camera there at zoom 10. It runs at start with the field's
     * starting point and again after each map selection.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        googleMap.clear();
        googleMap.addMarker(options);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f));
    }

    /**
     * Reformats a time or date string between two patterns, both in the default locale. Input that
     * fails to parse comes back unchanged. For example, "09:30:00" read as "HH:mm:ss" and written
     * as "hh:mm a" gives "09:30 AM" in an English locale.
     */
    public static String getFormatedDateTime(String dateStr, String strReadFormat, String strWriteFormat) {

        String formattedDate = dateStr;
        DateFormat readFormat = new SimpleDateFormat(strReadFormat, Locale.getDefault());
        DateFormat writeFormat = new SimpleDateFormat(strWriteFormat, Locale.getDefault());

        Date date = null;
        try {
            // A ParseException leaves date null, so the original text is returned below.
            date = readFormat.parse(dateStr);
        } catch (ParseException e) {
        }

        if (date != null) {
            formattedDate = writeFormat.format(date);
        }
        return formattedDate;
    }

    /**
     * Does nothing beyond the platform's own onResume. The form's data loads only from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
