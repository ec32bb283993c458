/*
 * Lists a shop owner's orders in four tabs (Pending, Accepted, Rejected, Closed), with a spinner
 * that filters by shop. onCreate copies the saved auth token to RetrofitClient and, when online,
 * starts both requests. getMyShops fills the spinner with an "All" entry (id "0") followed by the
 * returned shops, and each spinner selection sets shop_id and calls getAllOrders again.
 * getAllOrders clears and refills four status lists, then rebuilds the ViewPager with new
 * fragments carrying those lists. While the public static refreshStatus flag is true, onResume
 * fetches orders once more and clears it.
 */
package com.jalsabex.orders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.offers.SpinShopAdapter;
import com.jalsabex.shops.ShopsModel;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.InternetConnection;
import com.jalsabex.utils.retrofit.RetrofitClient;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopOrdersActivity extends AppCompatActivity {
    Spinner sp_shop;

    /**
     * Used only to read the saved "auth" preference.
     */
    BaseClass baseClass = new BaseClass();
    TabLayout tabLayout;
    private ViewPager viewPager_tab;
    /**
     * Static, so it is shared by every instance of this activity for the life of the process.
     * Setting it true makes the next onResume refetch.
     */
    public static Boolean refreshStatus = false;
    /**
     * Four buckets that getAllOrders refills; setupViewPager hands each one to one tab fragment
     * through its arguments.
     */
    ArrayList<OrderModel> pending_list = new ArrayList<>();
    ArrayList<OrderModel> accepedtList = new ArrayList<>();
    ArrayList<OrderModel> rejected_list = new ArrayList<>();
    ArrayList<OrderModel> completed_list = new ArrayList<>();
    List<ShopsModel> shopsModelList = new ArrayList<>();
    SpinShopAdapter spinShopAdapter;

    /**
     * Starts with the same id as the "All" entry that getMyShops puts first in the spinner.
     */
    String shop_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_orders);
        getSupportActionBar().hide();
        viewPager_tab = findViewById(R.id.viewpager_tab);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager_tab);
        sp_shop = findViewById(R.id.sp_shop);
        // Unselected tab text is black and selected tab text is white.
        tabLayout.setTabTextColors(Color.parseColor("#000000"),Color.parseColor("#ffffff"));
        // The token is copied to the static RetrofitClient.token before either request is
        // enqueued.
        RetrofitClient.token = baseClass.getSharedPreferance(this,
                "auth", "");
        // When offline, NoNetworkActivity is opened and this activity finishes without starting
        // either request.
        if (InternetConnection.checkConnection(this)) {
            getMyShops();
            getAllOrders();
        } else {
            Intent intent = new Intent(ShopOrdersActivity.this, NoNetworkActivity.class);
            startActivity(intent);
            finish();
        }
        // The position indexes shopsModelList directly, so the spinner's adapter must be built
        // from that same list, as getMyShops does. Position 0 is the "All" entry with id "0".
        sp_shop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shop_id = shopsModelList.get(position).getId();
                // Every reported selection starts a new fetch, each with its own blocking progress
                // dialog.
                getAllOrders();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public void backClick(View v) {
        onBackPressed();
    }

    /**
     * Builds a new adapter and four new PendingFragment instances on every call, so each
     * successful getAllOrders replaces all tabs with ones bound to the current lists. Tab titles
     * follow the order of the addFragment calls, and TabLayout shows them through the
     * setupWithViewPager link made in onCreate.
     */
    private void setupViewPager(ViewPager viewPager) {
        ShopOrdersActivity.ViewPagerAdapter adapter = new ShopOrdersActivity.ViewPagerAdapter(getSupportFragmentManager());
        PendingFragment pending = new PendingFragment();
        PendingFragment processing = new PendingFragment();
        PendingFragment rejected = new PendingFragment();
        PendingFragment closed = new PendingFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("arraylist", pending_list);
        pending.setArguments(args);

        Bundle args1 = new Bundle();
        args1.putParcelableArrayList("arraylist", accepedtList);
        processing.setArguments(args1);

        Bundle args2 = new Bundle();
        args2.putParcelableArrayList("arraylist", rejected_list);
        rejected.setArguments(args2);

        Bundle args3 = new Bundle();
        args3.putParcelableArrayList("arraylist", completed_list);
        closed.setArguments(args3);

        adapter.addFragment(pending, "Pending");
        adapter.addFragment(processing, "Accepted");
        adapter.addFragment(rejected, "Rejected");
        adapter.addFragment(closed, "Closed");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so one
     * position always indexes a matching fragment and title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void getAllOrders() {
        // The dialog cannot be cancelled, so it blocks the screen until onResponse or onFailure
        // dismisses it.
        ProgressDialog pd = new ProgressDialog(this, R.style.MyTheme);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.show();
        Call<ResponseBody> call = RetrofitClient.getApi()
                .getMyOrders(shop_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // An OkHttp body can be read only once, so the string is kept and reused
                        // for both logging and parsing.
                        String responseString = response.body().string();
                        Log.e("getAllOrders", responseString);
                        JSONObject jsonObj = new JSONObject(responseString);
                        // The value is discarded, but getString throws JSONException when "status"
                        // is missing, which skips the whole list update.
                        jsonObj.getString("status");
                        String id;
                        String order_number;
                        String invoice_number;
                        String timestamp;
                        String palced_by_name;
                        String product_count;
                        String customer_image;
                        String order_status;
                        String driver_status;
                        String driver_accepted_date;
                        String cancelled_by;
                        String driver_name;
                        String driver_mobile;
                        // The lists are cleared only after the body parses as JSON, so a malformed
                        // response keeps the previous orders. A failure inside the loop leaves the
                        // lists partly refilled and the tabs not rebuilt.
                        pending_list.clear();
                        accepedtList.clear();
                        rejected_list.clear();
                        completed_list.clear();

                        JSONArray array = jsonObj.getJSONArray("order");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            id = jsonObject1.getString("order_id");
                            order_number = jsonObject1.getString("order_no");
                            invoice_number = jsonObject1.getString("invoice_no");
                            order_status = jsonObject1.getString("status");
                            timestamp = jsonObject1.getString("timestamp");
                            // The value is unused, but each order must still carry "shop_id" or
                            // parsing stops here.
                            jsonObject1.getString("shop_id");
                            JSONArray product = jsonObject1.getJSONArray("products");
                            // The product count is the length of the "products" array as text; for
                            // example, three entries give "3".
                            product_count = String.valueOf(product.length());
                            JSONObject jsonObject = jsonObject1.getJSONObject("customer");
                            palced_by_name = jsonObject.getString("first_name");
                            customer_image = jsonObject.getString("image");
                            driver_status = jsonObject1.getString("driver_status");
                            // The driver fields reset to empty strings for each order, so an order
                            // without a driver never inherits the previous order's driver or holds
                            // null.
                            driver_name = "";
                            driver_mobile = "";
                            driver_accepted_date = "";
                            // Only the exact text "true" loads the "driver" object. The accepted
                            // date becomes the assigned date and the assigned time joined by one
                            // space.
                            if (driver_status.equals("true")) {

                                JSONObject driver = jsonObject1.getJSONObject("driver");
                                driver_name = driver.getString("driver_name");
                                driver_mobile = driver.getString("driver_mobile");
                                driver_accepted_date = driver.getString("assigned_date");
                                String assigned_time = driver.getString("assigned_time");
                                driver_accepted_date = driver_accepted_date + " " + assigned_time;
                            }

                            cancelled_by = jsonObject1.getString("cancelled_by");

                            OrderModel orderModel = new OrderModel(id, order_number, invoice_number, timestamp,
                                    palced_by_name, product_count, customer_image, order_status, driver_status,
                                    driver_accepted_date, cancelled_by, driver_name, driver_mobile);

                            // Status matching ignores case. "placed" goes to Pending; "approved"
                            // and "processing" both go to Accepted; "rejected" goes to Rejected.
                            // "cancelled" and every other status, unknown ones included, go to
                            // Closed.
                            if (order_status.equalsIgnoreCase("placed")) {
                                pending_list.add(orderModel);
                            } else if (order_status.equalsIgnoreCase("approved")) {
                                accepedtList.add(orderModel);
                            } else if (order_status.equalsIgnoreCase("processing")) {
                                accepedtList.add(orderModel);
                            } else if (order_status.equalsIgnoreCase("rejected")) {
                                rejected_list.add(orderModel);
                            }else if (order_status.equalsIgnoreCase("cancelled")) {
                                completed_list.add(orderModel);
                            } else {
                                completed_list.add(orderModel);
                            }
                        }
                        // Retrofit delivers callbacks on the Android main thread, so the pager can
                        // be rebuilt directly here.
                        setupViewPager(viewPager_tab);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Error bodies are read as JSON with a "message" field. If reading or parsing
                    // fails, the exception's own message is shown instead.
                    try {
                        String errorResponse = response.errorBody().string();
                        JSONObject mainObject = new JSONObject(errorResponse);
                        String message = mainObject.getString("message");
                        Toast.makeText(ShopOrdersActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ShopOrdersActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached after both branches, including after a caught parse exception, so the
                // dialog always closes on a response.
                pd.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(ShopOrdersActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getMyShops() {
        ProgressDialog pd = new ProgressDialog(this, R.style.MyTheme);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.show();
        Call<ResponseBody> call = RetrofitClient.getApi()
                .getMyShops();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Unlike getAllOrders, this dismisses the dialog before parsing, so it closes even
                // if parsing later throws.
                pd.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        Log.e("getMyShops", responseString);
                        JSONObject mainObject = new JSONObject(responseString);
                        JSONArray shopArr = mainObject.getJSONArray("shops");
                        // Only a notice: even with no shops, the spinner is still built with its
                        // single "All" entry.
                        if (shopArr.length() == 0) {
                            Toast.makeText(ShopOrdersActivity.this, "You have no shop", Toast.LENGTH_LONG).show();
                        }
                        shopsModelList.clear();
                        // The "All" entry always sits at position 0 with id "0", the same value
                        // shop_id starts with.
                        ShopsModel shopsModel = new ShopsModel("0", "All", "");
                        shopsModelList.add(shopsModel);
                        for (int i = 0; i < shopArr.length(); i++) {
                            JSONObject shopObj = shopArr.getJSONObject(i);
                            String id = shopObj.getString("shop_id");
                            String name = shopObj.getString("name");
                            ShopsModel model = new ShopsModel(id, name, "");
                            shopsModelList.add(model);
                        }
                        // The spinner shows shopsModelList, and the selection listener indexes
                        // that same list by position.
                        spinShopAdapter = new SpinShopAdapter(ShopOrdersActivity.this, R.layout.list_item_spinner, shopsModelList);
                        spinShopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_shop.setAdapter(spinShopAdapter);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        // JSON errors here are only logged; the user gets no message.
                        Log.e("getMyShops", e.getMessage().toString());
                    }
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        JSONObject mainObject = new JSONObject(errorResponse);
                        String message = mainObject.getString("message");
                        Toast.makeText(ShopOrdersActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ShopOrdersActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(ShopOrdersActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one right after onCreate. It refetches once
        // and resets the flag, so later resumes skip the fetch until the flag is set again.
        if (refreshStatus) {
            getAllOrders();
            refreshStatus = false;
        }
    }
}
