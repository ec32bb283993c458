/*
 * Lists the registration packages from the server as radio buttons and pays for the chosen one for
 * the shop in the "shop_id" extra. getPackages fills two parallel lists and adds one button per
 * package. payClick maps the checked button back to a list index and calls Billing.pay; only when
 * that returns true does it report the package and amount to the server. A successful server
 * answer flags MyShopsActivity to reload and closes this screen.
 */
package com.jalsabex.shops;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.InternetConnection;
import com.jalsabex.utils.retrofit.JsonCallback;
import com.jalsabex.utils.retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import billing.Billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the registration package of the shop given as "shop_id". Only a paid answer from billing
 * marks the shop paid on the server.
 */
public class PaymentActivity extends AppCompatActivity {
    RadioGroup rg_packages;
    BaseClass baseClass = new BaseClass();
    String shop_id;
    // pack_id and amount of each package; the radio button of package i has the id i + 1
    List<String> packIdList = new ArrayList<>();
    List<String> amountList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().hide();
        rg_packages = findViewById(R.id.rg_packages);
        // shop_id is sent unchanged with the payment status; it is null when the extra is absent.
        shop_id = getIntent().getStringExtra("shop_id");
        RetrofitClient.token = baseClass.getSharedPreferance(this, "auth", "");

        if (InternetConnection.checkConnection(this)) {
            getPackages();
        } else {
            startActivity(new Intent(this, NoNetworkActivity.class));
            finish();
        }
    }

    public void payClick(View view) {
        // getCheckedRadioButtonId returns −1 when nothing is checked, giving i = −2, which the i <
        // 0 test catches. The button with id 3 maps to index 2.
        int i = rg_packages.getCheckedRadioButtonId() - 1;
        if (i < 0) {
            Toast.makeText(this, "Please choose a package", Toast.LENGTH_SHORT).show();
        } else if (Billing.pay(packIdList.get(i), amountList.get(i))) {
            updatePaymentStatus(packIdList.get(i), amountList.get(i));
        } else {
            Toast.makeText(this, "The payment did not go through; the shop stays unpaid", Toast.LENGTH_LONG).show();
        }
    }

    private void getPackages() {
        RetrofitClient.getApi().getRegistrationPaymentPackages().enqueue(new JsonCallback(PaymentActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("packages");
                // Button i gets id i + 1 and payClick subtracts 1, so buttons and both lists must
                // be filled in the same order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    packIdList.add(object.getString("pack_id"));
                    amountList.add(object.getString("amount"));
                    RadioButton radioButton = new RadioButton(PaymentActivity.this);
                    radioButton.setId(i + 1);
                    // The label shows the package name and its amount in rupees; a package named
                    // Basic costing 500 reads "Basic  ₹ 500".
                    radioButton.setText(object.getString("name") + "  ₹ " + object.getString("amount"));
                    rg_packages.addView(radioButton);
                }
            }
        });
    }

    private void updatePaymentStatus(String pack_id, String amount) {
        RetrofitClient.getApi().updatePaymentStatus(shop_id, pack_id, amount).enqueue(new JsonCallback(PaymentActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                Toast.makeText(PaymentActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                // When status is not "true", the screen stays open with the server's message.
                if (jsonObject.getString("status").equals("true")) {
                    MyShopsActivity.refreshStatus = true;
                    finish();
                }
            }
        });
    }
}
