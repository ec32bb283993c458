/*
 * Fits SubcategoryModel into SpinNameAdapter, which does the inflating and the position lookups;
 * all this class decides is the shown text, each subcategory's title.
 */
package com.jalsabex.shops.product;

import android.content.Context;

import com.jalsabex.shops.SubcategoryModel;
import com.jalsabex.utils.SpinNameAdapter;

import java.util.List;

/**
 * Spinner adapter that shows subcategory titles from the given list.
 */
public class SpinSubCatAdapter extends SpinNameAdapter<SubcategoryModel> {

    public SpinSubCatAdapter(Context context, int textViewResourceId, List<SubcategoryModel> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    protected String name(SubcategoryModel subcategory) {
        // Whatever getTitle returns, null included, goes straight into the row's text view.
        return subcategory.getTitle();
    }
}
