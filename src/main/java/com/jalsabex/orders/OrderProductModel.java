/*
 * Plain holder for one ordered product line built from the server's order data. Every value stays
 * a string as received, and none is parsed here, so callers parse price, quantity and the offer
 * fields themselves. product_id is stored but has no getter.
 */
package com.jalsabex.orders;

/**
 * One product line of an order. Prices and quantity are the server's strings; an empty or "0"
 * offer_percentage means the line has no offer.
 */
public class OrderProductModel {
    String product_id, ProductName, price, ProductUnit, image, quantity, offer_price, offer_percentage;

    public OrderProductModel(String product_id, String productName, String price, String productUnit, String image,
                             String quantity, String offer_price, String offer_percentage) {
        this.product_id = product_id;
        ProductName = productName;
        this.price = price;
        ProductUnit = productUnit;
        this.image = image;
        this.quantity = quantity;
        this.offer_price = offer_price;
        this.offer_percentage = offer_percentage;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getPrice() {
        return price;
    }

    public String getProductUnit() {
        return ProductUnit;
    }

    public String getImage() {
        return image;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public String getOffer_percentage() {
        return offer_percentage;
    }
}
