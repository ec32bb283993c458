package com.jalsabex.shops;

/**
 * One shop for the shop spinners. town_name must not be null: SpinShopAdapter hides the town line
 * when it is empty.
 */
public class ShopsModel {
    String id, name, town_name;

    public ShopsModel(String id, String name, String town_name) {
        this.id = id;
        this.name = name;
        this.town_name = town_name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTown_name() {
        return town_name;
    }
}
