/*
 * Lets a seller create an offer for one product of one of their active shops. onCreate loads the
 * active shops into the first spinner. Choosing a shop empties the product spinner and reloads it
 * from the server. Choosing a product or typing an offer price recomputes the percentage off,
 * stored in the shared field percentage. addClick checks shop, product, price and percentage
 * before addOffer posts them. On success it flags OffersActivity to refresh and closes.
 */
package com.jalsabex.offers;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.shops.ShopsModel;
import com.jalsabex.shops.product.ProductModel;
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
 * Adds an offer: a shop, one of its products and an offer price below the product's price. The
 * percentage off is shown as the price is typed and sent with the offer.
 */
public class AddOffersActivity extends AppCompatActivity {
    Spinner sp_shop, sp_product;
    EditText ed_offer_price;
    TextView tv_price, tv_percentage;
    BaseClass baseClass = new BaseClass();
    List<ShopsModel> shopsModelList = new ArrayList<>();
    List<ProductModel> productModelList = new ArrayList<>();
    /**
     * shop_id "0" is the "Choose shop" placeholder. percentage is "" whenever no valid percentage
     * has been computed, and addClick relies on that.
     */
    String shop_id = "0", percentage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_offers);
        getSupportActionBar().hide();
        sp_shop = findViewById(R.id.sp_shop);
        sp_product = findViewById(R.id.sp_product);
        ed_offer_price = findViewById(R.id.ed_offer_price);
        tv_price = findViewById(R.id.tv_price);
        tv_percentage = findViewById(R.id.tv_percentage);
        // The saved auth token is put into the shared Retrofit client before any request is made;
        // it is "" when nothing is saved.
        RetrofitClient.token = baseClass.getSharedPreferance(this, "auth", "");

        if (InternetConnection.checkConnection(this)) {
            getMyActiveShops();
        } else {
            // Without a connection no shops are loaded: the no-network screen opens and this one
            // finishes.
            startActivity(new Intent(this, NoNetworkActivity.class));
            finish();
        }

        sp_shop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder with id "0", so its products are not fetched and
                // the product spinner stays empty. The list is cleared and shown empty first, so a
                // product of the previous shop cannot stay selected while the new request is
                // pending.
                shop_id = shopsModelList.get(position).getId();
                productModelList.clear();
                showProducts();
                if (!shop_id.equals("0")) {
                    getShopProducts();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The price label and the percentage are both refreshed on each product change, so
                // they stay in step with the selected product.
                tv_price.setText("Price: ₹ " + productModelList.get(position).getProductMRP());
                showPercentage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ed_offer_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so percentage follows the current text of the offer price.
                showPercentage();
            }
        });
    }

    /**
     * A new adapter makes the spinner select its first product, which shows that product's price.
     * With no product the price and percentage are cleared here.
     */
    private void showProducts() {
        sp_product.setAdapter(new SpinProductAdapter(this, R.layout.list_item_spinner, productModelList));
        if (productModelList.isEmpty()) {
            tv_price.setText("");
            // With no product selected, showPercentage resets percentage to "" and clears its
            // label, so addClick cannot send a stale value.
            showPercentage();
        }
    }

    /**
     * The percentage off the chosen product's price, rounded to a whole number; empty while no
     * product is chosen or the offer price is not a number.
     */
    private void showPercentage() {
        ProductModel product = (ProductModel) sp_product.getSelectedItem();
        percentage = "";
        if (product != null) {
            try {
                // Worked example: price 250 and offer price 200 give (250 − 200) × 100 / 250 = 20,
                // shown as "20% off". An offer price above the price gives a negative number,
                // which addClick rejects through its price comparison.
                double price = Double.parseDouble(product.getProductMRP());
                double offer_price = Double.parseDouble(ed_offer_price.getText().toString().trim());
                percentage = String.valueOf(Math.round((price - offer_price) * 100 / price));
            } catch (NumberFormatException e) {
                // no offer price typed yet
            }
        }
        tv_percentage.setText(percentage.isEmpty() ? "" : percentage + "% off");
    }

    public void addClick(View view) {
        ProductModel product = (ProductModel) sp_product.getSelectedItem();
        String offer_price = ed_offer_price.getText().toString().trim();
        // Checks run in order. The empty-percentage test also catches an offer price or product
        // price that is not a number, because showPercentage left percentage empty then. So the
        // two parses in the last check only ever see numeric text.
        if (shop_id.equals("0")) {
            Toast.makeText(this, "Please choose a shop", Toast.LENGTH_SHORT).show();
        } else if (product == null) {
            Toast.makeText(this, "Please choose a product", Toast.LENGTH_SHORT).show();
        } else if (offer_price.isEmpty() || percentage.isEmpty()) {
            ed_offer_price.setError("Please enter the offer price");
            ed_offer_price.requestFocus();
        } else if (Double.parseDouble(offer_price) >= Double.parseDouble(product.getProductMRP())) {
            // An offer price equal to the price is refused as well as a higher one.
            ed_offer_price.setError("The offer price must be below the price");
            ed_offer_price.requestFocus();
        } else {
            // The percentage sent is the one last computed for this product and offer price.
            addOffer(product.getId(), offer_price);
        }
    }

    /**
     * Fills the shop spinner with "Choose shop" first, then the seller's active shops.
     */
    private void getMyActiveShops() {
        RetrofitClient.getApi().getMyActiveShops().enqueue(new JsonCallback(AddOffersActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("shops");
                shopsModelList.clear();
                // The placeholder at index 0 has id "0" and an empty town. Its id makes the shop
                // listener skip the product request and lets addClick tell that no shop is chosen.
                shopsModelList.add(new ShopsModel("0", "Choose shop", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject shopObject = jsonArray.getJSONObject(i);
                    shopsModelList.add(new ShopsModel(shopObject.getString("shop_id"), shopObject.getString("name"), shopObject.getString("town_name")));
                }
                // Setting the adapter selects position 0, so the shop listener runs once for the
                // placeholder.
                sp_shop.setAdapter(new SpinShopAdapter(AddOffersActivity.this, R.layout.list_item_spinner, shopsModelList));
            }
        });
    }

    private void getShopProducts() {
        RetrofitClient.getApi().getShopProducts(shop_id).enqueue(new JsonCallback(AddOffersActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("products");
                // Clearing here keeps the list to one reply's products even if requests for two
                // shops overlap; the reply that lands last wins.
                productModelList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    productModelList.add(new ProductModel(object.getString("product_id"), object.getString("ProductName"), object.getString("price")));
                }
                // showProducts sets a new adapter, which selects the first product and so fills in
                // the price and percentage.
                showProducts();
            }
        });
    }

    private void addOffer(String product_id, String offer_price) {
        // The product id, shop id, offer price and percentage all go to the server as strings.
        RetrofitClient.getApi().addOffers(product_id, shop_id, offer_price, percentage).enqueue(new JsonCallback(AddOffersActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                Toast.makeText(AddOffersActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                // On failure the activity stays open showing the server's message. On success
                // refreshStatus is set for OffersActivity to read.
                if (jsonObject.getString("status").equals("true")) {
                    OffersActivity.refreshStatus = true;
                    finish();
                }
            }
        });
    }
}
