package com.jalsabex.shops;

/**
 * One product subcategory and the id of the category it belongs to.
 */
public class SubcategoryModel {
    String id, title, category_id;

    public SubcategoryModel(String id, String title, String category_id) {
        this.id = id;
        this.title = title;
        this.category_id = category_id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
