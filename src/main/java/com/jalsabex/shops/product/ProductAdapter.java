/*
 * Binds ProductModel items into rows that show name, price, unit, image, stock and block state,
 * and lets the shop block, unblock or edit each product. A row's look depends on two fields. Any
 * admin_block_status other than "Active" (case ignored) dims the row and disables edit and block.
 * A status of "0" marks a block set by the shop. Block and unblock ask for confirmation, then
 * update the row and the model and send removeProduct or addProductToShop. updateList swaps the
 * backing list, which MyProductsActivity uses to show search results.
 */
package com.jalsabex.shops.product;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalsabex.R;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.retrofit.RetrofitClient;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    /**
     * The rows currently shown; getItemCount and onBindViewHolder both read it. The constructor
     * and updateList replace this initial empty list.
     */
    List<ProductModel> list = new ArrayList<>();
    Context context;
    /**
     * shop_id is sent with every request and is compared with each product's store id to choose
     * between "created" and "added".
     */
    String shop_id, franchise_id;


    /**
     * Keeps the caller's list reference without copying it. MyProductsActivity later replaces it
     * with a filtered list through updateList.
     */
    public ProductAdapter(Context context, List<ProductModel> list, String shop_id, String franchise_id) {
        this.context = context;
        this.list = list;
        this.shop_id = shop_id;
        this.franchise_id =franchise_id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_my_products, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so that the click listeners below can capture it. Block and unblock
        // change its status, so later rebinds of this position show the new state.
        final ProductModel model = list.get(position);
        holder.tv_name.setText(model.getProductName());
        holder.tv_price.setText("₹ " + model.getProductMRP());
        holder.tv_qty.setText(model.getProductUnit());
        // The image name is appended to the fixed image host, and empty names skip the request.
        // While loading, on failure and for an empty name, no_image is shown.
        if (!model.getProductImage().isEmpty())
            Picasso.with(context).load("https://shop-images.example/" + model.getProductImage()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.iv_product);
        else {
            // Cancelling any pending load stops a request that a recycled holder started for an
            // earlier row from later replacing the no_image drawable.
            Picasso.with(context).cancelRequest(holder.iv_product);
            holder.iv_product.setImageResource(R.drawable.no_image);
        }
        // Removes listeners left over from a recycled row. All four click listeners are set again
        // further down for this row's model.
        holder.tv_block.setOnClickListener(null);
        holder.tv_edit.setOnClickListener(null);

        // The admin state is checked first, and the shop's own status matters only when the admin
        // state is "Active". Every branch sets alpha, background and status text, because holders
        // are reused and would otherwise keep the previous row's look.
        if (model.getAdmin_block_status().equalsIgnoreCase("Active")) {
            holder.tv_block_admin.setVisibility(View.GONE);
            holder.lin_main.setAlpha(1);
            holder.lin_main.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_edit.setEnabled(true);
            holder.tv_block.setEnabled(true);
            // Only the exact string "0" is treated as a shop block, which shows the unblock
            // button. Any other value, such as "1", is shown as Active.
            if (model.getStatus().equals("0")) {
                holder.lin_main.setAlpha((float) 0.4);
                holder.btn_unblock.setVisibility(View.VISIBLE);
                holder.lin_main.setBackgroundColor(ContextCompat.getColor(context, R.color.black_overlay));
                holder.tv_status.setText("Blocked");
                holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.lin_main.setAlpha(1);
                holder.btn_unblock.setVisibility(View.INVISIBLE);
                holder.lin_main.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.green));
                holder.tv_status.setText("Active");
            }
        } else {
            // Admin-blocked rows hide the unblock button and disable edit and block, so the only
            // action left is the info label, which opens the warning dialog below.
            holder.tv_block_admin.setVisibility(View.VISIBLE);
            holder.btn_unblock.setVisibility(View.INVISIBLE);
            holder.lin_main.setBackgroundColor(ContextCompat.getColor(context, R.color.black_overlay));
            holder.lin_main.setAlpha((float) 0.4);
            holder.tv_edit.setEnabled(false);
            holder.tv_block.setEnabled(false);
            holder.tv_status.setText("Blocked By Admin");
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.red));
        }

        // Only the exact value "in" hides the out-of-stock overlay. Any other value, including an
        // empty string, shows it.
        if (model.getStatus_stock().equals("in")) {
            holder.layout_out_of_stock.setVisibility(View.GONE);
        } else {
            holder.layout_out_of_stock.setVisibility(View.VISIBLE);
        }

        holder.tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure you want to block this product?").setTitle("Block Product").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The row and the model change as soon as the user confirms, before the
                        // server answers. The callbacks in blockProduct only show messages.
                        holder.lin_main.setAlpha((float) 0.4);
                        holder.btn_unblock.setVisibility(View.VISIBLE);
                        holder.lin_main.setBackgroundColor(ContextCompat.getColor(context, R.color.black_overlay));
                        model.setStatus("0");
                        holder.tv_status.setText("Blocked");
                        holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.red));
                        // The type depends on who owns the product. For example, with shop_id
                        // "12", a store id of "12" sends "created", while a store id of "7" sends
                        // "added".
                        if (shop_id.equals(model.getStore_id()))
                            blockProduct(model.getId(), "created");
                        else
                            blockProduct(model.getId(), "added");
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();

            }
        });

        // Opens CreateProductActivity in edit mode for this product. The product type follows the
        // same store-id rule as block and unblock.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreateProductActivity.class);
                intent.putExtra("shop_id", shop_id);
                intent.putExtra("action", "edit");
                intent.putExtra("franchise_id",franchise_id);
                if (model.getStore_id().equals(shop_id))
                    intent.putExtra("product_type", "created");
                else
                    intent.putExtra("product_type", "added");

                intent.putExtra("product_id", model.getId());
                context.startActivity(intent);
            }
        });

        // Unblocking mirrors blocking. It sets status to "1" at once and also sends the model's
        // price to addProductToShop.
        holder.btn_unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure you want to unblock this product?").setTitle("Unblock Product").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        holder.lin_main.setAlpha(1);
                        holder.btn_unblock.setVisibility(View.INVISIBLE);
                        holder.lin_main.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        model.setStatus("1");
                        holder.tv_status.setText("Active");
                        holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.green));
                        if (shop_id.equals(model.getStore_id()))
                            unblockProduct(model.getId(), model.getProductMRP(), "created");
                        else
                            unblockProduct(model.getId(), model.getProductMRP(), "added");
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

        // The label is visible only on admin-blocked rows, so this dialog explains a block that
        // the shop cannot lift from here.
        holder.tv_block_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Your product is temporarily blocked by the admin, please contact customer support center")
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts whatever list was set last, so after a search it is the number of matches.
        return list.size();
    }

    /**
     * Looks up each row's views once at creation. lin_main comes from the id linear_main, and it
     * is the view that gets dimmed and recoloured.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name, tv_price, tv_qty, tv_edit, tv_block, tv_status, tv_block_admin;
        ImageView iv_product;
        Button btn_unblock;
        LinearLayout lin_main;
        RelativeLayout layout_out_of_stock;

        public ViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            iv_product = (ImageView) view.findViewById(R.id.iv_product);
            tv_qty = (TextView) view.findViewById(R.id.tv_qty);
            tv_block = (TextView) view.findViewById(R.id.tv_block);
            tv_edit = (TextView) view.findViewById(R.id.tv_edit);
            btn_unblock = view.findViewById(R.id.btn_unblock);
            lin_main = view.findViewById(R.id.linear_main);
            tv_block_admin = view.findViewById(R.id.tv_block_admin);
            tv_status = view.findViewById(R.id.tv_status);
            layout_out_of_stock = view.findViewById(R.id.layout_out_of_stock);

        }
    }

    /**
     * Replaces the list reference and rebinds every row. An empty list shows no rows.
     */
    public void updateList(List<ProductModel> temp) {
        this.list = temp;
        notifyDataSetChanged();
    }

    /**
     * Shows a spinner the user cannot cancel and calls addProductToShop with shop, product, price
     * and type. Success means the body's "status" is the string "true". Otherwise the server's
     * message is shown. The spinner is dismissed first in every callback.
     */
    private void unblockProduct(String product_id, String price, String type) {
        RetrofitClient.token = new BaseClass().getSharedPreferance(context, "auth", "");
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClient.getApi().addProductToShop(shop_id, product_id, price, type).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject jsonObjectRegister = new JSONObject(responseString);
                        String status = jsonObjectRegister.getString("status");
                        String message = jsonObjectRegister.getString("message");
                        if (status.equals("true")) {
                            Toast.makeText(context, "Product unblocked successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A failed response is expected to carry JSON with a "message" key. Any
                        // read or parse failure shows the exception's message instead.
                        JSONObject jsonObjectError = new JSONObject(response.errorBody().string());
                        String message = jsonObjectError.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Works like unblockProduct, but calls removeProduct and sends no price. The spinner is
     * dismissed before any message is shown.
     */
    private void blockProduct(String product_id, String type) {
        RetrofitClient.token = new BaseClass().getSharedPreferance(context, "auth", "");
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClient.getApi().removeProduct(shop_id, product_id, type).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject jsonObjectRegister = new JSONObject(responseString);
                        String status = jsonObjectRegister.getString("status");
                        String message = jsonObjectRegister.getString("message");
                        if (status.equals("true")) {
                            Toast.makeText(context, "Product blocked successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The error body is read once into a string, then parsed for "message". If
                        // reading or parsing fails, the catch below shows the exception's message
                        // instead.
                        String errorString = response.errorBody().string();
                        JSONObject jsonObjectError = new JSONObject(errorString);
                        String message = jsonObjectError.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
