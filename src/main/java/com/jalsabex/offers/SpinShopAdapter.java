/*
 * Supplies shop models to a spinner-style list, drawing both the closed selection and each
 * drop-down row with one shared method that inflates the row layout given to the constructor. That
 * method fills in the shop name and town, and collapses the town line when the town is empty.
 * Count, items and rows all read the list passed in at construction.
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
import com.jalsabex.shops.ShopsModel;

import java.util.ArrayList;
import java.util.List;

public class SpinShopAdapter extends ArrayAdapter<ShopsModel> {

    /**
     * Reassigned to the constructor's list, so changes made later to that same list change the
     * count and rows here.
     */
    List<ShopsModel> values = new ArrayList<>();
    private Context context;
    private final LayoutInflater mInflater;
    /**
     * Inflated for every row; it must contain num_offers_txt and tv_location, or the lookups
     * return null and setText throws.
     */
    private final int mResource;
    Typeface typeface;

    public SpinShopAdapter(Context context, int textViewResourceId, List<ShopsModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.mResource = textViewResourceId;
        this.values = objects;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public ShopsModel getItem(int i) {
        return values.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids move when the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).getName());
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call rather than reusing convertView, so each row starts
        // from the layout's own visibility.
        final View view = mInflater.inflate(mResource, parent, false);
        TextView txt_shop_name = view.findViewById(R.id.num_offers_txt);
        TextView tv_location = view.findViewById(R.id.tv_location);

        ShopsModel model = values.get(position);
        txt_shop_name.setText(model.getName());
        tv_location.setText(model.getTown_name());

        // The town must not be null; an empty town hides the location line so the name stands
        // alone.
        if(model.getTown_name().isEmpty()) {
            tv_location.setVisibility(View.GONE);
        } else {
            tv_location.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
