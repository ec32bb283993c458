/*
 * Lets a seller put franchise catalogue products into one shop at a chosen price. onCreate reads
 * the shop and franchise ids and loads the categories. Picking a category empties the product
 * spinner and fetches that category's products, keeping only those not yet in the shop. Picking a
 * product copies its price into the editable price field. addClick checks the product and price. A
 * successful add removes the product from the spinner and leaves the screen open for the next one.
 */
package com.jalsabex.shops.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.offers.SpinProductAdapter;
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
 * Adds the franchise's catalogue products to the shop given as "shop_id" and "franchise_id": a
 * category, one of its products not in the shop yet, and the shop's price for it.
 */
public class AddProductActivity extends AppCompatActivity {
    Spinner sp_category, sp_product;
    EditText ed_price;
    BaseClass baseClass = new BaseClass();
    /**
     * Both ids come from the intent and go with every request this screen makes.
     */
    String shop_id, franchise_id;
    List<ProductCategoryModel> categoryModelList = new ArrayList<>();
    List<ProductModel> productModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        getSupportActionBar().hide();
        sp_category = findViewById(R.id.sp_category);
        sp_product = findViewById(R.id.sp_product);
        ed_price = findViewById(R.id.ed_price);
        shop_id = getIntent().getStringExtra("shop_id");
        franchise_id = getIntent().getStringExtra("franchise_id");
        // The saved auth token goes into the shared Retrofit client before the first request.
        RetrofitClient.token = baseClass.getSharedPreferance(this, "auth", "");

        if (InternetConnection.checkConnection(this)) {
            getCategories();
        } else {
            startActivity(new Intent(this, NoNetworkActivity.class));
            finish();
        }

        sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the "Choose category" placeholder with id "0": nothing is fetched for
                // it and the product spinner stays empty. Clearing and showing the empty list
                // first keeps a product of the previous category from staying selectable while the
                // request is pending.
                String category_id = categoryModelList.get(position).getId();
                productModelList.clear();
                showProducts();
                if (!category_id.equals("0")) {
                    getProducts(category_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any price the user typed is overwritten on each product selection, including the
                // automatic first selection after a new adapter is set.
                ed_price.setText(productModelList.get(position).getProductMRP());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A new adapter makes the spinner select its first product, which fills in that product's
     * price. With no product the price is cleared here.
     */
    private void showProducts() {
        sp_product.setAdapter(new SpinProductAdapter(this, R.layout.list_item_spinner, productModelList));
        if (productModelList.isEmpty()) {
            ed_price.setText("");
        }
    }

    public void addClick(View view) {
        ProductModel product = (ProductModel) sp_product.getSelectedItem();
        // The price is checked only for being non-empty, and its text is sent as typed.
        String price = ed_price.getText().toString().trim();
        if (product == null) {
            Toast.makeText(this, "Please choose a product", Toast.LENGTH_SHORT).show();
        } else if (price.isEmpty()) {
            ed_price.setError("Please enter the price");
            ed_price.requestFocus();
        } else {
            addProductToShop(product, price);
        }
    }

    /**
     * Fills the category spinner with "Choose category" first, then the categories open to the
     * shop.
     */
    private void getCategories() {
        RetrofitClient.getApi().getProductCategoriesBrands(franchise_id, shop_id).enqueue(new JsonCallback(AddProductActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("category");
                categoryModelList.clear();
                // The placeholder comes first, so the initial selection fetches nothing, because
                // the category listener skips id "0".
                categoryModelList.add(new ProductCategoryModel("0", "Choose category", "", null));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    categoryModelList.add(new ProductCategoryModel(object.getString("Category_Id"), object.getString("Category_Title"), object.getString("CStatus"), null));
                }
                // Setting the adapter selects index 0, so the listener runs for the placeholder
                // and shows an empty product list.
                sp_category.setAdapter(new SpinCatAdapter(AddProductActivity.this, R.layout.list_item_spinner, categoryModelList));
            }
        });
    }

    /**
     * Loads the franchise's products of the category and keeps those not in the shop yet.
     */
    private void getProducts(String category_id) {
        RetrofitClient.getApi().getAllProducts(shop_id, category_id, franchise_id).enqueue(new JsonCallback(AddProductActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("products");
                // Cleared again so that only this reply's products are listed, even when replies
                // for two categories overlap.
                productModelList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // product_in_shop "0" marks a catalogue product the shop does not have yet.
                    // Any other value skips the product, so the spinner offers only products new
                    // to the shop.
                    if (object.getString("product_in_shop").equals("0")) {
                        productModelList.add(new ProductModel(object.getString("product_id"), object.getString("ProductName"), object.getString("price")));
                    }
                }
                showProducts();
            }
        });
    }

    private void addProductToShop(ProductModel product, String price) {
        // price is the shop's own price from ed_price, sent as the typed string along with the
        // shop and product ids.
        RetrofitClient.getApi().addProductToShop(shop_id, product.getId(), price, "added").enqueue(new JsonCallback(AddProductActivity.this) {
            @Override
            protected void onJson(JSONObject jsonObject) throws JSONException {
                Toast.makeText(AddProductActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                if (jsonObject.getString("status").equals("true")) {
                    // The product is in the shop now, so it leaves the spinner.
                    productModelList.remove(product);
                    // Rebinding reselects the first remaining product and fills in its price. If
                    // no product remains, showProducts clears the price field.
                    showProducts();
                }
            }
        });
    }
}
