package com.jalsabex.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsabex.R;

import java.util.List;

/**
 * Spinner adapter that shows one name of each item from the given list; each subclass says which.
 */
public abstract class SpinNameAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater mInflater;
    private final int mResource;
    List<T> values;

    public SpinNameAdapter(Context context, int textViewResourceId, List<T> values) {
        super(context, textViewResourceId, values);
        mResource = textViewResourceId;
        // Keeps the caller's list itself, so positions match the caller's list.
        this.values = values;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The text shown for the item.
     */
    protected abstract String name(T item);

    public int getCount() {
        return values.size();
    }

    public T getItem(int position) {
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
        tv.setText(name(values.get(position)));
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
