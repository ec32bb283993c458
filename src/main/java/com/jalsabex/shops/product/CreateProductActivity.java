/*
 * Runs one product form that either creates a new shop product or edits an existing one, chosen by
 * the "action" extra. At start-up it requests the unit list. In edit mode it also requests the
 * category list, which then fetches the product and fills the form; in create mode it requests the
 * categories and brands alone. Spinner and radio listeners copy each choice into string fields
 * such as cat_id, subCat_id, unit_id, gst and stock, and ProceedClick checks their "0"
 * placeholders before it calls createProduct or editProduct. Images go through a pick-then-crop
 * flow into imageUriList, are downscaled by saveBitmapToFile and are sent as multipart parts; in
 * edit mode the server's images appear in AddedImageAdapter and deletions are collected as ids.
 * Products whose type is "added" have most fields locked.
 */
package com.jalsabex.shops.product;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.R;
import com.jalsabex.shops.SubcategoryModel;
import com.jalsabex.shops.product.image.ImageModel;
import com.jalsabex.shops.product.image.SpinUnitAdapter;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.retrofit.API;
import com.jalsabex.utils.retrofit.RetrofitClient;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class CreateProductActivity extends AppCompatActivity {
    Spinner sp_category, sp_subcategory, sp_brand, sp_unit;
    TextView tv_toolbar_title;
    Button btn_proceed;
    /**
     * cat_id and subCat_id start at "0", the id of each spinner's placeholder row, so an untouched
     * spinner fails validation in ProceedClick. Any action other than "edit" loads a blank form
     * and creates on proceed, but only the exact value "create" demands an image.
     */
    String name, price, shop_id, description, cat_id = "0", subCat_id = "0",product_unit, action;
    /**
     * URIs of cropped images not yet uploaded. ProductImageAdapter works on this same list
     * instance, so a removal there changes what is sent and what counts toward the five-image
     * limit.
     */
    List<Uri> imageUriList = new ArrayList<>();
    EditText ed_productName, ed_description, ed_price, ed_unit, ed_offerPrice;
    LinearLayout lin_add_image, lin_name, lin_category, lin_subcat, lin_unit, lin_description, lin_gst, lin_image;
    List<ProductCategoryModel> categoryModelList = new ArrayList<>();
    List<SubcategoryModel> subcategoryModelList = new ArrayList<>();
    List<SubcategoryModel> brandList = new ArrayList<>();
    /**
     * Bitmap decoded from the latest crop. It is used only to confirm that the cropped file can be
     * read before its URI is kept.
     */
    Bitmap croped_img;
    RadioGroup rg_gst, rg_stock;
    RecyclerView rv_images, rv_added_image;
    SpinSubCatAdapter spinSubCatAdapter, spinbrandAdapter;
    SpinCatAdapter spinCatAdapter;
    /**
     * gst and stock default to "0" and "in" until a radio button changes them, and unit_id "0" is
     * the unit placeholder. selected_unit_id and selected_subcat_id hold ids from the product
     * details that wait to be matched once the matching spinner list exists. product_type stays
     * null until an edit's categories have loaded.
     */
    String gst = "0", stock = "in", product_type, product_id, unit, unit_id = "0", selected_unit_id, franchise_id, selected_unit, selected_subcat_id;
    ProductImageAdapter productImageAdapter;
    /**
     * Ids of server images the user removed in edit mode. They are sent as a JSON array and
     * subtracted from added_image_count when images are counted.
     */
    List<String> deleted_image_list = new ArrayList<>();
    BaseClass baseClass = new BaseClass();
    /**
     * Number of images the server returned for the product being edited. It is not lowered on
     * delete, because deleted_image_list accounts for removals.
     */
    int added_image_count = 0;
    SpinUnitAdapter spinUnitAdapter;
    /**
     * Filled by getUnits with a "Choose Unit" placeholder at position 0; sp_unit positions index
     * straight into this list.
     */
    List<UnitModel> unitModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_product);
        getSupportActionBar().hide();

        ed_productName = findViewById(R.id.ed_ProductName);
        ed_description = findViewById(R.id.ed_description);
        ed_unit = findViewById(R.id.ed_unit);
        ed_price = findViewById(R.id.ed_price);
        ed_offerPrice = findViewById(R.id.ed_offer_price);
        lin_add_image = findViewById(R.id.lin_add_image);
        sp_category = findViewById(R.id.sp_category);
        sp_subcategory = findViewById(R.id.sp_subcategory);
        sp_brand = findViewById(R.id.sp_brand);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        btn_proceed = findViewById(R.id.btn_proceed);
        rg_gst = findViewById(R.id.rg_gst);
        rg_stock = findViewById(R.id.rg_stock);
        rv_images = findViewById(R.id.rv_images);
        rv_added_image = findViewById(R.id.rv_added_image);
        sp_unit = findViewById(R.id.sp_unit);

        lin_name = findViewById(R.id.lin_name);
        lin_category = findViewById(R.id.lin_category);
        lin_subcat = findViewById(R.id.lin_subcat);
        lin_gst = findViewById(R.id.lin_gst);
        lin_description = findViewById(R.id.lin_description);
        lin_unit = findViewById(R.id.lin_unit);
        lin_image = findViewById(R.id.lin_image);

        // Horizontal strip of newly cropped images, backed directly by imageUriList.
        rv_images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_images.setHasFixedSize(true);
        productImageAdapter = new ProductImageAdapter(this, imageUriList);
        rv_images.setAdapter(productImageAdapter);

        // The static token is loaded from stored preferences before any request starts here, so
        // the calls below carry it.
        RetrofitClient.token = baseClass.getSharedPreferance(CreateProductActivity.this, "auth", "");

        // Units are requested in every mode and run alongside the category request, so either
        // reply may arrive first.
        getUnits();

        // Edit mode fetches categories through getBlockedCategories, which then loads the product.
        // Any other action fetches categories and brands for a blank form.
        if (getIntent().getExtras() != null) {
            action = getIntent().getStringExtra("action");
            shop_id = getIntent().getStringExtra("shop_id");
            franchise_id = getIntent().getStringExtra("franchise_id");
            if (action.equals("edit")) {
                getBlockedCategories();
            } else {
                getCategoriesAndBrands();
            }
        }

        lin_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Counts the images the product would end up with: new crops plus server images
                // minus deleted ones. For example, 3 on the server, 1 deleted and 2 new give 3 + 2
                // - 1 = 4, so one more pick is allowed; at 5 the toast shows instead.
                int size = imageUriList.size() + added_image_count - deleted_image_list.size();

                if (size >= 5) {
                    Toast.makeText(CreateProductActivity.this, "Limit exceeded,You can only add up to 5 images", Toast.LENGTH_SHORT).show();
                } else {
                    if (action.equals("edit")) {
                        // For an "added" product in edit mode the tap does nothing. Before the product
                        // details have come, product_type is null and the tap goes on.
                        if (product_type == null || !product_type.equals("added")) {
                            // Camera permission is asked for before the picker opens. Once it is
                            // granted, onRequestPermissionsResult continues the flow rather than
                            // this tap.
                            if (ActivityCompat.checkSelfPermission(CreateProductActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestCameraPermission();
                            } else {
                                onSelectImageClick(view);
                            }
                        }
                    } else {
                        if (ActivityCompat.checkSelfPermission(CreateProductActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestCameraPermission();
                        } else {
                            onSelectImageClick(view);
                        }
                    }
                }
            }
        });

        sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each category carries its own subcategory list that begins with the "Choose
                // subcategory" row. Choosing a category therefore rebuilds the subcategory spinner
                // from that list and leaves subCat_id to the subcategory listener.
                cat_id = categoryModelList.get(position).getId();
                subcategoryModelList = categoryModelList.get(position).getSubcategoryModelList();
                spinSubCatAdapter = new SpinSubCatAdapter(CreateProductActivity.this, R.layout.list_item_spinner, subcategoryModelList);
                spinSubCatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_subcategory.setAdapter(spinSubCatAdapter);

                // In edit mode this restores the product's subcategory once its category is
                // chosen. selected_subcat_id is never cleared, so any later category whose list
                // holds that id selects it again.
                if (selected_subcat_id != null) {
                    for (int a = 0; a < subcategoryModelList.size(); a++) {
                        if (subcategoryModelList.get(a).getId().equals(selected_subcat_id)) {
                            sp_subcategory.setSelection(a);
                            subCat_id = selected_subcat_id;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i points into the current category's list, because subcategoryModelList is
                // replaced whenever the category changes.
                subCat_id = subcategoryModelList.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // unit_id goes into the request and into the "0" check in ProceedClick;
                // product_unit is the unit name appended to the quantity text on upload.
                unit_id = unitModelList.get(position).getPu_id();
                product_unit = unitModelList.get(position).getUnit();

                // Applies the edited product's unit only once: after a match, selected_unit_id is
                // cleared so later user choices are not overridden. This covers the case where the
                // unit list arrives after getProductDetails has already tried to select the unit.
                if (selected_unit_id != null) {
                    for (int a = 0; a < unitModelList.size(); a++) {
                        if (unitModelList.get(a).getPu_id().equals(selected_unit_id)) {
                            sp_unit.setSelection(a);
                            unit_id = selected_unit_id;
                            selected_unit_id = null;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rg_stock.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int itemId) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(itemId);
                // Any checked button other than rb_inStock means out of stock.
                if (R.id.rb_inStock == itemId) {
                    stock = "in";
                } else {
                    stock = "out";
                }
            }
        });

        rg_gst.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
                // The stored value is the button label without its percent sign, for example "18%"
                // becomes "18". rg_gst.check in getProductDetails also runs this listener, which
                // is how an edited product's rate reaches gst.
                gst = radioButton.getText().toString().replace("%", "").trim();
            }
        });

        ed_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String price = ed_price.getText().toString();

                // matches() tests the whole text, so only a price of exactly "0" is cleared, while
                // "05" or "0.5" stay. Clearing the text calls this method again with an empty
                // string, which does not match.
                if (price.matches("^0")) {
                    Toast.makeText(CreateProductActivity.this, "Price should not be 0", Toast.LENGTH_LONG).show();
                    ed_price.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This handler and the lin_* click handlers after it only explain, for an "added" product,
        // why the field inside is disabled. For other products a tap on them does nothing.
        lin_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product_type != null) {
                    if (product_type.equals("added")) {
                        Toast.makeText(CreateProductActivity.this, "You can't make any changes to this field because this product is created by someone", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lin_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product_type != null) {
                    if (product_type.equals("added")) {
                        Toast.makeText(CreateProductActivity.this, "You can't make any changes to this field because this product is created by someone", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lin_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product_type != null) {
                    if (product_type.equals("added")) {
                        Toast.makeText(CreateProductActivity.this, "You can't make any changes to this field because this product is created by someone", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lin_subcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product_type != null) {
                    if (product_type.equals("added")) {
                        Toast.makeText(CreateProductActivity.this, "You can't make any changes to this field because this product is created by someone", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lin_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product_type != null) {
                    if (product_type.equals("added")) {
                        Toast.makeText(CreateProductActivity.this, "You can't make any changes to this field because this product is created by someone", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lin_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product_type != null) {
                    if (product_type.equals("added")) {
                        Toast.makeText(CreateProductActivity.this, "You can't make any changes to this field because this product is created by someone", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lin_gst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product_type != null) {
                    if (product_type.equals("added")) {
                        Toast.makeText(CreateProductActivity.this, "You can't make any changes to this field because this product is created by someone", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Opens the library's image chooser; its result returns to onActivityResult with
     * PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public void onSelectImageClick(View view) {
        CropImage.startPickImageActivity(this);
    }

    /**
     * Asks for the camera with request code 13; the answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 13);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 13);
        }
    }

    // handle result of runtime permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // if permission is granted
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // requestCode is not checked, so answers to both the camera request (13) and the
            // storage request (0) land here. A granted storage request resumes cropping the image
            // kept in mCropImageUri. In every other case, including a camera grant when no image
            // is waiting, the library's own pick-and-crop screen opens, and its result uses the
            // crop request code.
            startCropImageActivity(mCropImageUri);
        } else {
            // permission rejected
            CropImage.activity().start(this);
        }
    }

    /**
     * Square crop with guidelines and multi-touch; the result comes back with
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
     * Picked image waiting for storage permission; it is set only in onActivityResult.
     */
    private Uri mCropImageUri;

    /* called when the image picker or the cropper returns;
     * the request code tells which of the two has finished
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or cropper returns here and leaves the image lists untouched.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // reading the picked image may need storage permission on SDK 23 and above
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // The URI is kept so the permission callback can start cropping it. Below SDK 23
                // no request is made and nothing further happens for this pick.
                mCropImageUri = imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            } else {
                //start cropping the imported image
                startCropImageActivity(imageUri);
            }
        }

        // result.getUri() is a file the cropper wrote. Reading it as a bitmap first means an
        // unreadable crop is never added.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    croped_img = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), result.getUri());
                    if (croped_img != null) {
                        imageUriList.add(result.getUri());
                        // ProductImageAdapter shares imageUriList, so this refresh shows the new
                        // image.
                        productImageAdapter.notifyDataSetChanged();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void backClick(View view) {
        onBackPressed();
    }

    /**
     * Reads the form, runs the checks in order and stops at the first failure with a single error
     * or toast; only when every check passes does it send. An empty name also fails the trimmed
     * check below, whose message then replaces this one.
     */
    public void ProceedClick(View view) {
        name = ed_productName.getText().toString();
        description = ed_description.getText().toString();
        unit = ed_unit.getText().toString().trim();
        price = ed_price.getText().toString().trim();

        if (name.length() == 0) {
            ed_productName.setError("Enter product name");
            ed_productName.requestFocus();
        }

        if (name.trim().length() == 0) {
            ed_productName.setError("Enter valid product name");
            ed_productName.requestFocus();
        } else if (cat_id.equals("0")) {
            Toast.makeText(this, "Please choose a category", Toast.LENGTH_SHORT).show();
        } else if (subCat_id.equals("0")) {
            Toast.makeText(this, "Please choose a subcategory", Toast.LENGTH_SHORT).show();
        } else if (description.trim().length() > 0 && description.trim().length() < 3) {
            ed_description.setError("Enter product description of at least 3 characters length");
            ed_description.requestFocus();
        } else if (unit.length() == 0) {
            ed_unit.setError("Enter product unit");
            ed_unit.requestFocus();
        } else if (unit.trim().length() == 0) {
            ed_unit.setError("Enter valid product unit");
            ed_unit.requestFocus();
        } else if (product_type == null && unit_id.equals("0")) {
            Toast.makeText(this, "Please choose unit", Toast.LENGTH_SHORT).show();
        } else if (product_type != null && product_type.equals("created") && unit_id.equals("0")) {
            Toast.makeText(this, "Please choose unit", Toast.LENGTH_SHORT).show();
        } else if (price.trim().length() == 0) {
            ed_price.setError("Enter product price");
            ed_price.requestFocus();
        } else if (action.equals("create") && imageUriList.isEmpty()) {
            Toast.makeText(this, "Please upload an image", Toast.LENGTH_SHORT).show();
        } else if (action.equals("edit") && imageUriList.isEmpty() && added_image_count == deleted_image_list.size()) {
            Toast.makeText(this, "Please upload an image", Toast.LENGTH_SHORT).show();
        } else {

            if (action.equals("edit")) {
                editProduct();
            } else {
                createProduct();
            }
        }
    }

    /**
     * Fetches categories with their subcategories for the franchise and shop, then fills the
     * category spinner for a new product.
     */
    private void getCategoriesAndBrands() {

        ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The dialog cannot be cancelled, so the screen waits until a reply or a failure dismisses
        // it.
        RetrofitClient.getApi().getProductCategoriesBrands(franchise_id, shop_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        JSONObject object = new JSONObject(res);
                        JSONArray array = object.getJSONArray("category");

                        // Position 0 is always a placeholder category with id "0" whose
                        // subcategory list holds only its own placeholder. Both ids therefore fail
                        // validation until real entries are picked.
                        categoryModelList.clear();

                        List<SubcategoryModel> subList2 = new ArrayList<>();
                        subList2.add(new SubcategoryModel("0", "Choose subcategory", "0"));

                        ProductCategoryModel model = new ProductCategoryModel("0", "Choose category", "", subList2);
                        categoryModelList.add(model);

                        for (int k = 0; k < array.length(); k++) {
                            JSONObject cat_object = array.getJSONObject(k);
                            String pc_id = cat_object.getString("Category_Id");
                            String name = cat_object.getString("Category_Title");
                            String cat_status = cat_object.getString("CStatus");

                            // The subcategory array is flat, and for each category the loop keeps
                            // only entries whose category_id equals this Category_Id. For example,
                            // a subcategory with category_id "4" lands only under category "4",
                            // and one that matches no category is dropped.
                            JSONArray subArray = object.getJSONArray("subcategory");

                            List<SubcategoryModel> subcategoryModelList = new ArrayList<>();
                            subcategoryModelList.add(new SubcategoryModel("0", "Choose subcategory", "0"));

                            for (int i = 0; i < subArray.length(); i++) {
                                JSONObject objects = subArray.getJSONObject(i);

                                String cat_id = objects.getString("category_id");

                                if (cat_id.equals(pc_id)) {
                                    String subcat_id = objects.getString("subcategory_id");
                                    String subcat_title = objects.getString("subcategory_Title");

                                    SubcategoryModel subcategoryModel = new SubcategoryModel(subcat_id, subcat_title, cat_id);
                                    subcategoryModelList.add(subcategoryModel);
                                }
                            }

                            ProductCategoryModel productCategoryModel = new ProductCategoryModel(pc_id, name, cat_status, subcategoryModelList);
                            categoryModelList.add(productCategoryModel);
                        }

                        spinCatAdapter = new SpinCatAdapter(CreateProductActivity.this, R.layout.list_item_spinner, categoryModelList);
                        spinCatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Once the spinner reports its selection, the category listener builds the
                        // subcategory spinner for the selected row.
                        sp_category.setAdapter(spinCatAdapter);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Replies outside the 2xx range are expected to carry a JSON "message". If
                    // reading or parsing fails, the exception text is shown instead.
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(CreateProductActivity.this, errorObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(CreateProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CreateProductActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Loads the unit list used by sp_unit. It runs in parallel with the category requests.
     */
    private void getUnits() {

        ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RetrofitClient.getApi().getProductUnits().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();

                        Log.e("unit",res);

                        JSONObject object = new JSONObject(res);
                        // status is compared as the string "true". For any other value the list is
                        // emptied and the spinner keeps whatever adapter it had.
                        String status = object.getString("status");
                        String message = object.getString("message");

                        unitModelList.clear();

                        if (status.equals("true")) {
                            JSONArray array = object.getJSONArray("data");

                            // The "Choose Unit" placeholder with id "0" comes first, matching the
                            // unit_id default.
                            UnitModel unitModel = new UnitModel("0", "Choose Unit");
                            unitModelList.add(unitModel);

                            for (int a = 0; a < array.length(); a++) {
                                JSONObject obj = array.getJSONObject(a);

                                String unit_id = obj.getString("pu_id");
                                String unit = obj.getString("unit");

                                UnitModel unitModel1 = new UnitModel(unit_id, unit);
                                unitModelList.add(unitModel1);
                            }

                            spinUnitAdapter = new SpinUnitAdapter(CreateProductActivity.this, R.layout.item_spinner, unitModelList);
                            spinUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sp_unit.setAdapter(spinUnitAdapter);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(CreateProductActivity.this, errorObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(CreateProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CreateProductActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Parses the same category and subcategory layout as getCategoriesAndBrands, but from the
     * getBlockedCategories endpoint. It then switches the screen into edit mode and loads the
     * product.
     */
    private void getBlockedCategories() {

        ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RetrofitClient.getApi().getBlockedCategories(franchise_id, shop_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        Log.d("getBlockedCategories", res);
                        JSONObject object = new JSONObject(res);
                        JSONArray array = object.getJSONArray("category");

                        categoryModelList.clear();

                        List<SubcategoryModel> subList2 = new ArrayList<>();
                        subList2.add(new SubcategoryModel("0", "Choose subcategory", "0"));

                        ProductCategoryModel model = new ProductCategoryModel("0", "Choose category", "", subList2);
                        categoryModelList.add(model);

                        for (int k = 0; k < array.length(); k++) {
                            JSONObject cat_object = array.getJSONObject(k);
                            String pc_id = cat_object.getString("Category_Id");
                            String name = cat_object.getString("Category_Title");
                            String cat_status = cat_object.getString("CStatus");

                            JSONArray subArray = object.getJSONArray("subcategory");

                            List<SubcategoryModel> subcategoryModelList = new ArrayList<>();
                            subcategoryModelList.add(new SubcategoryModel("0", "Choose subcategory", "0"));

                            for (int i = 0; i < subArray.length(); i++) {
                                JSONObject objects = subArray.getJSONObject(i);

                                String cat_id = objects.getString("category_id");

                                if (cat_id.equals(pc_id)) {
                                    String subcat_id = objects.getString("subcategory_id");
                                    String subcat_title = objects.getString("subcategory_Title");

                                    SubcategoryModel subcategoryModel = new SubcategoryModel(subcat_id, subcat_title, cat_id);
                                    subcategoryModelList.add(subcategoryModel);
                                }
                            }

                            ProductCategoryModel productCategoryModel = new ProductCategoryModel(pc_id, name, cat_status, subcategoryModelList);
                            categoryModelList.add(productCategoryModel);
                        }

                        spinCatAdapter = new SpinCatAdapter(CreateProductActivity.this, R.layout.list_item_spinner, categoryModelList);
                        spinCatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_category.setAdapter(spinCatAdapter);

                        // This is always true here, since only edit mode calls this method.
                        // Because product_type is read only now, it stays null until the
                        // categories arrive.
                        if (action.equals("edit")) {
                            product_type = getIntent().getStringExtra("product_type");
                            product_id = getIntent().getStringExtra("product_id");
                            tv_toolbar_title.setText("Edit Product");
                            btn_proceed.setText("Update Product");

                            // For an "added" product every field except price and stock is dimmed
                            // and disabled. The image picker tap is also ignored, and the delete
                            // buttons on server images refuse.
                            if (product_type.equals("added")) {
                                lin_name.setAlpha(0.4f);
                                lin_category.setAlpha(0.4f);
                                lin_subcat.setAlpha(0.4f);
                                lin_gst.setAlpha(0.4f);
                                lin_description.setAlpha(0.4f);
                                lin_unit.setAlpha(0.4f);
                                lin_image.setAlpha(0.4f);

                                sp_unit.setEnabled(false);
                                sp_unit.setClickable(false);
                                sp_category.setEnabled(false);
                                sp_category.setClickable(false);
                                sp_brand.setEnabled(false);
                                sp_brand.setClickable(false);
                                sp_subcategory.setEnabled(false);
                                sp_subcategory.setClickable(false);
                                ed_productName.setEnabled(false);
                                ed_productName.setClickable(false);
                                ed_description.setEnabled(false);
                                ed_description.setClickable(false);
                                ed_unit.setEnabled(false);
                                ed_unit.setClickable(false);

                                // Each GST button is disabled on its own, because disabling a view
                                // does not disable its children.
                                for (int a = 0; a < rg_gst.getChildCount(); a++) {
                                    ((RadioButton) rg_gst.getChildAt(a)).setEnabled(false);
                                }
                            }

                            // Product details are fetched only after the category list exists, so
                            // the product's category id can be found in categoryModelList.
                            getProductDetails();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(CreateProductActivity.this, errorObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(CreateProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CreateProductActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Sends a new product as multipart text fields plus one "image[]" part for each cropped image.
     */
    private void createProduct() {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        API api = RetrofitClient.getApi();

        RequestBody s_id = RequestBody.create(MediaType.parse("text/plain"), shop_id);
        RequestBody c_id = RequestBody.create(MediaType.parse("text/plain"), cat_id);
        RequestBody sc_id = RequestBody.create(MediaType.parse("text/plain"), subCat_id);
        RequestBody names = RequestBody.create(MediaType.parse("text/plain"), name.trim());
        RequestBody prices = RequestBody.create(MediaType.parse("text/plain"), price);
        RequestBody gsts = RequestBody.create(MediaType.parse("text/plain"), gst);
        RequestBody descrip = RequestBody.create(MediaType.parse("text/plain"), description.trim());
        // Joins the quantity text and the unit name with a space, so "2" and "kg" become "2 kg".
        // The quantity and the unit id are also sent as separate fields.
        RequestBody prod_unit = RequestBody.create(MediaType.parse("text/plain"), unit + " " + product_unit);
        // The offer price field is always sent empty.
        RequestBody offer_price = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody stck_status = RequestBody.create(MediaType.parse("text/plain"), stock);
        RequestBody fran_id = RequestBody.create(MediaType.parse("text/plain"), franchise_id);
        RequestBody unitId = RequestBody.create(MediaType.parse("text/plain"), unit_id);
        RequestBody unitt = RequestBody.create(MediaType.parse("text/plain"), unit);

        MultipartBody.Part[] partList = new MultipartBody.Part[imageUriList.size()];

        for (int i = 0; i < imageUriList.size(); i++) {
            Log.d("TAG", "requestUploadSurvey: survey image " + i + "  " + imageUriList.get(i).getPath());
            // Each cropped file is downscaled in place by saveBitmapToFile before it is wrapped as
            // a part.
            File file = saveBitmapToFile(new File(imageUriList.get(i).getPath()));
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);

            partList[i] = MultipartBody.Part.createFormData("image[]", file.getName(), imageBody);
        }

        api.createProduct(s_id, c_id, sc_id, names, prices, gsts, descrip, prod_unit, offer_price, stck_status, fran_id, unitt, unitId, partList)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressDialog.dismiss();

                        if (response.isSuccessful()) {
                            try {
                                String res = response.body().string();
                                JSONObject object = new JSONObject(res);
                                String status = object.getString("status");
                                String message = object.getString("message");

                                if (status.equals("true")) {
                                    Toast.makeText(CreateProductActivity.this, "Product created successfully", Toast.LENGTH_SHORT).show();
                                    // The static flag tells MyProductsActivity to reload its list,
                                    // and the screen then closes.
                                    MyProductsActivity.refreshStatus = true;
                                    finish();

                                } else {
                                    Toast.makeText(CreateProductActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            try {
                                JSONObject errObj = new JSONObject(response.errorBody().string());
                                Toast.makeText(CreateProductActivity.this, errObj.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(CreateProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(CreateProductActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Fetches the product being edited and fills the form, the server image strip and the spinner
     * selections.
     */
    private void getProductDetails() {

        ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RetrofitClient.getApi().getProductDetails(product_id, shop_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        Log.e("getProductDetails", res);

                        JSONObject obj = new JSONObject(res);
                        // Here status is read as a JSON boolean, unlike the string comparison used
                        // by the other replies.
                        Boolean status = obj.getBoolean("status");
                        String message = obj.getString("message");

                        if (status) {
                            JSONObject object = obj.getJSONObject("data");
                            String product_id = object.getString("ProductID");
                            String productName = object.getString("ProductName");
                            String price = object.getString("price");
                            String gst = object.getString("gst");
                            String product_unit = object.getString("ProductUnit");
                            String productStatus = object.getString("ProductStatus");
                            String productImage = object.getString("ProductImage");
                            String productDescription = object.getString("ProductDescription");
                            String stockStatus = object.getString("stock_status");
                            // Kept in a field so the unit listener can still match it if the unit
                            // list has not loaded yet.
                            selected_unit_id = object.getString("unit");
                            String unitt = object.getString("unit_quantity");

                            JSONArray imgArray = object.getJSONArray("images");

                            List<ImageModel> imageModelList = new ArrayList<>();

                            for (int a = 0; a < imgArray.length(); a++) {
                                JSONObject jsonObject = imgArray.getJSONObject(a);

                                String id = jsonObject.getString("pi_id");
                                String image = jsonObject.getString("image");

                                ImageModel imageModel = new ImageModel(id, image);
                                imageModelList.add(imageModel);
                            }

                            // Used together with deleted_image_list and imageUriList to enforce
                            // the five-image limit.
                            added_image_count = imageModelList.size();

                            AddedImageAdapter addedImageAdapter = new AddedImageAdapter(CreateProductActivity.this, imageModelList);
                            rv_added_image.setLayoutManager(new LinearLayoutManager(CreateProductActivity.this, RecyclerView.HORIZONTAL, false));
                            rv_added_image.setItemAnimator(new DefaultItemAnimator());
                            rv_added_image.setAdapter(addedImageAdapter);

                            String catID = object.getString("CategoryID");
                            // Stored for the category listener, which selects this subcategory
                            // once sp_category is set to catID below.
                            selected_subcat_id = object.getString("subcategory_id");

                            ed_productName.setText(productName);
                            ed_description.setText(productDescription);
                            // Setting the price runs the price watcher, so a stored price of
                            // exactly "0" would be cleared here.
                            ed_price.setText(price);
                            ed_unit.setText(unitt);

                            // Only "out" needs handling, since stock already defaults to "in".
                            if (stockStatus.equals("out")) {
                                rg_stock.check(R.id.rb_outStock);
                                stock = "out";
                            }

                            // check() fires the GST listener, which sets the gst field. A rate
                            // other than 0, 5, 12, 18 or 28 leaves both the group and gst
                            // unchanged.
                            if (gst.equals("0")) {
                                rg_gst.check(R.id.rb_0);
                            } else if (gst.equals("5")) {
                                rg_gst.check(R.id.rb_5);
                            } else if (gst.equals("12")) {
                                rg_gst.check(R.id.rb_12);
                            }
                            else if (gst.equals("18")) {
                                rg_gst.check(R.id.rb_18);
                            }
                            else if (gst.equals("28")) {
                                rg_gst.check(R.id.rb_28);
                            }

                            // Selecting the category triggers its listener, which rebuilds the
                            // subcategory spinner and picks selected_subcat_id. If ids repeat, the
                            // last match wins.
                            for (int a = 0; a < categoryModelList.size(); a++) {

                                if (categoryModelList.get(a).getId().equals(catID)) {
                                    sp_category.setSelection(a);
                                }
                            }

                            // Finds nothing while unitModelList is still empty; in that case the
                            // unit listener applies selected_unit_id once the units load.
                            for (int a = 0; a < unitModelList.size(); a++) {

                                if (unitModelList.get(a).getPu_id().equals(selected_unit_id)) {
                                    sp_unit.setSelection(a);
                                }
                            }
                        } else {
                            Toast.makeText(CreateProductActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(CreateProductActivity.this, errorObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(CreateProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CreateProductActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Sends the edited product with its type, the deleted image ids and any new images. The token
     * is read again before the call.
     */
    private void editProduct() {
        RetrofitClient.token = baseClass.getSharedPreferance(CreateProductActivity.this, "auth", "");
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        API api = RetrofitClient.getApi();

        // Deleted ids go as one text field holding a JSON array, such as ["7","9"], or [] when
        // nothing was removed.
        JSONArray deletedArray = new JSONArray(deleted_image_list);
        String pi_ids = deletedArray.toString();

        RequestBody prod_id = RequestBody.create(MediaType.parse("text/plain"), product_id);
        RequestBody p_type = RequestBody.create(MediaType.parse("text/plain"), product_type);
        RequestBody s_id = RequestBody.create(MediaType.parse("text/plain"), shop_id);
        RequestBody c_id = RequestBody.create(MediaType.parse("text/plain"), cat_id);
        RequestBody sc_id = RequestBody.create(MediaType.parse("text/plain"), subCat_id);
        RequestBody names = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody prices = RequestBody.create(MediaType.parse("text/plain"), price);
        // gst is whatever the radio listener last stored, or "0" if no button was ever checked.
        RequestBody gsts = RequestBody.create(MediaType.parse("text/plain"), gst);
        RequestBody descrip = RequestBody.create(MediaType.parse("text/plain"), description);
        RequestBody prod_unit = RequestBody.create(MediaType.parse("text/plain"), unit + " " + product_unit);
        RequestBody offer_price = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody stck_status = RequestBody.create(MediaType.parse("text/plain"), stock);
        RequestBody del_img = RequestBody.create(MediaType.parse("text/plain"), pi_ids);
        RequestBody fran_id = RequestBody.create(MediaType.parse("text/plain"), franchise_id);
        RequestBody unitId = RequestBody.create(MediaType.parse("text/plain"), unit_id);
        RequestBody unitt = RequestBody.create(MediaType.parse("text/plain"), unit);

        MultipartBody.Part[] partList = new MultipartBody.Part[imageUriList.size()];

        for (int i = 0; i < imageUriList.size(); i++) {
            Log.d("TAG", "requestUploadSurvey: survey image " + i + "  " + imageUriList.get(i).getPath());
            File file = saveBitmapToFile(new File(imageUriList.get(i).getPath()));
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);

            partList[i] = MultipartBody.Part.createFormData("image[]", file.getName(), imageBody);
        }

        // partList1 gets a part only when there are no new images; otherwise it stays empty and
        // unused.
        MultipartBody.Part[] partList1 = new MultipartBody.Part[0];

        // with no new images an empty image part is still sent
        if (imageUriList.isEmpty()) {
            RequestBody imageBody = RequestBody.create(MediaType.parse("text/plain"), "");

            partList1 = new MultipartBody.Part[1];
            partList1[0] = MultipartBody.Part.createFormData("image[]", "", imageBody);
        }

        // The image argument is the real parts when new crops exist, and the single empty
        // "image[]" part otherwise.
        api.editProduct(prod_id, p_type, s_id, c_id, sc_id, names, prices, gsts, descrip, prod_unit, offer_price, stck_status, del_img, fran_id, unitt, unitId,
                imageUriList.isEmpty() ? partList1 : partList).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();

                        JSONObject object = new JSONObject(res);
                        String status = object.getString("status");
                        String message = object.getString("message");

                        if (status.equals("true")) {
                            Toast.makeText(CreateProductActivity.this, "Product updated successfully", Toast.LENGTH_SHORT).show();
                            MyProductsActivity.refreshStatus = true;
                            finish();
                        } else {
                            Toast.makeText(CreateProductActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    try {
                        String res = response.errorBody().string();
                        JSONObject errObj = new JSONObject(res);
                        Toast.makeText(CreateProductActivity.this, errObj.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(CreateProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CreateProductActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shrinks the image at the given path, overwrites the same file as JPEG and returns it. If any
     * step throws, it returns null.
     */
    public File saveBitmapToFile(File file) {
        try {

            // BitmapFactory options to read only the image bounds
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 70;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles scale while both halved sides stay at least 70. For bounds of 1000 by 800,
            // 500/400 gives 2, 250/200 gives 4, 125/100 gives 8, and then 62 is below 70. So scale
            // is 8 and the decoded bitmap is about 125 by 100.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // inSampleSize makes the decoder keep one pixel out of every scale pixels in each
            // direction.
            options2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, options2);
            inputStream.close();

            // overwrite the original image file
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            // Quality 100 keeps JPEG loss lowest, so the smaller size comes from the reduced
            // dimensions rather than from compression.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the images already on the server for the product being edited. It is an inner class so
     * it can read action and product_type and add to deleted_image_list.
     */
    public class AddedImageAdapter extends RecyclerView.Adapter<AddedImageAdapter.MyViewHolder> {
        Context context;
        /**
         * Holds the list built in getProductDetails. A deletion removes the entry here and records
         * its id for editProduct.
         */
        List<ImageModel> imageModelList = new ArrayList<>();
        BaseClass baseClass = new BaseClass();

        public AddedImageAdapter(Context context, List<ImageModel> imageModelList) {
            this.context = context;
            this.imageModelList = imageModelList;
        }

        @Override
        public AddedImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses child_edit_image, the same row layout as ProductImageAdapter, so both strips
            // share the image and delete views.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_edit_image, parent, false);
            AddedImageAdapter.MyViewHolder holder = new AddedImageAdapter.MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(AddedImageAdapter.MyViewHolder holder, int position) {
            ImageModel model = imageModelList.get(position);
            // Reloads the static token from preferences on every bind.
            RetrofitClient.token = baseClass.getSharedPreferance(context, "auth", "");

            // The image address is a fixed base plus the stored image name; no_image shows if
            // loading fails.
            Picasso.with(context)
                    .load("https://shop-images.example/" + model.getImage())
                    .error(R.drawable.no_image)
                    .into(holder.iv_image);

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a server image is refused for an "added" product in edit mode.
                    // Otherwise the id is queued for editProduct and the row leaves the strip.
                    if (action.equals("edit") && product_type.equals("added")) {
                        Toast.makeText(context, "You can't make any changes to this field because this product is created by someone", Toast.LENGTH_SHORT).show();
                    } else {
                        deleted_image_list.add(model.getId());
                        // position is the index captured at bind time. notifyDataSetChanged
                        // rebinds the rows, so each handler then holds its current index.
                        imageModelList.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageModelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_image, iv_delete;

            public MyViewHolder(View itemView) {
                super(itemView);

                iv_image = itemView.findViewById(R.id.iv_shopImage);
                iv_delete = itemView.findViewById(R.id.iv_delete);
            }
        }
    }


    /**
     * Shows images cropped in this session. Its list is imageUriList itself, so a delete here
     * removes the image from the upload and from the image count.
     */
    public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.MyViewHolder> {
        Context context;
        List<Uri> uriArrayList = new ArrayList<>();

        public ProductImageAdapter(Context context, List<Uri> uriArrayList) {
            this.context = context;
            this.uriArrayList = uriArrayList;
        }

        @Override
        public ProductImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_edit_image, parent, false);
            ProductImageAdapter.MyViewHolder holder = new ProductImageAdapter.MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ProductImageAdapter.MyViewHolder holder, int position) {

            // Loads the preview straight from the cropped file's URI.
            holder.iv_image.setImageURI(uriArrayList.get(position));

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the index captured at bind time, as the other adapter does;
                    // notifyDataSetChanged rebinds so later taps use fresh positions.
                    uriArrayList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return uriArrayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_image, iv_delete;

            public MyViewHolder(View itemView) {
                super(itemView);

                iv_image = itemView.findViewById(R.id.iv_shopImage);
                iv_delete = itemView.findViewById(R.id.iv_delete);
            }
        }
    }
}
