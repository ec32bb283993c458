/*
 * Binds order records to RecyclerView rows showing customer, order number, a running row number,
 * product count, date, customer photo and status. The order status string decides which extra
 * lines appear: processing or approved shows the driver line, cancelled or completed shows the
 * outcome line, and any other status hides both. Every view that one branch changes is reset by
 * the other, so recycled rows carry nothing over. Tapping a row opens the order detail screen for
 * that order, and the call button opens the dialer with the driver's number. updateList swaps the
 * whole list and redraws all rows.
 */
package com.jalsabex.orders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    Context context;
    /**
     * Replaced by the constructor's or updateList's list; getItemCount and binding read it
     * directly.
     */
    List<OrderModel> list = new ArrayList<>();

    public OrderAdapter(Context context, List<OrderModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new OrderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OrderModel model = list.get(position);
        holder.tv_name.setText(model.getCustomer_name());
        holder.tv_order_id.setText(model.getOrder_number());
        // One-based row number: position 0 shows 1.
        holder.tv_count.setText(String.valueOf(position + 1));
        holder.tv_product_count.setText(model.getProduct_count());

        String order_status = model.getOrder_status();

        // Comparisons ignore case, so "Approved" also matches; the status must not be null.
        if(order_status.equalsIgnoreCase("processing") || order_status.equalsIgnoreCase("approved")) {
            holder.tv_driver_status.setVisibility(View.VISIBLE);
            // An exact, case-sensitive match with "true"; any other value, including "True",
            // counts as no driver.
            if(model.getDriver_status().equals("true")) {
                holder.iv_call.setVisibility(View.VISIBLE);
                holder.tv_driver_status.setTextColor(ContextCompat.getColor(context,R.color.green));
                // The raw date is shown first, so the line still reads if the parse below fails; a
                // successful parse overwrites it.
                holder.tv_driver_status.setText(model.getDriver_name()+" accepted the order on "+model.getDriver_accepted_date());

                // A 24-hour timestamp becomes day, short month name, year and 12-hour time with an
                // AM/PM marker; with no locale given, month names and markers follow the device's
                // default locale.
                String inputFormat = "yyyy-MM-dd HH:mm:ss";
                String outputFormat = "dd MMM yyyy, hh:mm a";
                SimpleDateFormat inputFormatter = new SimpleDateFormat(inputFormat);
                SimpleDateFormat outputFormatter = new SimpleDateFormat(outputFormat);

                Date date = null;
                try {
                    date = inputFormatter.parse(model.getDriver_accepted_date());
                    String formattedDate = outputFormatter.format(date);

                    System.out.println("Time Display1: "+formattedDate);
                    holder.tv_driver_status.setText(model.getDriver_name()+" accepted the order on "+formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Text, color and call button are all set again because a recycled holder may have
                // shown an accepted driver.
                holder.tv_driver_status.setText("No drivers accepted the order");
                holder.tv_driver_status.setTextColor(ContextCompat.getColor(context,R.color.red));
                holder.iv_call.setVisibility(View.GONE);
            }
        } else {
            holder.tv_driver_status.setVisibility(View.GONE);
            holder.iv_call.setVisibility(View.GONE);
        }

        // A status that is neither cancelled nor completed hides the outcome line.
        if(order_status.equalsIgnoreCase("cancelled") || order_status.equalsIgnoreCase("completed")) {
            holder.lin_status.setVisibility(View.VISIBLE);
            if(order_status.equalsIgnoreCase("cancelled")) {
                holder.tv_order_status.setTextColor(ContextCompat.getColor(context,R.color.red));
                // Any canceller other than "customer", compared without case, is shown as not
                // accepted; the value must not be null.
                if(model.getCancelled_by().equalsIgnoreCase("customer")) {
                    holder.tv_order_status.setText("Cancelled By Customer");
                } else {
                    holder.tv_order_status.setText("Not accepted Order");
                }
            } else {
                holder.tv_order_status.setText("Delivered");
                holder.tv_order_status.setTextColor(ContextCompat.getColor(context,R.color.green));
            }
        } else {
            holder.lin_status.setVisibility(View.GONE);
        }

        // The same conversion as the driver date; a timestamp that does not parse is shown as
        // received.
        String inputFormat = "yyyy-MM-dd HH:mm:ss";
        String outputFormat = "dd MMM yyyy, hh:mm a";
        SimpleDateFormat inputFormatter = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputFormatter = new SimpleDateFormat(outputFormat);

        Date date = null;
        try {
            date = inputFormatter.parse(model.getTimeStamp());
            String formattedDate = outputFormatter.format(date);

            System.out.println("Time Display: "+formattedDate);
            holder.tv_date.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_date.setText(model.getTimeStamp());
        }

        // The image path is appended to the shop's base address; a failed load shows user_img, and
        // an empty path skips loading and shows user_img, not a recycled row's photo.
        if(!model.getCustomer_image().isEmpty()) {
            Picasso.with(context).load("https://shop.example/"+
                    model.getCustomer_image()).error(R.drawable.user_img).into(holder.iv_customer);
        } else {
            Picasso.with(context).cancelRequest(holder.iv_customer);
            holder.iv_customer.setImageResource(R.drawable.user_img);
        }
        // The listener is set again on each bind and captures this row's model, so a recycled row
        // opens the order it now shows.
        holder.lin_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("order_id", model.getOrder_id());
                context.startActivity(intent);
            }
        });
        // Read once at bind time; ACTION_DIAL only fills in the dialer and needs no call
        // permission.
        final String driver_mobile = model.getDriver_mobile();
        holder.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+driver_mobile));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once per inflated row so binding needs no further searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_date, tv_count, tv_order_id, tv_product_count, tv_driver_status, tv_order_status;
        LinearLayout lin_main, lin_status;
        ImageView iv_customer;
        ImageButton iv_call;

        public ViewHolder(View item) {
            super(item);
            tv_name = item.findViewById(R.id.txt_name);
            tv_order_id = item.findViewById(R.id.tv_order_id);
            tv_count = item.findViewById(R.id.tv_count);
            tv_date = item.findViewById(R.id.tv_date);
            tv_product_count = item.findViewById(R.id.tv_product_count);
            iv_customer = item.findViewById(R.id.iv_customer);
            lin_main = item.findViewById(R.id.linear_main);
            tv_driver_status = item.findViewById(R.id.tv_driver_status);
            lin_status = item.findViewById(R.id.lin_status);
            tv_order_status = item.findViewById(R.id.tv_status);
            iv_call = item.findViewById(R.id.iv_call);
        }
    }

    /**
     * Replaces the list reference instead of copying it and rebinds every row, so positions and
     * row numbers are recomputed.
     */
    public void updateList(List<OrderModel> updatedModels){
        list = updatedModels;
        notifyDataSetChanged();
    }
}
