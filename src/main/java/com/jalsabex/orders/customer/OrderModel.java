package com.jalsabex.orders.customer;

/**
 * One of a customer's previous orders. Not the Parcelable orders.OrderModel: this one holds only
 * what PreviousOrderAdapter shows. product_count is the number of products as a string.
 */
public class OrderModel {
    String order_id, order_number, timeStamp, amount, product_count;

    public OrderModel(String order_id, String order_number, String timeStamp, String amount, String product_count) {
        this.order_id = order_id;
        this.order_number = order_number;
        this.timeStamp = timeStamp;
        this.amount = amount;
        this.product_count = product_count;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getAmount() {
        return amount;
    }

    public String getProduct_count() {
        return product_count;
    }
}
