/*
 * Supplies the names of ProductModel items for both the closed view and the dropdown of an adapter
 * view such as a Spinner, building each row from the layout given in the constructor.
 */
package com.jalsabex.offers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsabex.R;
import com.jalsabex.shops.product.ProductModel;

import java.util.ArrayList;
import java.util.List;

public class SpinProductAdapter extends ArrayAdapter<ProductModel> {

    private final LayoutInflater mInflater;
    private final int mResource;
    Typeface typeface;
    private Context context;
    /**
     * Holds the caller's list itself, so getCount and getItem see changes the caller makes to it.
     */
    List<ProductModel> values = new ArrayList<>();

    public SpinProductAdapter(Context context, int textViewResourceId,
                              List<ProductModel> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        // This layout must contain a TextView with the id num_offers_txt, which createItemView
        // fills.
        mResource = textViewResourceId;
        this.values = values;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return values.size();
    }

    public ProductModel getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    /**
     *Inflates the item layout and shows the product name; used by getView and getDropDownView
     */

    private View createItemView(int position, View convertView, ViewGroup parent){
        // Inflates a new view on each call and does not reuse convertView.
        View view = mInflater.inflate(mResource, parent, false);
        TextView tv =  view.findViewById(R.id.num_offers_txt);
        tv.setText(values.get(position).getProductName());
        return view;
    }

    // This funtion called for each row ( Called data.size() times )

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setText(values.get(position).getProductName());

        // The row comes from createItemView, like the dropdown rows.
        return createItemView(position, convertView, parent);


    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return createItemView(position, convertView, parent);

    }
}
