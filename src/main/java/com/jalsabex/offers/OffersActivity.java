/*
 * Fetches the seller's offers and shows them in two tabs, Active and Completed. onCreate sets the
 * auth token, then either calls getAllOffers when a connection is available or opens
 * NoNetworkActivity and closes. getAllOffers parses the response into two lists split on
 * expiry_status. setupViewPager then hands each list to its own ActiveFragment through a Bundle.
 * The static refreshStatus flag makes onResume fetch again once after it has been set to true.
 */
package com.jalsabex.offers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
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

public class OffersActivity extends AppCompatActivity {
    private ViewPager viewPager_tab;
    TabLayout tabLayout;
    BaseClass baseClass = new BaseClass();
    /**
     * Cleared and refilled on each successful fetch. It holds offers whose expiry_status is
     * "active".
     */
    ArrayList<OfferModel> activeList = new ArrayList<>();
    ArrayList<OfferModel> completedList = new ArrayList<>();

    /**
     * Static, so it is shared across instances. onResume clears it before refetching, so one
     * request to refresh causes one fetch.
     */
    public static Boolean refreshStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        getSupportActionBar().hide();


        viewPager_tab = (ViewPager) findViewById(R.id.viewpager_tab);
        tabLayout = findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's getPageTitle once an adapter is set.
        tabLayout.setupWithViewPager(viewPager_tab);


        // The first colour is for unselected tabs, the second for the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#ffffff"));

        // The token must be in place before getAllOffers issues its request.
        RetrofitClient.token = baseClass.getSharedPreferance(this, "auth", "");

        if (InternetConnection.checkConnection(this)) {

            getAllOffers();
        } else {

            startActivity(new Intent(this, NoNetworkActivity.class));
            // Finished so that going back from NoNetworkActivity does not return to an empty
            // screen.
            finish();
        }

    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by tab position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // The position indexes both lists, which addFragment keeps the same length.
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

    /**
     * Both tabs use ActiveFragment and differ only in the list passed under the key "arraylist".
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        ActiveFragment active_ = new ActiveFragment();
        ActiveFragment completed_ = new ActiveFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("arraylist",activeList);
        active_.setArguments(bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putParcelableArrayList("arraylist",completedList);
        completed_.setArguments(bundle2);


        adapter.addFragment(active_, "Active");
        adapter.addFragment(completed_, "Completed");
        // Each call installs a new adapter, so a refetch replaces the previous tabs.
        viewPager.setAdapter(adapter);
    }


    public void backClick(View view) {
        onBackPressed();
    }

    public void addOfferClick(View view) {
        startActivity(new Intent(OffersActivity.this,AddOffersActivity.class));
    }

    private void getAllOffers() {

        // The spinner is non-cancelable and is dismissed in both callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(OffersActivity.this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RetrofitClient.getApi().getMyOffers().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {


                    try {
                        String responseString = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseString);

                        String status = jsonObject.getString("status");

                        // Cleared before parsing, so a refetch does not append duplicates.
                        activeList.clear();
                        completedList.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("offers");

                        Log.d("offers", jsonArray.toString());

                        // getString throws JSONException for a missing key in any offer. That is
                        // caught below, so setupViewPager is skipped and the pager keeps whatever
                        // it showed before.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject offerObject = jsonArray.getJSONObject(i);

                            // The server key "po_id" becomes the offer id that blockOffer later
                            // sends.
                            String id = offerObject.getString("po_id");
                            String product_id = offerObject.getString("product_id");
                            String shop_id = offerObject.getString("shop_id");
                            String offer_price = offerObject.getString("offer_price");
                            String offer_starts = offerObject.getString("offer_starts");
                            String offer_ends = offerObject.getString("offer_ends");
                            String status1 = offerObject.getString("status");
                            String offer_percentage = offerObject.getString("offer_percentage");
                            String product_name = offerObject.getString("ProductName");
                            String image = offerObject.getString("product_image");
                            String expiry_status = offerObject.getString("expiry_status");
                            String status_by = offerObject.getString("status_by");

                            OfferModel offerModel = new OfferModel(id, product_id, shop_id, offer_price, offer_starts,
                                    offer_ends, status1,image,offer_percentage,product_name,expiry_status,status_by);

                            // The same case-insensitive "active" test the adapter uses. Anything
                            // else goes to the Completed tab.
                            if (expiry_status.equalsIgnoreCase("active")) {

                                activeList.add(offerModel);
                            }else {
                                completedList.add(offerModel);
                            }

                        }

                        // Reached only after every offer has parsed.
                        setupViewPager(viewPager_tab);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(OffersActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(OffersActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Reached on both paths because the exceptions above are caught.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                progressDialog.dismiss();
                Toast.makeText(OffersActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Checked and reset before fetching, so only one fetch runs per request. It is false when
        // onResume first runs after onCreate.
        if (refreshStatus){

            refreshStatus = false;
            getAllOffers();
        }
    }
}
