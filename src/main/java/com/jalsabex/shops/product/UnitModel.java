package com.jalsabex.shops.product;

/**
 * One product unit (such as kg or litre) and its id.
 */
public class UnitModel {
    String pu_id, unit;

    public UnitModel(String pu_id, String unit) {
        this.pu_id = pu_id;
        this.unit = unit;
    }

    public String getPu_id() {
        return pu_id;
    }

    public String getUnit() {
        return unit;
    }
}
