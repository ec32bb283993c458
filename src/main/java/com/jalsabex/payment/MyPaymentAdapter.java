/*
 * Turns each MyPaymentModel in a list into one row of item_my_payment. Each row shows the payment
 * type, the amount with a rupee prefix, and the date and time on one line. The adapter holds the
 * list it is given, and getItemCount reads that list's size.
 */
package com.jalsabex.payment;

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

public class MyPaymentAdapter extends RecyclerView.Adapter<MyPaymentAdapter.ViewHolder> {

    Context context;
    /**
     * The initial empty list is always replaced by the constructor's argument.
     */
    List<MyPaymentModel> list = new ArrayList<>();
    public MyPaymentAdapter(Context context, List<MyPaymentModel> payments) {
        this.context = context;
        this.list = payments;
    }

    @Override
    public MyPaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent's layout params but not attached, because
        // RecyclerView attaches it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_payment, parent, false);
        MyPaymentAdapter.ViewHolder vh = new MyPaymentAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyPaymentAdapter.ViewHolder holder, int position) {
        MyPaymentModel model = list.get(position);
        holder.tv_type.setText(model.getType());
        // The amount string is shown as received, with only the rupee prefix added.
        holder.tv_amount.setText("₹ "+model.getAmount());

        Date d = null;
        // Only the date is reformatted, from "yyyy-MM-dd" to "dd MMM yyyy" in the default locale.
        // Month 03, day 07 shows as "07 Mar" plus the year. The time is appended after ", "
        // exactly as received, and so is a date that does not parse.
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d = dateInputFormat.parse(model.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        // A null d means the parse failed, so the raw date string is used unchanged.
        String strDate = d == null ? model.getDate() : formatter.format(d);
        holder.tv_date.setText(strDate+", "+model.getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * These views are looked up once per inflated row and reused on every bind.
         */
        TextView tv_type,tv_amount,tv_date;
        public ViewHolder(View v) {
            super(v);

            tv_type = v.findViewById(R.id.tv_type);
            tv_amount = v.findViewById(R.id.tv_amount);
            tv_date = v.findViewById(R.id.tv_date);
        }
    }
}
