/*
 * Binds a list of OrderModel to rows of item_prevoius_order, one row per element. Each row shows
 * the order number, the product value, the amount with a rupee prefix and a reformatted timestamp.
 * The adapter holds the list it is given, and getItemCount reads that list's size.
 */
package com.jalsabex.orders.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreviousOrderAdapter extends RecyclerView.Adapter<PreviousOrderAdapter.ViewHolder> {

    Context context;
    /**
     * The initial empty list is always replaced by the constructor's argument.
     */
    List<OrderModel> list = new ArrayList<>();

    public PreviousOrderAdapter(Context context, List<OrderModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public PreviousOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached.
        // RecyclerView attaches it itself.
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_prevoius_order, parent, false);
        PreviousOrderAdapter.ViewHolder vh = new PreviousOrderAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(PreviousOrderAdapter.ViewHolder holder, int position) {
        // RecyclerView asks only for positions below getItemCount, so the index stays within the
        // list.
        OrderModel model = list.get(position);
        holder.tv_order_id.setText(model.getOrder_number());
        // The products string from the response is shown as received.
        holder.tv_product_count.setText(model.getProduct_count());
        holder.tv_amount.setText("₹ "+model.getAmount());

        // Same conversion as the account date, using the default locale. A timestamp that does not
        // match the input pattern is shown as received.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
        Date date = null;
        try {
            date = inputFormat.parse(model.getTimeStamp());
            System.out.println("Time Display: " + outputFormat.format(date));
            holder.tv_date.setText(""+outputFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_date.setText(model.getTimeStamp());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding only sets their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_date,tv_order_id,tv_product_count,tv_amount;

        public ViewHolder(View v) {
            super(v);

            tv_order_id = v.findViewById(R.id.tv_order_id);
            tv_date = v.findViewById(R.id.tv_order_date);
            tv_product_count = v.findViewById(R.id.tv_product_count);
            tv_amount = v.findViewById(R.id.tv_amount);
        }
    }
}
