/*
 * Holds one shop order as thirteen strings and lets it move between Android components as a
 * Parcelable. ShopOrdersActivity builds instances from the orders response, groups them into lists
 * and puts those lists into fragment arguments. Whenever an order is rebuilt from a Parcel, the
 * framework goes through CREATOR, which calls the Parcel constructor and then readFromParcel.
 * writeToParcel and readFromParcel must handle the same fields in the same order, because a Parcel
 * carries values by position, not by name.
 */
package com.jalsabex.orders;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {
    /**
     * Every value is kept as text exactly as given. Counts and dates such as product_count or
     * driver_accepted_date are never parsed or checked here.
     */
    String order_id;
    String order_number;
    String invoice_number;
    String timeStamp;
    String customer_name;
    String customer_image;
    String order_status;
    String product_count;
    String driver_status;
    String driver_accepted_date;
    String cancelled_by;
    String driver_name;
    String driver_mobile;

    /**
     * The parameter order is not the field declaration order: product_count comes before
     * customer_image, which matches the parcel order. Callers passing positional strings must
     * follow this signature, not the field list.
     */
    public OrderModel(String order_id, String order_number, String invoice_number, String timeStamp, String customer_name, String product_count, String customer_image, String order_status, String driver_status, String driver_accepted_date, String cancelled_by, String driver_name, String driver_mobile) {
        this.order_id = order_id;
        this.order_number = order_number;
        this.invoice_number = invoice_number;
        this.timeStamp = timeStamp;
        this.customer_name = customer_name;
        this.product_count = product_count;
        this.customer_image = customer_image;
        this.order_status = order_status;
        this.driver_status = driver_status;
        this.driver_accepted_date = driver_accepted_date;
        this.cancelled_by = cancelled_by;
        this.driver_name = driver_name;
        this.driver_mobile = driver_mobile;
    }

    public String getProduct_count() {
        return product_count;
    }

    public void setProduct_count(String product_count) {
        this.product_count = product_count;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_image() {
        return customer_image;
    }

    public void setCustomer_image(String customer_image) {
        this.customer_image = customer_image;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getDriver_status() {
        return driver_status;
    }

    public void setDriver_status(String driver_status) {
        this.driver_status = driver_status;
    }

    public String getDriver_accepted_date() {
        return driver_accepted_date;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public void setDriver_mobile(String driver_mobile) {
        this.driver_mobile = driver_mobile;
    }

    public void setDriver_accepted_date(String driver_accepted_date) {
        this.driver_accepted_date = driver_accepted_date;
    }

    public String getCancelled_by() {
        return cancelled_by;
    }

    public void setCancelled_by(String cancelled_by) {
        this.cancelled_by = cancelled_by;
    }

    /**
     * The Parcelable contract requires this field. createFromParcel rebuilds one order from the
     * Parcel's current position, and newArray lets the framework create typed arrays when
     * unparcelling lists.
     */
    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

    /**
     * Returns the same static instance as the CREATOR field, not a new one.
     */
    public static Creator<OrderModel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written, never file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order here fixes the read order in readFromParcel. A new field must go at the
        // same position in both methods, or every later value lands in the wrong member.
        // writeString and readString carry nulls, so a null field comes back as null.
        dest.writeString(order_id);
        dest.writeString(order_number);
        dest.writeString(invoice_number);
        dest.writeString(timeStamp);
        dest.writeString(customer_name);
        dest.writeString(product_count);
        dest.writeString(customer_image);
        dest.writeString(order_status);
        dest.writeString(driver_status);
        dest.writeString(driver_accepted_date);
        dest.writeString(cancelled_by);
        dest.writeString(driver_name);
        dest.writeString(driver_mobile);

    }

    /**
     * CREATOR uses this constructor. All fields start unset and are filled only by readFromParcel.
     */
    public OrderModel(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Assumes the Parcel is positioned at the first string that writeToParcel wrote. Being public,
     * it can also overwrite an existing instance in place.
     */
    public void readFromParcel(Parcel in) {
        order_id = in.readString();
        order_number = in.readString();
        invoice_number = in.readString();
        timeStamp = in.readString();
        customer_name = in.readString();
        product_count = in.readString();
        customer_image = in.readString();
        order_status = in.readString();
        driver_status = in.readString();
        driver_accepted_date = in.readString();
        cancelled_by = in.readString();
        driver_name = in.readString();
        driver_mobile = in.readString();
    }


}
