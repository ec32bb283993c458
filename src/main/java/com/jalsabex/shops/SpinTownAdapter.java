package com.jalsabex.shops;

import android.content.Context;

import com.jalsabex.utils.SpinNameAdapter;

import java.util.List;

/**
 * Spinner adapter that shows town names from the given list.
 */
public class SpinTownAdapter extends SpinNameAdapter<TownModel> {

    public SpinTownAdapter(Context context, int textViewResourceId, List<TownModel> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    protected String name(TownModel town) {
        return town.getName();
    }
}
