/*
 * Lists one shop's products, fetched from the server by shop id, and narrows the list as the user
 * types in a search box. onCreate reads shop_id and franchise_id from the launching Intent and
 * calls getAllProducts, which refills productModelList and builds a ProductAdapter over it. filter
 * then hands the adapter a new list holding only products whose name contains the lowercased
 * search text. The static refreshStatus flag is set before the add screen opens, so that onResume
 * fetches the list once more when the user comes back.
 */
package com.jalsabex.shops.product;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class MyProductsActivity extends AppCompatActivity {

    RecyclerView rv_product;
    ProductAdapter productAdapter;
    /**
     * Every product from the last successful fetch, unfiltered. getAllProducts clears and refills
     * it, and filter reads it as the source for each search, so the adapter never removes items
     * from it.
     */
    List<ProductModel> productModelList = new ArrayList<>();
    EditText ed_search;
    LinearLayout lin_no_product, lin_no_product_search;
    LinearLayout lin_main;
    /**
     * Both are copied from the launching Intent's extras. They stay null if the Intent had no
     * extras, and in that case no fetch runs.
     */
    String shop_id, franchise_id;
    BaseClass baseClass = new BaseClass();
    /**
     * Static, so the value outlives any one instance of this screen. addProduct sets it to true,
     * and onResume sets it back to false after starting one reload.
     */
    public static Boolean refreshStatus= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_products);
        getSupportActionBar().hide();
        // The saved auth value goes into RetrofitClient's static token before any request is made.
        // getAllProducts reads it again before each fetch, so a reload picks up a changed token.
        RetrofitClient.token = baseClass.getSharedPreferance(MyProductsActivity.this, "auth", "");
        rv_product = findViewById(R.id.rv_product);
        ed_search = findViewById(R.id.ed_search);
        lin_no_product = findViewById(R.id.lin_no_product);
        lin_no_product_search = findViewById(R.id.lin_no_product_search);
        lin_main = findViewById(R.id.lin_main);

        // Without a connection the user is sent to NoNetworkActivity and this screen finishes, so
        // no fetch is attempted. finish does not end onCreate, so the search listener below is
        // still attached.
        if (InternetConnection.checkConnection(MyProductsActivity.this)) {
            if (getIntent().getExtras() != null) {
                shop_id = getIntent().getStringExtra("shop_id");
                franchise_id =getIntent().getStringExtra("franchise_id");
                getAllProducts();
            }

        } else {
            startActivity(new Intent(MyProductsActivity.this, NoNetworkActivity.class));
            finish();
        }

        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing the text here, together with filter lowercasing each name, makes
                // matching ignore case. For example, typing "Ri" becomes "ri", which matches
                // "Rice".
                String text = s.toString().toLowerCase();
                filter(text);
            }
        });

    }

    public void backClick(View view) {
        onBackPressed();
    }

    /**
     * Opens CreateProductActivity in "create" mode with the shop and franchise ids. It does not
     * set refreshStatus, so coming back from that screen does not reload this list.
     */
    public void createProductClick(View view) {
        Intent intent = new Intent(MyProductsActivity.this, CreateProductActivity.class);
        intent.putExtra("shop_id", shop_id);
        intent.putExtra("franchise_id",franchise_id);
        intent.putExtra("action", "create");
        startActivity(intent);
    }

    public void addProduct(View view) {
        Intent intent = new Intent(MyProductsActivity.this, AddProductActivity.class);
        intent.putExtra("shop_id", shop_id);
        intent.putExtra("franchise_id",franchise_id);
        // Set before the add screen starts, so that onResume on return fetches the list again.
        refreshStatus= true;
        startActivity(intent);
    }

    /**
     * Shows a spinner the user cannot cancel, then requests the products for shop_id. The spinner
     * is dismissed in both callbacks, whatever the outcome.
     */
    private void getAllProducts() {
        RetrofitClient.token = baseClass.getSharedPreferance(MyProductsActivity.this, "auth", "");
        final ProgressDialog progressDialog = new ProgressDialog(MyProductsActivity.this, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClient.getApi().getShopProducts(shop_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        Log.d("getShopProducts", responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Cleared before the array is read, so a reload replaces the list instead
                        // of appending to it. If "products" is missing, getJSONArray throws after
                        // the clear, and the exception is only printed.
                        productModelList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("products");
                        // An empty array shows the no-product view and hides the main layout. The
                        // adapter and the search state are left as they were in this branch.
                        if (jsonArray.length() == 0) {
                            lin_no_product.setVisibility(View.VISIBLE);
                            lin_main.setVisibility(View.GONE);
                        } else {
                            lin_no_product.setVisibility(View.GONE);
                            lin_main.setVisibility(View.VISIBLE);
                            // getString throws when any key is missing, which stops the loop and
                            // leaves only the products parsed so far. "price" fills the MRP slot,
                            // "ProductStatus" fills the admin block status, "added_shop" fills the
                            // store id, and product_in_shop is passed as empty.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String product_id = object.getString("product_id");
                                String ProductName = object.getString("ProductName");
                                String ProductMRP = object.getString("price");
                                String status_stock = object.getString("status_stock");
                                String ProductUnit = object.getString("ProductUnit");
                                String status = object.getString("status");
                                String ProductImage = object.getString("ProductImage");
                                String admin_block_status = object.getString("ProductStatus");
                                String store_id = object.getString("added_shop");
                                ProductModel productModel = new ProductModel(product_id, ProductName, ProductMRP, status_stock, ProductUnit, ProductImage, status, "", store_id, admin_block_status);
                                productModelList.add(productModel);
                            }
                            // The adapter receives productModelList itself, then filter hands it
                            // the products that match the search box, as a reload from onResume
                            // finds it.
                            productAdapter = new ProductAdapter(MyProductsActivity.this, productModelList, shop_id,franchise_id);
                            rv_product.setHasFixedSize(true);
                            rv_product.setLayoutManager(new LinearLayoutManager(MyProductsActivity.this, LinearLayoutManager.VERTICAL, false));
                            rv_product.setAdapter(productAdapter);
                            filter(ed_search.getText().toString().toLowerCase());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a failed response the error body is expected to be JSON with a "message"
                    // key. Any failure to read or parse it shows the exception's own message
                    // instead.
                    try {
                        JSONObject jsonObjectError = new JSONObject(response.errorBody().string());
                        String message = jsonObjectError.getString("message");
                        Toast.makeText(MyProductsActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(MyProductsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached after both branches, including when an IO or JSON exception was caught
                // above, so the spinner is always closed.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(MyProductsActivity.this, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies into a new list each product whose lowercased name contains text, and an empty text
     * matches every product. For example, with "Rice" and "Sugar" and text "ri", the adapter gets
     * one item and the no-search view is hidden. Before the first successful fetch,
     * productModelList is empty and productAdapter is null, so typing only shows the no-search
     * view.
     */
    void filter(String text) {
        List<ProductModel> temp = new ArrayList();
        for (ProductModel productModel : productModelList) {
            if (productModel.getProductName().toLowerCase().contains(text)) {
                temp.add(productModel);
            }
        }
        if (productAdapter != null)
            productAdapter.updateList(temp);
        if (temp.size() == 0)
            lin_no_product_search.setVisibility(View.VISIBLE);
        else
            lin_no_product_search.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared right after the fetch starts, so each trip to the add screen causes
        // one reload only.
        if (refreshStatus){
            getAllProducts();
            refreshStatus = false;
        }
    }
}
