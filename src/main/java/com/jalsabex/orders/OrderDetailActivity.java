/*
 * Shows one shop order fetched from the server and lets the shop accept, reject or complete it.
 * onCreate binds the views, copies the saved auth token into RetrofitClient, checks the network,
 * reads "order_id" from the launching intent and calls getOrderDetails. That response fills the
 * screen and also sets the shared fields order_status, shop_id, customer_id and jo_address, which
 * later calls depend on. The accept, reject and complete buttons each open showAlertDialog, and
 * confirming calls changeOrderStatus. A successful status change closes the activity and raises
 * ShopOrdersActivity.refreshStatus.
 */
package com.jalsabex.orders;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.orders.customer.CustomerDetailsActivity;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.InternetConnection;
import com.jalsabex.utils.retrofit.RetrofitClient;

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

public class OrderDetailActivity extends AppCompatActivity
{
    /**
     * View handles are filled once in onCreate; the status branches in getOrderDetails only toggle
     * their visibility and text.
     */
    TextView tv_shop_name, tv_order_number, tv_total, tv_delivery_charge, tv_grand_total, tv_address, tv_order_date, tv_customer_name;
    TextView tv_date, tv_product_no, tv_order_status, tv_driver_name, tv_driver_phone, tv_driver_accepted_date, tv_driver_completed_date, tv_no_driver_accepted;
    LinearLayout lin_driver_details, lin_pending, lin_accepted, lin_bottom, lin_top, lin_date, lin_driver_details_main;
    TextView tv_date_label;
    RelativeLayout layout_main;
    RecyclerView rv_product;
    Button btn_accept, btn_reject, btn_complete;
   /**
    * order_id comes from the intent extra. order_status, shop_id and customer_id stay null until
    * the order-details response has been parsed, so changeOrderStatus and viewCustomerDetails send
    * null if used before then.
    */
   String order_id,order_status,shop_id,customer_id;
    /**
     * Starts as an empty object, so viewCustomerDetails forwards "{}" until getOrderDetails
     * replaces it with the server's address object.
     */
    JSONObject jo_address = new JSONObject();
    /**
     * Used only to read the "auth" shared preference that becomes the request token.
     */
    BaseClass baseClass = new BaseClass();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getSupportActionBar().hide();

        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_order_number = findViewById(R.id.tv_order_number);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_order_date = findViewById(R.id.tv_order_date);
        tv_product_no = findViewById(R.id.tv_noof_products);
        tv_total = findViewById(R.id.tv_total);
        tv_delivery_charge  = findViewById(R.id.tv_delivery_charge);
        tv_grand_total = findViewById(R.id.tv_grand_total);
        tv_address = findViewById(R.id.tv_address);
        rv_product = findViewById(R.id.rv_product);
        btn_accept = findViewById(R.id.btn_accept);
        btn_reject = findViewById(R.id.btn_reject);
        btn_complete = findViewById(R.id.btn_complete);
        lin_pending = findViewById(R.id.lin_pending);
        lin_accepted = findViewById(R.id.lin_accepeted);
        lin_bottom = findViewById(R.id.lin_bottom);
        lin_top = findViewById(R.id.lin_top);
        lin_top = findViewById(R.id.lin_top);
        layout_main = findViewById(R.id.rel_main);
        tv_order_status = findViewById(R.id.tv_order_status);
        lin_driver_details = findViewById(R.id.lin_driver_details);
        tv_no_driver_accepted = findViewById(R.id.tv_no_driver_accepted);
        tv_driver_name = findViewById(R.id.tv_driver_name);
        tv_driver_phone = findViewById(R.id.tv_driver_phone);
        tv_driver_accepted_date = findViewById(R.id.tv_accepted_date);
        tv_driver_completed_date = findViewById(R.id.tv_completed_date);
        lin_driver_details = findViewById(R.id.lin_driver_details);
        lin_driver_details_main = findViewById(R.id.lin_driver_details_main);
        tv_date = findViewById(R.id.tv_date);
        tv_date_label = findViewById(R.id.tv_date_label);
        lin_date = findViewById(R.id.lin_date);

        // The token is stored in the static RetrofitClient.token before any request is built. An
        // absent preference yields the "" default.
        RetrofitClient.token = baseClass.getSharedPreferance(OrderDetailActivity.this ,"auth","");

        // When offline the activity hands over to NoNetworkActivity and finishes. When online but
        // launched without extras, nothing is requested and the layout keeps its default contents.
        if (InternetConnection.checkConnection(OrderDetailActivity.this))
        {
            if (getIntent().getExtras() != null)
            {
                order_id = getIntent().getStringExtra("order_id");
                getOrderDetails();
            }
        }
        else{
            startActivity(new Intent(OrderDetailActivity.this, NoNetworkActivity.class));
            finish();
        }

        // Each button sends a fixed status word ("accepted", "reject" or "complete") to the
        // server, but only after the user confirms it in showAlertDialog.
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = "accepted";
                String message = "Do you want to accept this order?";
                showAlertDialog(status,message);
            }
        });

        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = "reject";
                String message = "Do you want to cancel this order?";
                showAlertDialog(status,message);
            }
        });

        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = "complete";
                String message = "Do you want to complete this order?";
                showAlertDialog(status,message);
            }
        });

    }
    /**
     * Takes a View so it matches the signature Android requires for a layout-declared click
     * handler. It simply delegates to the normal back behaviour.
     */
    public void backClick(View view) {
        onBackPressed();
    }

    /**
     * Passes the customer id and the whole address object, serialised as a JSON string, to the
     * customer screen. The receiver must parse the string back into JSON.
     */
    public void viewCustomerDetails(View view){
        Intent intent = new Intent(OrderDetailActivity.this, CustomerDetailsActivity.class);
        intent.putExtra("customer_id", customer_id);
        intent.putExtra("jo_address", jo_address.toString());
        startActivity(intent);
    }

    /**
     * Re-reads the token, then shows a spinner that cannot be cancelled and starts the request
     * asynchronously. The spinner is closed in both onResponse and onFailure, so every outcome
     * releases the screen.
     */
    private void getOrderDetails(){
        RetrofitClient.token = baseClass.getSharedPreferance(OrderDetailActivity.this ,"auth","");
        ProgressDialog progress = new ProgressDialog(OrderDetailActivity.this, R.style.MyTheme);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.show();

        Call<ResponseBody> call = RetrofitClient
                .getApi()
                .getOrderDetails(order_id);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 2xx responses are parsed as order data; other codes fall through to the
                // error-body branch below.
                if (response.isSuccessful()) {
                    try
                    {
                        // A response body can be read only once, so its text is kept in dataString
                        // for both parsing and logging.
                        String dataString = response.body().string();
                        JSONObject jo = new JSONObject(dataString);
                        Log.e("response",dataString);
                        JSONObject jo2 = jo.getJSONObject("order");
                        String order_id = jo2.getString("order_id");
                        String order_no = jo2.getString("order_no");
                        String invoice_no = jo2.getString("invoice_no");
                        order_status = jo2.getString("status");
                        // Maps the server status to the UI state. "placed" shows lin_pending and
                        // the bottom bar, labelled Pending. "processing" or "approved" shows
                        // lin_accepted with the driver section, labelled Accepted. Matching
                        // ignores case, so "APPROVED" also counts.
                        if (order_status.equalsIgnoreCase("placed"))
                        {
                            lin_pending.setVisibility(View.VISIBLE);
                            lin_accepted.setVisibility(View.GONE);
                            lin_bottom.setVisibility(View.VISIBLE);
                            tv_order_status.setText("Pending");
                            lin_driver_details_main.setVisibility(View.GONE);
                        }
                        else if (order_status.equalsIgnoreCase("processing") || order_status.equalsIgnoreCase("approved"))
                        {
                            lin_pending.setVisibility(View.GONE);
                            lin_accepted.setVisibility(View.VISIBLE);
                            lin_bottom.setVisibility(View.GONE);
                            tv_order_status.setText("Accepted");
                            lin_driver_details_main.setVisibility(View.VISIBLE);
                        }
                        else if (order_status.equalsIgnoreCase("rejected"))
                        {
                            lin_bottom.setVisibility(View.GONE);
                            tv_order_status.setText("Rejected");
                            lin_driver_details_main.setVisibility(View.GONE);
                        }
                        else if (order_status.equalsIgnoreCase("cancelled")){
                            // Only a cancelled_by value of "customer", in any case, reads as a
                            // customer cancellation. Every other value is shown as "Not accepted
                            // Order".
                            lin_driver_details_main.setVisibility(View.GONE);
                            String cancelled_by = jo2.getString("cancelled_by");
                            lin_bottom.setVisibility(View.GONE);
                            if (cancelled_by.equalsIgnoreCase("customer")){
                                tv_order_status.setText("Cancelled By Customer");
                            }
                            else{
                                tv_order_status.setText("Not accepted Order");
                            }

                        }
                        else{
                            lin_bottom.setVisibility(View.GONE);
                            tv_order_status.setText("Completed");
                            lin_driver_details_main.setVisibility(View.VISIBLE);
                        }
                        // Kept in a field because changeOrderStatus sends it with the order id.
                        shop_id = jo2.getString("shop_id");
                        String order_date = jo2.getString("timestamp");
                        String order_shop_id = jo2.getString("shop_id");
                         String payment_type = jo2.getString("payment_type");
                        String total = jo2.getString("total");
                         // The order's user_id is what viewCustomerDetails later forwards as
                         // customer_id.
                         customer_id = jo2.getString("user_id");
                         String delivery_charge = jo2.getString("shop_charge");
                        String grand_total = jo2.getString("shop_total");
                        JSONObject jo3 = jo2.getJSONObject("customer");
                        String customer_name = jo3.getString("first_name");

                         // Overwrites the field so the customer screen receives the full address,
                         // including fields not shown here.
                         jo_address = jo2.getJSONObject("address");
                        String oa_id = jo_address.getString("oa_id");
                        String flat = jo_address.getString("flat");
                        String street = jo_address.getString("street");
                        String landmark = jo_address.getString("landmark");
                        String area = jo_address.getString("area");
                        String zipcode = jo_address.getString("zipcode");
                        String type_of_area = jo_address.getString("area_type");
                        String latitude = jo_address.getString("latitude");
                        String longitude = jo_address.getString("longitude");

                        // Flat is always the first part. The other parts are appended with ", "
                        // only when non-empty. Example: flat "12", street "", landmark "Park",
                        // area "North", zipcode "" gives "12, Park, North". An empty flat with a
                        // non-empty street produces a leading ", ".
                        String address_format ="";
                        address_format = address_format + flat;
                        if(!street.isEmpty()){
                            address_format = address_format + ", "+street;
                        }
                        if(!landmark.isEmpty()) {
                            address_format = address_format + ", " +landmark;
                        }
                        if (!area.isEmpty()){
                            address_format = address_format + ", " + area;
                        }
                        if(!zipcode.isEmpty()) {
                            address_format = address_format + ", " +zipcode;
                        }


                        JSONObject jo4 = jo2.getJSONObject("shop");
                        String shop_name = jo4.getString("name");

                        tv_customer_name.setText(customer_name);
                        tv_order_number.setText(order_no);
                        // Sets the raw timestamp first. It is replaced by the formatted version
                        // further down only if parsing succeeds, so a bad timestamp still shows as
                        // received.
                        tv_order_date.setText(order_date);
                        // Amounts are displayed as the server sends them, after a currency symbol.
                        // The shop charge is prefixed with a minus sign.
                        tv_total.setText("\u20B9 "+total);
                        tv_delivery_charge.setText("-\u20B9 "+delivery_charge);
                        tv_grand_total.setText("\u20B9 "+grand_total);
                        tv_address.setText(address_format);
                        tv_shop_name.setText(shop_name);


                        // The product list comes from "order_items" at the top level of the
                        // response, not inside "order". A missing key in any item throws
                        // JSONException and abandons every UI update after this point.
                        List<OrderProductModel> data = new ArrayList<OrderProductModel>();
                        JSONArray ja_order_products = jo.getJSONArray("order_items");
                        for (int j = 0; j < ja_order_products.length(); j++) {
                            JSONObject jo5 = ja_order_products.getJSONObject(j);
                            String product_id = jo5.getString("product_id");
                            String product_name = jo5.getString("product_name");
                            String product_image = jo5.getString("product_image");
                            String quantity = jo5.getString("quantity");
                            String price = jo5.getString("price");
                            String offer_percentage = jo5.getString("offer_percentage");
                            String offer_price = jo5.getString("offer_price");
                            String product_unit = jo5.getString("product_unit");

                            data.add(new OrderProductModel(product_id, product_name, price, product_unit,product_image, quantity,offer_price, offer_percentage));
                        }

                        OrderProductAdapter adapter = new OrderProductAdapter(OrderDetailActivity.this,data);
                        // Enables the RecyclerView fixed-size optimisation; the layout manager
                        // lists the products vertically and not reversed.
                        rv_product.setHasFixedSize(true);
                        rv_product.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this, LinearLayoutManager.VERTICAL,false));
                        rv_product.setAdapter(adapter);

                        // The count shown is the number of parsed items, not the sum of their
                        // quantities.
                        tv_product_no.setText("Ordered products ("+data.size()+")");

                        // Converts a 24-hour timestamp to a 12-hour display, so a time of 14:05:00
                        // becomes 02:05 PM. Both formatters use the device's default locale and
                        // time zone.
                        String time_format = "yyyy-MM-dd HH:mm:ss";
                        String pattern = "dd MMM yyyy, hh:mm a";
                        SimpleDateFormat sdf = new SimpleDateFormat(time_format);
                        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                        try
                        {
                            Date dt = sdf.parse(order_date);
                            System.out.println("Time Display: " + formatter.format(dt));
                            tv_order_date.setText(formatter.format(dt));
                        }
                        catch (ParseException e1)
                        {
                            e1.printStackTrace();
                        }



                        // Compared exactly and case-sensitively with "true", unlike the
                        // case-insensitive order status checks.
                        String driver_status = jo2.getString("driver_status");
                        if (driver_status.equals("true"))
                        {
                            lin_driver_details.setVisibility(View.VISIBLE);
                            tv_no_driver_accepted.setVisibility(View.GONE);
                            JSONObject jo4_driver_details = jo2.getJSONObject("driver");
                            String accepted_date = jo4_driver_details.getString("assigned_date");
                            String accepted_time = jo4_driver_details.getString("assigned_time");
                            String driver_name = jo4_driver_details.getString("driver_name");
                            String driver_phone = jo4_driver_details.getString("driver_mobile");

                            // Date and time are joined with a space so the text matches the
                            // "yyyy-MM-dd HH:mm:ss" pattern. A time without seconds would fail to
                            // parse, leaving the accepted-date view unset.
                            String date_time = accepted_date+" "+accepted_time;

                            tv_driver_name.setText(driver_name);
                            tv_driver_phone.setText(driver_phone);

                            String time2_format = "yyyy-MM-dd HH:mm:ss";
                            String pattern2 = "dd MMM yyyy, hh:mm a";
                            SimpleDateFormat sdf2 = new SimpleDateFormat(time2_format);
                            SimpleDateFormat formatter2 = new SimpleDateFormat(pattern2);
                            try
                            {
                                Date dt = sdf2.parse(date_time);
                                System.out.println("Time Display: " + formatter2.format(dt));
                                tv_driver_accepted_date.setText(formatter2.format(dt));
                            }
                            catch (ParseException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                        else
                        {
                            // Without an assigned driver, a placeholder text replaces the driver
                            // details block.
                            lin_driver_details.setVisibility(View.GONE);
                            tv_no_driver_accepted.setVisibility(View.VISIBLE);
                        }

                        // Only the completed date is parsed and reformatted; completed_time is
                        // appended exactly as received. The result fills both the driver section
                        // line and the shared date row.
                        if (order_status.equalsIgnoreCase("completed"))
                        {
                            String completed_date = jo2.getString("completed_date");
                            String completed_time = jo2.getString("completed_time");
                            try
                            {
                                SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat outFormat = new SimpleDateFormat("dd MMM yyyy");
                                String completed_date_time = outFormat.format(inFormat.parse(completed_date))+", "+completed_time;
                                tv_driver_completed_date.setText("Order Completed On: "+completed_date_time);
                                tv_driver_completed_date.setVisibility(View.VISIBLE);
                                lin_date.setVisibility(View.VISIBLE);
                                tv_date_label.setText("Order Completed On: ");
                                tv_date.setText(completed_date_time);
                            }
                            catch (ParseException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else if (order_status.equalsIgnoreCase("cancelled")){
                            String cancelled_date = jo2.getString("cancelled_date");
                            String time_format3 = "yyyy-MM-dd HH:mm:ss";
                            String pattern3 = "dd MMM yyyy, hh:mm a";
                            SimpleDateFormat sdf3 = new SimpleDateFormat(time_format3);
                            SimpleDateFormat formatter3 = new SimpleDateFormat(pattern3);
                            try
                            {
                                Date dt = sdf3.parse(cancelled_date);
                                System.out.println("Time Display: " + formatter3.format(dt));
                                lin_date.setVisibility(View.VISIBLE);
                                tv_date_label.setText("Order Cancelled On: ");
                                tv_date.setText(formatter3.format(dt));
                            }
                            catch (ParseException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                        else if (order_status.equalsIgnoreCase("rejected")){
                            String rejected_date = jo2.getString("rejected_date");
                            Log.d("rejected_datesss",rejected_date);
                            String time_format3 = "yyyy-MM-dd HH:mm:ss";
                            String pattern3 = "dd MMM yyyy, hh:mm a";
                            SimpleDateFormat sdf3 = new SimpleDateFormat(time_format3);
                            SimpleDateFormat formatter3 = new SimpleDateFormat(pattern3);
                            try
                            {
                                Date dt = sdf3.parse(rejected_date);
                                System.out.println("Order Rejected On: "+ formatter3.format(dt));
                                lin_date.setVisibility(View.VISIBLE);
                                tv_date_label.setText("Order Rejected On: ");
                                tv_date.setText(formatter3.format(dt));
                            }
                            catch (ParseException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Tries to show the server's "message" from the error body. If the body is
                    // missing or is not JSON with that key, the exception's own message is shown
                    // instead.
                    try {
                        String errorString = response.errorBody().string();
                        JSONObject jo = new JSONObject(errorString);

                        Toast.makeText(OrderDetailActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(OrderDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after both the success and error branches, including after a caught
                // exception.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(OrderDetailActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Sends the order id, the shop id taken from the details response and the chosen status word.
     * It uses the token already placed in RetrofitClient.
     */
    private void changeOrderStatus(String status){
        ProgressDialog progress = new ProgressDialog(OrderDetailActivity.this, R.style.MyTheme);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.show();

        Call<ResponseBody> call = RetrofitClient
                .getApi()
                .changeOrderStatus(order_id,shop_id,status);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try
                    {
                        String dataString = response.body().string();
                        Log.e("response",dataString);
                        JSONObject jo = new JSONObject(dataString);
                        // The server reports success as the string "true" in "status". The message
                        // is shown whether or not the change succeeded.
                        String status = jo.getString("status");
                        String message = jo.getString("message");
                        Toast.makeText(OrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Only on success does the screen close and set the static
                        // ShopOrdersActivity.refreshStatus flag. On any other status the user
                        // stays here with the old details.
                        if (status.equals("true")){
                            finish();
                            ShopOrdersActivity.refreshStatus = true;
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String errorString = response.errorBody().string();
                        JSONObject jo = new JSONObject(errorString);

                        Toast.makeText(OrderDetailActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(OrderDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Closes the spinner whether the response succeeded or failed.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(OrderDetailActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Builds a Yes/No confirmation. Only "Yes" triggers changeOrderStatus with the status word
     * captured from the calling button; "No" just closes the dialog. The anonymous listener can
     * use the status parameter because it is never reassigned.
     */
    public void showAlertDialog(String status, String message){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message).
                setTitle("").
                setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        changeOrderStatus(status);
                        dialog.cancel();
                    }
                }).
                setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
