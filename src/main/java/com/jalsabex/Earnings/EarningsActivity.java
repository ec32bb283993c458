/*
 * Shows order counts by status and total sales for the seller's shops over a chosen period.
 * onCreate checks connectivity and loads the shop list with getMyShops. Filling the shop spinner
 * leads to its selection listener, which sets shop_id and calls getOrderData. The date row opens
 * ViewDialog, whose Confirm button writes type, type_show and custom_date into the activity fields
 * and fetches again. getOrderData reads shop_id, type and custom_date when it is called, so those
 * fields must be set before each call.
 */
package com.jalsabex.Earnings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.offers.SpinShopAdapter;
import com.jalsabex.shops.ShopsModel;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.InternetConnection;
import com.jalsabex.utils.retrofit.RetrofitClient;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EarningsActivity extends AppCompatActivity {

    TextView tv_pending, tv_delayed, tv_completed, tv_cancelled, tv_total_order, tv_active, tv_total_sale;
    TextView tv_date, tv_ekada_percentage;
    Spinner sp_shop, sp_date;
    LinearLayout  lin_date;
    /**
     * Once getMyShops has run, index 0 holds the "All Shops" entry with id "0", followed by the
     * shops in server order. The spinner adapter is built from this list, so spinner positions
     * equal list indices.
     */
    List<ShopsModel> shopsModelList = new ArrayList<>();
    SpinShopAdapter spinShopAdapter;
    /**
     * Id sent to getEarnings. It starts at "0", the same id the "All Shops" entry carries.
     */
    String shop_id = "0";
    BaseClass baseClass = new BaseClass();

    /**
     * Period value sent to the server: "today", "7", "30" or "custom". type_show is the matching
     * label shown in tv_date.
     */
    String type = "today";
    String type_show = "Today";
    /**
     * A day in yyyy-MM-dd form. It is sent with every earnings request whatever type is, and stays
     * empty until a calendar day is tapped or a custom period is confirmed.
     */
    String custom_date = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
       getSupportActionBar().hide();

        tv_pending = findViewById(R.id.tv_pending);
        tv_delayed = findViewById(R.id.tv_delayed);
        tv_completed = findViewById(R.id.tv_completed);
        tv_cancelled = findViewById(R.id.tv_cancelled);
        tv_total_order = findViewById(R.id.tv_total_order);
        tv_active = findViewById(R.id.tv_active);
        tv_total_sale = findViewById(R.id.tv_total_sale);
        tv_ekada_percentage = findViewById(R.id.tv_percentage);

        sp_shop = findViewById(R.id. sp_shop);
        lin_date = findViewById(R.id.lin_date);
        tv_date = findViewById(R.id.tv_date);
        tv_date.setText(type_show);


        sp_date = findViewById(R.id.sp_date);
        // Without a connection the activity opens NoNetworkActivity and finishes, so going back
        // from that screen does not return here.
        if (InternetConnection.checkConnection(this)) {
            getMyShops();
        } else {
            startActivity(new Intent(this, NoNetworkActivity.class));
            finish();
        }



        sp_shop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes shopsModelList because the adapter was built from it.
                // Position 0 gives "0", the All Shops id.
                shop_id =shopsModelList.get(i).getId();
                getOrderData();
            }





            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        lin_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp_shop =(Spinner)findViewById(R.id.sp_shop);

                // A new ViewDialog is made on each click, so its mCheckedId starts at radio1 and
                // the dialog opens with that button checked every time.
                ViewDialog alert = new ViewDialog();
                alert.showDialog(EarningsActivity.this);
            }
        });

    }

    /**
     * Makes two RadioGroups act as a single group of four choices. mCheckedId remembers the choice
     * across both groups, and isChecking keeps the clearCheck calls from clearing the group that
     * was just used.
     */
    public class ViewDialog {
        private boolean isChecking = true;
        /**
         * Id of the radio button last checked in either group. Confirm decides the period from
         * this field rather than from the groups themselves.
         */
        private int mCheckedId = R.id. radio1;
        /** The day the calendar shows as chosen: its preselected day until another is tapped. */
        private String mPickedDate;
        public void showDialog(Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only Confirm or Cancel closes the dialog.
            dialog.setCancelable (false);
            dialog.setContentView(R.layout.date_picker_dialog);
            Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            RadioGroup radiogroup = (RadioGroup) dialog.findViewById(R.id.RadioGroup);
            RadioGroup radiogroup2 = (RadioGroup) dialog.findViewById(R.id.RadioGroup2);
            RadioButton radio1 =(RadioButton)dialog.findViewById(R.id.radio1);
            RadioButton radio2 =(RadioButton)dialog.findViewById(R.id.radio2);
            RadioButton radio3 =(RadioButton)dialog.findViewById(R.id.radio3);
            RadioButton radio4 =(RadioButton)dialog.findViewById(R.id.radio4);
            CalendarView calendarView = dialog.findViewById(R.id.calendarView);
            // Starts from the day the calendar shows, formatted yyyy-MM-dd in the default time
            // zone, so Confirm has a day even if none is tapped.
            mPickedDate = new SimpleDateFormat("yyyy-MM-dd").format(calendarView.getDate());

            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                    // month is zero-based, so month 0 with dayOfMonth 5 gives "-01-05" after the
                    // year.
                    String date =  year+"-"+String.format("%02d",(month+1))+"-"+String.format("%02d",dayOfMonth);
                    // Writes the activity field straight away. The day is kept even if Cancel is
                    // pressed or another period is confirmed, and it goes out with the next
                    // request.
                    custom_date = date;
                    mPickedDate = date;
                    Log.e("Date",date);
                }
            });


            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Branches on mCheckedId because one of the two groups is always cleared, so
                    // neither group alone holds the choice.
                    if(mCheckedId == R.id.radio1){
                        type = "today";
                        type_show = "Today";
                    }else if(mCheckedId == R.id.radio2){
                        type = "7";
                        type_show ="Last 7 days";
                    }else if(mCheckedId == R.id.radio3){
                        type = "30";
                        type_show ="Last 30 days";
                    }else if(mCheckedId == R.id.radio4) {
                        type = "custom";
                        // Tapping no day confirms the calendar's preselected day, which fires no
                        // date change, so the day is taken from mPickedDate.
                        custom_date = mPickedDate;
                        // Turns the stored yyyy-MM-dd day into a label. For example, day 05 of
                        // month 03 shows as "05 Mar" followed by the year.
                        DateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd");
                        DateFormat date = new SimpleDateFormat("dd MMM yyyy");
                        try {
                            type_show = date.format(inputDate.parse(custom_date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // Label used when custom_date cannot be parsed.
                            type_show = "Custom Date";
                        }
                    }
                    tv_date.setText(type_show);
                    // Fetches at once with the fields just set, and only then closes the dialog.
                    getOrderData();
                    dialog.dismiss();

                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });





            // Restores the checked button before the listeners below are attached, so this
            // setChecked call does not clear the other group.
            if (mCheckedId == R.id.radio1) {
                radio1.setChecked(true);
            } else if (mCheckedId == R.id.radio2) {
                radio2.setChecked(true);
            } else if (mCheckedId == R.id.radio3) {
                radio3.setChecked(true);
            } else if (mCheckedId == R.id.radio4) {
                radio4.setChecked(true);
            }



            radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Checking a button here clears the other group. That clearCheck fires the
                    // other group's listener with -1 while isChecking is false, so the listener
                    // neither clears this group back nor overwrites mCheckedId.
                    if (checkedId != -1 && isChecking) {
                        isChecking = false;
                        radiogroup2.clearCheck();
                        mCheckedId = checkedId;
                    }
                    // Reset after every callback, so the next real tap in either group is handled.
                    isChecking = true;
                }
            });

            radiogroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final RadioGroup group, int checkedId) {
                    // We are going to keep track of the current
                    // checked ID ourselves. This allows us to
                    // have the logic that we need without firing
                    // the infinite recursive loop that occurs
                    // when calling clearCheck()
                    if (checkedId != -1 && isChecking) {
                        isChecking = false;
                        radiogroup.clearCheck();
                        mCheckedId = checkedId;
                    }
                    isChecking = true;
                }
            });

            dialog.show();

        }
    }

    public void backClick(View view) {
        onBackPressed();
    }


    /**
     * Shows a spinner dialog that cannot be cancelled and that is dismissed on success, error and
     * failure alike. It then fills the shop spinner from the "shops" array.
     */
    private void getMyShops() {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Call<ResponseBody> call = RetrofitClient.getApi().getMyShops();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        Log.e("getMyShops", res);
                        JSONObject jsonObject = new JSONObject(res);
                        JSONArray jsonArray = jsonObject.getJSONArray("shops");

                        // An empty array only shows a toast. The spinner is still built, with "All
                        // Shops" as its only entry.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(EarningsActivity.this, "You have no shop", Toast.LENGTH_LONG).show();
                        }
                        // Clearing first keeps repeated calls from adding the same shops twice.
                        shopsModelList.clear();
                        // Placed first, so the spinner's initial position 0 asks for all shops.
                        ShopsModel shopsModel1 = new ShopsModel("0", "All Shops", "");
                        shopsModelList.add(shopsModel1);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String shop_id = object.getString("shop_id");
                            String shop_name = object.getString("name");
                            ShopsModel shopsModel = new ShopsModel(shop_id, shop_name, "");

                            shopsModelList.add(shopsModel);
                        }

                        spinShopAdapter = new SpinShopAdapter(EarningsActivity.this, R.layout.list_item_spinner_bold, shopsModelList);
                        spinShopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting the adapter leads to the spinner's first selection. Its listener
                        // then runs getOrderData, which makes the first earnings request.
                        sp_shop.setAdapter(spinShopAdapter);


                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException jsonException) {
                        // On malformed JSON or a missing "shops" key, the error is only logged and
                        // no adapter is set.
                        Log.e("getMyShops", jsonException.getMessage().toString());

                    }
                } else {
                    // Error
                    try {
                        // Expects a JSON error body with a "message" key. Any parse failure shows
                        // the exception message instead.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(EarningsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Toast.makeText(EarningsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(EarningsActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Reads the saved "auth" preference, with "" as the default, into the static
     * RetrofitClient.token before building the call. It then requests earnings for the current
     * shop_id, type and custom_date.
     */
    public void getOrderData() {

        String auth_key = baseClass.getSharedPreferance(this, "auth", "");

        RetrofitClient.token = auth_key;

        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.show();

        Log.d("custom ",custom_date +"" +" type "+type);

        Call<ResponseBody> call = RetrofitClient.getApi().getEarnings(shop_id,type,custom_date);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Closed first on every response, so no later exception leaves the dialog on
                // screen.
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {


                        String res = response.body().string();
                        JSONObject jsonObject = new JSONObject(res);
                        System.out.println("getOrderData  " + res);

                        String status = jsonObject.getString("status");
                        jsonObject.getString("message");


                        // status is compared as the string "true". Any other value leaves the
                        // previous figures on screen with no message.
                        if (status.equals("true")) {
                            String pending = jsonObject.getString("pending");
                            String delayed = jsonObject.getString("delayed");
                            String completed = jsonObject.getString("completed");
                            String active = jsonObject.getString("active");
                            String cancelled = jsonObject.getString("cancelled");
                            String total = jsonObject.getString("total");

                            String total_sale = jsonObject.getString("total_sale");

                            tv_pending.setText(pending);
                            tv_delayed.setText(delayed);
                            tv_completed.setText(completed);
                            tv_pending.setText(pending);
                            tv_total_order.setText(total);
                            tv_cancelled.setText(cancelled);
                            tv_active.setText(active);
                            // The total is prefixed with the Indian rupee sign, U+20B9.
                            tv_total_sale.setText("\u20B9 " + total_sale);
                        }
                    } catch (IOException e) {
                        // Read and parse errors only print a stack trace, and the figures already
                        // shown stay.
                        e.printStackTrace();
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }

                } else {
                    // error case

                    try {
                        String res = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(res);
                        Toast.makeText(EarningsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Toast.makeText(EarningsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.cancel();
                // Network failures show the throwable's message through the application context.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }
}
