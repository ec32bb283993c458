package com.jalsabex.shops.product;

import android.content.Context;

import com.jalsabex.utils.SpinNameAdapter;

import java.util.List;

/**
 * Spinner adapter that shows product category names from the given list.
 */
public class SpinCatAdapter extends SpinNameAdapter<ProductCategoryModel> {

    public SpinCatAdapter(Context context, int textViewResourceId, List<ProductCategoryModel> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    protected String name(ProductCategoryModel category) {
        return category.getName();
    }
}
