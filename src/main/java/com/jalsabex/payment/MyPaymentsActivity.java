/*
 * Shows the list of payments returned by the payments endpoint. onCreate copies the stored "auth"
 * preference into RetrofitClient.token and checks connectivity. Offline, it opens
 * NoNetworkActivity and closes itself without a request. Online, getMyPayments shows a blocking
 * dialog, parses the payments array into MyPaymentModel objects and hands them to a new
 * MyPaymentAdapter. lin_nodata is shown when the list is empty or the status is not "true", and
 * server errors and connection failures appear as toasts.
 */
package com.jalsabex.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.InternetConnection;
import com.jalsabex.utils.retrofit.RetrofitClient;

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

public class MyPaymentsActivity extends AppCompatActivity {
    RecyclerView rv_payment;
    /**
     * Used here only to read the stored "auth" preference.
     */
    BaseClass baseClass = new BaseClass();
    /**
     * The empty-state view, shown instead of the list when there is nothing to display.
     */
    LinearLayout lin_nodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payments);
        getSupportActionBar().hide();
        rv_payment = findViewById(R.id.rv_payment);
        lin_nodata = findViewById(R.id.lin_nodata);

        // Set before getMyPayments builds its call. An empty string is stored when no "auth" value
        // exists.
        RetrofitClient.token = baseClass.getSharedPreferance(MyPaymentsActivity.this, "auth", "");

        // The connection is checked once, at creation. finish() removes this screen, so going back
        // from NoNetworkActivity skips it.
        if (InternetConnection.checkConnection(MyPaymentsActivity.this)) {
            getMyPayments();
        } else {
            startActivity(new Intent(MyPaymentsActivity.this, NoNetworkActivity.class));
            finish();
        }
    }

    public void backClick(View view) {
        onBackPressed();
    }

    private void getMyPayments() {
        // The dialog is local and not cancellable, so only the response or failure callbacks close
        // it.
        ProgressDialog progressDialog = new ProgressDialog(MyPaymentsActivity.this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The call is not stored, so nothing cancels it when the screen closes.
        Call<ResponseBody> call = RetrofitClient
                .getApi()
                .getMyPayments();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed first, so the success, error and parse-failure paths all close the
                // dialog.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String json_response = response.body().string();
                        JSONObject response_obj = new JSONObject(json_response);
                        String status = response_obj.getString("status");
                        // The status is compared as the string "true". Any other value shows the
                        // empty view, with no toast.
                        if (status.equals("true")) {
                            JSONArray payments_array = response_obj.getJSONArray("payments");
                            List<MyPaymentModel> paymentArrayList = new ArrayList<>();

                            for (int i = 0; i < payments_array.length(); i++) {
                                JSONObject payment_obj = payments_array.getJSONObject(i);
                                // Each payment must have all six keys. One missing key throws
                                // JSONException and abandons the whole list.
                                String vp_id = payment_obj.getString("vp_id");
                                String amount = payment_obj.getString("amount");
                                String type = payment_obj.getString("type");
                                String date = payment_obj.getString("date");
                                String time = payment_obj.getString("time");
                                // The timestamp value is read only so that a missing key rejects
                                // the response, and it is discarded.
                                payment_obj.getString("timestamp");

                                // Arguments are passed in the order vp_id, amount, type, date,
                                // time, which must match MyPaymentModel's constructor.
                                MyPaymentModel model = new MyPaymentModel(vp_id, amount, type, date, time);
                                paymentArrayList.add(model);
                            }

                            // A new adapter is built on every successful response, replacing any
                            // earlier one.
                            MyPaymentAdapter paymentAdapter = new MyPaymentAdapter(MyPaymentsActivity.this, paymentArrayList);
                            rv_payment.setHasFixedSize(true);
                            rv_payment.setLayoutManager(new LinearLayoutManager(MyPaymentsActivity.this, RecyclerView.VERTICAL, false));
                            rv_payment.setAdapter(paymentAdapter);

                            // A successful response with an empty array shows the empty view over
                            // the list.
                            if (paymentArrayList.size()==0){
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                        } else {
                            lin_nodata.setVisibility(View.VISIBLE);
                        }

                    } catch (IOException e) {
                        // After a read or parse failure, neither the list nor lin_nodata is
                        // changed, so the screen keeps its layout defaults.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The error body is expected to be JSON with a message key. Any failure
                        // toasts the exception's message instead.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        Toast.makeText(MyPaymentsActivity.this, "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(MyPaymentsActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Every failure callback toasts the throwable's message after closing the dialog.
                progressDialog.dismiss();
                Toast.makeText(MyPaymentsActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
