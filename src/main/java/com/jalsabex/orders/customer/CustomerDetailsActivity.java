/*
 * Shows one customer's profile, previous orders and delivery address. onCreate reads customer_id
 * and an address JSON string from the launching intent. It starts the profile request and joins
 * the address fields into one line. The parsed latitude and longitude replace the defaults, and
 * both the embedded map (onMapReady) and the external map link on lin_map read them. The request
 * callback fills the text views, the image and the order list on the main thread. The call and the
 * dialog are kept in fields so onDestroy can cancel and dismiss them.
 */
package com.jalsabex.orders.customer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.R;
import com.jalsabex.utils.retrofit.RetrofitClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Filled by the profile response handler, except tv_address, which onCreate fills from the
     * intent's address JSON.
     */
    TextView tv_name,tv_email,tv_phone,tv_address,tv_account_created,tv_total_orders,tv_total_spend;
    RecyclerView rv_orders;
    SupportMapFragment mapFragment;
    LinearLayout lin_map,lin_previous_orders;
    String customer_id;
    ImageView iv_customer;
    /**
     * Coordinates kept as strings and parsed in onMapReady. These defaults stay when the intent
     * has no extras, and each one is replaced only after its key has been read without a
     * JSONException.
     */
    String latitude = "10.8505";
    String longitude = "76.2711";
    /** The profile request and its dialog, ended with the screen in onDestroy. */
    ProgressDialog progressDialog;
    Call<ResponseBody> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        getSupportActionBar().hide();
        tv_name = findViewById(R.id.tv_name);
        tv_email = findViewById(R.id.txt_email);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        tv_account_created = findViewById(R.id.tv_account_created);
        tv_total_orders = findViewById(R.id.tv_total_orders);
        tv_total_spend = findViewById(R.id.tv_total_spend);
        rv_orders = findViewById(R.id.rv_orders);
        iv_customer = findViewById(R.id.iv_customer);
        lin_map = findViewById(R.id.lin_map);
        lin_previous_orders = findViewById(R.id.lin_previous_orders);

        // The cast needs the fragment with id map in this layout. getMapAsync delivers onMapReady
        // later on the main thread.
        mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Without extras no request is made, and the address and map keep their defaults.
        if (getIntent().getExtras() != null) {
            customer_id = getIntent().getStringExtra("customer_id");
            getCustomerDetails();

            // A malformed string or any missing key below throws JSONException. The catch then
            // leaves tv_address unset, and the coordinates keep whatever was assigned before the
            // throw.
            String jo_address = getIntent().getStringExtra("jo_address");
            try {
                // Get address data
                JSONObject jsonAddrObject = new JSONObject(jo_address);
                // The oa_id and area_type values are discarded. Reading them still makes a missing
                // key fail the whole address parse.
                jsonAddrObject.getString("oa_id");
                String flat = jsonAddrObject.getString("flat");
                String street = jsonAddrObject.getString("street");
                String landmark = jsonAddrObject.getString("landmark");
                String area = jsonAddrObject.getString("area");
                String zipcode = jsonAddrObject.getString("zipcode");
                jsonAddrObject.getString("area_type");
                latitude = jsonAddrObject.getString("latitude");
                longitude = jsonAddrObject.getString("longitude");

                //Set address to text view
                String addString = flat;
                if(!street.isEmpty()) {
                    addString = addString+", "+street;
                }
                if(!landmark.isEmpty()) {
                    addString = addString+", "+landmark;
                }
                if(!area.isEmpty()) {
                    addString = addString+", "+area;
                }
                if(!zipcode.isEmpty()) {
                    addString = addString+", "+zipcode;
                }
                tv_address.setText(addString);

                // Requests the map again after the coordinates are parsed. onMapReady clears the
                // map first, so repeated callbacks leave one marker at the latest coordinates.
                mapFragment.getMapAsync(this);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        lin_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the link uses the parsed address when
                // there was one and the defaults otherwise.
                String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " ()";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both strings are parsed on every callback. The camera then centres on this point at zoom
        // level 10.
        LatLng location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        googleMap.clear();
        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
    }

    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A screen rotated or closed while the profile loads closes its dialog, and its late
        // reply touches no view of it.
        if (call != null) call.cancel();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Loads the profile and previous orders for customer_id and fills the views. The dialog cannot
     * be cancelled, so the screen stays blocked until a response, failure or onDestroy dismisses it.
     */
    private void getCustomerDetails() {
        progressDialog = new ProgressDialog(CustomerDetailsActivity.this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Kept in the field so onDestroy can cancel it. Its callbacks run on the main thread, so
        // they may touch views directly.
        call = RetrofitClient
                .getApi()
                .getCustomerDetails(customer_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx responses go to the else branch, which reads the message from the error
                // body instead.
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once. A read failure lands in the IOException
                        // catch, and the views stay empty.
                        String json_response = response.body().string();
                        Log.e("getCustomerDetails", json_response);
                        JSONObject response_obj = new JSONObject(json_response);
                        String status = response_obj.getString("status");
                        String message = response_obj.getString("message");
                        // The status is compared as the string "true". Any other value shows only
                        // the server's message as a toast.
                        if (status.equals("true")) {
                            JSONObject user_obj = response_obj.getJSONObject("user");
                            // First and last name are joined with a single space. A missing user
                            // key stops the parse before any view is set.
                            String full_name = user_obj.getString("first_name")+" "+user_obj.getString("last_name");
                            String email =  user_obj.getString("email");
                            String phone =  user_obj.getString("phone");
                            String image =  user_obj.getString("image");
                            String account_created =  user_obj.getString("account_created");
                            String total_orders =  user_obj.getString("total_orders");
                            String total_spend =  user_obj.getString("order_total");

                            tv_name.setText(full_name);
                            tv_email.setText(email);
                            tv_phone.setText(phone);
                            tv_total_orders.setText(total_orders);
                            // The total is shown exactly as received, with only the rupee prefix
                            // added.
                            tv_total_spend.setText("₹ "+total_spend);

                            // The image path is appended to a fixed base URL. When the load fails,
                            // user_img is shown instead.
                            Picasso.with(CustomerDetailsActivity.this).load("https://store.example/"+image).error(R.drawable.user_img).into(iv_customer);

                            // A missing orders key or order field throws JSONException. The user
                            // views set above are kept, but the list and the account date stay
                            // unset.
                            JSONArray orders_array = response_obj.getJSONArray("orders");
                            List<OrderModel> orderModelList = new ArrayList<>();
                            for (int i = 0; i < orders_array.length(); i++) {
                                JSONObject orders_obj = orders_array.getJSONObject(i);
                                String order_id = orders_obj.getString("order_id");
                                String order_number = orders_obj.getString("order_no");
                                // The invoice_no and status values are read only so that a missing
                                // key rejects the whole response, and they are discarded.
                                orders_obj.getString("invoice_no");
                                String total = orders_obj.getString("total");
                                orders_obj.getString("status");
                                String timestamp_order = orders_obj.getString("timestamp");
                                String products = orders_obj.getString("products");

                                // The timestamp is passed third and the total fourth, so this
                                // argument order must match OrderModel's constructor.
                                OrderModel orderModel = new OrderModel(order_id, order_number, timestamp_order, total, products);
                                orderModelList.add(orderModel);
                            }

                            PreviousOrderAdapter adapter = new PreviousOrderAdapter(CustomerDetailsActivity.this, orderModelList);
                            rv_orders.setHasFixedSize(true);
                            rv_orders.setLayoutManager(new LinearLayoutManager(CustomerDetailsActivity.this, RecyclerView.VERTICAL, false));
                            rv_orders.setAdapter(adapter);

                            // An empty order array hides the whole previous-orders section. A
                            // non-empty one shows it.
                            if (orderModelList.size()==0){
                                lin_previous_orders.setVisibility(View.GONE);
                            } else {
                                lin_previous_orders.setVisibility(View.VISIBLE);
                            }

                            // Both formats use the device's default locale. With hour 14 and
                            // minute 05, the time shows as 02:05 PM, plus the day, month
                            // abbreviation and year.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
                            Date date = null;
                            try {
                                // A value that does not match the input pattern leaves
                                // tv_account_created as it was.
                                date = inputFormat.parse(account_created);
                                System.out.println("Time Display: " + outputFormat.format(date));
                                tv_account_created.setText(""+outputFormat.format(date));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(CustomerDetailsActivity.this, ""+message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The error body is expected to be JSON with a message key. Any failure,
                        // including a missing body or a missing key, toasts the exception's
                        // message instead.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        Toast.makeText(CustomerDetailsActivity.this, "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(CustomerDetailsActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after both the success and the error branch, so the non-cancellable dialog
                // closes once a response arrives.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Dismissed before the toast check, so a cancelled call still closes the dialog.
                progressDialog.dismiss();
                // a request cancelled with the screen is no connection failure
                if (!call.isCanceled()) {
                    Toast.makeText(CustomerDetailsActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
