package com.jalsabex.shops.product.image;

import android.content.Context;

import com.jalsabex.shops.product.UnitModel;
import com.jalsabex.utils.SpinNameAdapter;

import java.util.List;

/**
 * Spinner adapter that shows product unit names from the given list.
 */
public class SpinUnitAdapter extends SpinNameAdapter<UnitModel> {

    public SpinUnitAdapter(Context context, int textViewResourceId, List<UnitModel> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    protected String name(UnitModel unit) {
        return unit.getUnit();
    }
}
