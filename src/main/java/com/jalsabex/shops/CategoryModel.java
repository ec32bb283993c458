package com.jalsabex.shops;

/**
 * One shop category that a shop can be registered under.
 */
public class CategoryModel {
    String id, name, status;

    public CategoryModel(String id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
