/*
 * Lists the seller's shops in a spinner and opens screens for the selected one. getMyShops fills
 * two parallel lists, the shops and their franchise ids, and rebinds the spinner. The click
 * handlers read the spinner's selected position and index both lists with it. The static
 * refreshStatus flag, set by other screens, makes onResume reload the list once when the user
 * comes back.
 */
package com.jalsabex.shops;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.offers.SpinShopAdapter;
import com.jalsabex.shops.product.MyProductsActivity;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.InternetConnection;
import com.jalsabex.utils.retrofit.JsonCallback;
import com.jalsabex.utils.retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seller's shops in a spinner, with buttons to open the chosen shop's products, edit it, or
 * register a new shop.
 */
public class MyShopsActivity extends AppCompatActivity {
    Spinner sp_shop;
    BaseClass baseClass = new BaseClass();
    /**
     * There is no placeholder entry here, unlike the offer screen, so position 0 is a real shop.
     */
    List<ShopsModel> shopsModelList = new ArrayList<>();
    // franchise_id of each shop, at the same index as shopsModelList
    List<String> franchiseIdList = new ArrayList<>();

    /**
     * Set when a shop was created, edited or paid for; the next onResume reloads the shops once and
     * clears it.
     */
    public static Boolean refreshStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shops);
        getSupportActionBar().hide();
        sp_shop = findViewById(R.id.sp_shop);
        // The saved auth token goes into the shared Retrofit client before getMyShops runs.
        RetrofitClient.token = baseClass.getSharedPreferance(this, "auth", "");

        if (InternetConnection.checkConnection(this)) {
            getMyShops();
        } else {
            startActivity(new Intent(this, NoNetworkActivity.class));
            finish();
        }
    }

    public void productsClick(View view) {
        int position = sp_shop.getSelectedItemPosition();
        // getSelectedItemPosition returns −1 (AdapterView.INVALID_POSITION) while the spinner has
        // no items. That is the case before the list loads and when the seller has no shop.
        if (position < 0) {
            Toast.makeText(this, "You have no shop", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, MyProductsActivity.class);
        intent.putExtra("shop_id", shopsModelList.get(position).getId());
        // The same position indexes franchiseIdList. This holds because getMyShops clears and
        // fills both lists together, one entry each per shop.
        intent.putExtra("franchise_id", franchiseIdList.get(position));
        startActivity(intent);
    }

    public void editShopClick(View view) {
        int position = sp_shop.getSelectedItemPosition();
        if (position < 0) {
            Toast.makeText(this, "You have no shop", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ShopRegistrationActivity.class);
        // The "route" and "shop_id" extras say which shop ShopRegistrationActivity opens for
        // editing; addShopClick opens it with neither extra.
        intent.putExtra("route", "edit");
        intent.putExtra("shop_id", shopsModelList.get(position).getId());
        startActivity(intent);
    }

    public void addShopClick(View view) {
        startActivity(new Intent(this, ShopRegistrationActivity.class));
    }

    private void getMyShops() {
        RetrofitClient.getApi().getMyShops().enqueue(new JsonCallback(MyShopsActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("shops");
                // Both lists are cleared first because this also runs from onResume; otherwise a
                // reload would list every shop twice.
                shopsModelList.clear();
                franchiseIdList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject shopObject = jsonArray.getJSONObject(i);
                    shopsModelList.add(new ShopsModel(shopObject.getString("shop_id"), shopObject.getString("name"), shopObject.getString("town_name")));
                    franchiseIdList.add(shopObject.getString("franchise_id"));
                }
                // An empty list still gets an adapter. The older list disappears and the click
                // handlers then see position −1.
                if (shopsModelList.isEmpty()) {
                    Toast.makeText(MyShopsActivity.this, "You have no shop", Toast.LENGTH_LONG).show();
                }
                sp_shop.setAdapter(new SpinShopAdapter(MyShopsActivity.this, R.layout.list_item_spinner, shopsModelList));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so one change triggers one reload even if
        // onResume runs again while it is pending.
        if (refreshStatus) {
            refreshStatus = false;
            getMyShops();
        }
    }
}
