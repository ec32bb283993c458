/*
 * Shows the products of an order as RecyclerView rows, one row per OrderProductModel, using the
 * item_order_products layout. The view holder looks up its views once per inflated row.
 * onBindViewHolder rewrites the text and visibility of every price-related view on each bind, so a
 * recycled row never keeps the previous row's offer display.
 */
package com.jalsabex.orders;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.ViewHolder> {
    /**
     * The constructor replaces this initial list with the caller's list, and getItemCount follows
     * that list's size.
     */
    List<OrderProductModel> list = new ArrayList<>();
    Context context;

    public OrderProductAdapter(Context con, List<OrderProductModel> al) {
        context = con;
        list = al;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_product;
        public TextView tv_name;
        public TextView tv_price, tv_unit, tv_qty;
        TextView tv_shop_name;
        LinearLayout lin_main;
        TextView tv_mrp, tv_offer;


        public ViewHolder(View v) {
            super(v);
            iv_product = v.findViewById(R.id.image);
            tv_name = v.findViewById(R.id.tv_name);
            tv_price = v.findViewById(R.id.tv_price);
            tv_shop_name = v.findViewById(R.id.tv_shop_name);
            tv_unit = v.findViewById(R.id.tv_unit);
            tv_qty = v.findViewById(R.id.tv_qty);
            lin_main = v.findViewById(R.id.lin_main);
            tv_mrp = v.findViewById(R.id.tv_mrp);
            tv_offer = v.findViewById(R.id.tv_offer);
        }
    }

    @Override
    public OrderProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_products, parent, false);

        OrderProductAdapter.ViewHolder vh = new OrderProductAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(OrderProductAdapter.ViewHolder holder, final int position) {
        final OrderProductModel model = list.get(position);
        holder.tv_name.setText(model.getProductName());
        // Provisional text only; both branches below overwrite it with a quantity-based total.
        holder.tv_price.setText("\u20B9 " + model.getPrice());
        holder.tv_unit.setText(model.getProductUnit().trim());
        holder.tv_qty.setText("Quantity: " + model.getQuantity());
        String url = model.getImage();
        System.out.println("Image URL..." + url);
        // The model's image path is appended to a fixed base address. If loading fails, the
        // no_image drawable is shown.
        Picasso.with(context)
                .load("https://shop.example/" + url)
                .error(R.drawable.no_image)
                .into(holder.iv_product);

        // Setting the strike-through flag again on a recycled row changes nothing, so OR-ing it on
        // every bind is harmless.
        holder.tv_mrp.setPaintFlags(holder.tv_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Quantity, price and offer price must be whole-number strings; anything else makes
        // parseInt throw NumberFormatException during bind.
        int qty = Integer.parseInt(model.getQuantity());
        // An empty or "0" offer means no discount. For example, quantity 2 at price 150 shows "₹
        // 300", with the offer and MRP views hidden. Otherwise, quantity 2 with offer price 120,
        // price 150 and offer 20 shows "₹ 240", a struck-through "MRP: ₹ 300" and "20%".
        if (model.getOffer_percentage().isEmpty() || model.getOffer_percentage().equals("0")) {
            holder.tv_offer.setVisibility(View.GONE);
            holder.tv_price.setText("\u20B9 " + qty * Integer.parseInt(model.getPrice()));
            holder.tv_mrp.setVisibility(View.GONE);
        } else {
            holder.tv_offer.setText(model.getOffer_percentage() + "%");
            holder.tv_price.setText("\u20B9 " + qty * Integer.parseInt(model.getOffer_price()));
            holder.tv_offer.setVisibility(View.VISIBLE);
            holder.tv_mrp.setText("MRP: \u20B9 " + qty * Integer.parseInt(model.getPrice()));
            holder.tv_mrp.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
