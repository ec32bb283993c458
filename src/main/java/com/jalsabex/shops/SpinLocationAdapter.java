package com.jalsabex.shops;

import android.content.Context;

import com.jalsabex.utils.SpinNameAdapter;

import java.util.List;

/**
 * Spinner adapter that shows franchise (location) names from the given list.
 */
public class SpinLocationAdapter extends SpinNameAdapter<FranchiseModel> {

    public SpinLocationAdapter(Context context, int textViewResourceId, List<FranchiseModel> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    protected String name(FranchiseModel franchise) {
        return franchise.getName();
    }
}
