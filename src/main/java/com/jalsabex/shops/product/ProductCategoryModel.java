/*
 * Holds one category's id, name and status together with the subcategory list it was built with.
 * The getters hand back those same values, and status has no getter here.
 */
package com.jalsabex.shops.product;

import com.jalsabex.shops.SubcategoryModel;

import java.util.List;

/**
 * One product category with its own subcategory list, which starts with the "0" placeholder.
 */
public class ProductCategoryModel {
    String id, name, status;
    List<SubcategoryModel> subcategoryModelList;

    public ProductCategoryModel(String id, String name, String status, List<SubcategoryModel> subcategoryModelList) {
        this.id = id;
        this.name = name;
        this.status = status;
        // The caller's list is kept as is, not copied, so later changes to it show through
        // getSubcategoryModelList.
        this.subcategoryModelList = subcategoryModelList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubcategoryModel> getSubcategoryModelList() {
        return subcategoryModelList;
    }
}
