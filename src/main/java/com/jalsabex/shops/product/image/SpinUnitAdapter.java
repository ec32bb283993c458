package com.jalsabex.shops.product.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsabex.R;
import com.jalsabex.shops.product.UnitModel;

import java.util.List;

/**
 * Spinner adapter that shows product unit names from the given list.
 */
public class SpinUnitAdapter extends ArrayAdapter<UnitModel> {

    private final LayoutInflater mInflater;
    private final int mResource;
    List<UnitModel> values;

    public SpinUnitAdapter(Context context, int textViewResourceId, List<UnitModel> values) {
        super(context, textViewResourceId, values);
        mResource = textViewResourceId;
        // Keeps the caller's list itself, so positions match the caller's list.
        this.values = values;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return values.size();
    }

    public UnitModel getItem(int position) {
        return values.get(position);
    }

    /**
     * The id is the row position.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the item layout, which must contain num_offers_txt, for both the closed spinner and
     * its drop-down rows.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(mResource, parent, false);
        TextView tv = view.findViewById(R.id.num_offers_txt);
        tv.setText(values.get(position).getUnit());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }
}
