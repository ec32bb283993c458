/*
 * Holds one product's values as strings. It is filled through one of three constructors and read
 * through getters by the list screen and its adapter. The two longer constructors take the same
 * arguments in the same order except the fourth, which is stored as gst in the nine-argument form
 * and as status_stock in the ten-argument form. Only the ten-argument form sets
 * admin_block_status. Any field a constructor does not set stays null, and CategoryID is set only
 * through its setter.
 */
package com.jalsabex.shops.product;

public class ProductModel {
    /**
     * ProductAdapter reads status as "0" for a shop block, status_stock as "in" for in stock, and
     * admin_block_status as "Active" for not blocked by the admin.
     */
    String id, ProductName, ProductMRP, gst, ProductUnit, CategoryID, ProductImage, status,status_stock, product_in_shop, store_id, admin_block_status;


    /**
     * Leaves status_stock and admin_block_status null. ProductAdapter calls methods on both while
     * binding, so a model built here needs both set before it is shown there.
     */
    public ProductModel(String id, String productName, String productMRP, String gst, String productUnit, String productImage, String status, String product_in_shop, String store_id) {
        this.id = id;
        ProductName = productName;
        ProductMRP = productMRP;
        this.gst = gst;
        ProductUnit = productUnit;
        ProductImage = productImage;
        this.status = status;
        this.product_in_shop = product_in_shop;
        this.store_id = store_id;
    }

    /**
     * Used by MyProductsActivity for each fetched product, with product_in_shop passed as an empty
     * string.
     */
    public ProductModel(String id, String productName, String productMRP, String status_stock, String productUnit, String productImage, String status, String product_in_shop, String store_id, String admin_block_status) {
        this.id = id;
        ProductName = productName;
        ProductMRP = productMRP;
        this.status_stock = status_stock;
        ProductUnit = productUnit;
        ProductImage = productImage;
        this.status = status;
        this.product_in_shop = product_in_shop;
        this.store_id = store_id;
        this.admin_block_status = admin_block_status;
    }

    /**
     * Sets only id, name and price, and every other field stays null.
     */
    public ProductModel(String id, String productName, String productMRP) {
        this.id = id;
        ProductName = productName;
        ProductMRP = productMRP;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductMRP() {
        return ProductMRP;
    }

    public void setProductMRP(String productMRP) {
        ProductMRP = productMRP;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getProductUnit() {
        return ProductUnit;
    }

    public void setProductUnit(String productUnit) {
        ProductUnit = productUnit;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public String getProductImage() {
        return ProductImage;
    }

    public void setProductImage(String productImage) {
        ProductImage = productImage;
    }

    public String getStatus() {
        return status;
    }

    /**
     * ProductAdapter writes "0" here when the user blocks a product and "1" when they unblock it,
     * before the server answers.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getProduct_in_shop() {
        return product_in_shop;
    }

    public void setProduct_in_shop(String product_in_shop) {
        this.product_in_shop = product_in_shop;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getAdmin_block_status() {
        return admin_block_status;
    }

    public void setAdmin_block_status(String admin_block_status) {
        this.admin_block_status = admin_block_status;
    }

    public String getStatus_stock() {
        return status_stock;
    }

    public void setStatus_stock(String status_stock) {
        this.status_stock = status_stock;
    }
}
