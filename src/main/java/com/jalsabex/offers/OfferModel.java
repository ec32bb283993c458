/*
 * Holds one offer as twelve strings and makes it Parcelable, so lists of offers can be put into a
 * Bundle and rebuilt on the other side. writeToParcel and readFromParcel walk the fields in the
 * same fixed order, and that shared order is what lets CREATOR rebuild an object with equal field
 * values. The getters and setters are plain accessors. In the shown code, setStatus is the one the
 * adapter calls to record a block or unblock.
 */
package com.jalsabex.offers;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferModel implements Parcelable {

    /**
     * The adapter reads status "0" as blocked and expiry_status "active" (any case) as running. It
     * parses offer_ends as "yyyy-MM-dd HH:mm:ss" and appends image to a base URL.
     */
    String id, product_id, shop_id,offer_price, offer_starts, offer_ends, status,image, offer_percentage,product_name,
            expiry_status,status_by;

    /**
     * Note the argument order: image comes eighth, before offer_percentage and product_name. Since
     * all the arguments are Strings, a swap compiles without error.
     */
    public OfferModel(String id, String product_id, String shop_id, String offer_price, String offer_starts,
                      String offer_ends, String status, String image,String offer_percentage,String product_name,
                      String expiry_status,String status_by) {

        this.id = id;
        this.product_id = product_id;
        this.shop_id = shop_id;
        this.offer_price = offer_price;
        this.offer_starts = offer_starts;
        this.offer_ends = offer_ends;
        this.status = status;
        this.image = image;
        this.offer_percentage = offer_percentage;
        this.product_name = product_name;
        this.expiry_status = expiry_status;
        this.status_by = status_by;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public void setOffer_price(String offer_price) {
        this.offer_price = offer_price;
    }

    public String getOffer_starts() {
        return offer_starts;
    }

    public void setOffer_starts(String offer_starts) {
        this.offer_starts = offer_starts;
    }

    public String getOffer_ends() {
        return offer_ends;
    }

    public void setOffer_ends(String offer_ends) {
        this.offer_ends = offer_ends;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOffer_percentage() {
        return offer_percentage;
    }

    public void setOffer_percentage(String offer_percentage) {
        this.offer_percentage = offer_percentage;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getExpiry_status() {
        return expiry_status;
    }

    public void setExpiry_status(String expiry_status) {
        this.expiry_status = expiry_status;
    }

    public String getStatus_by() {
        return status_by;
    }

    public void setStatus_by(String status_by) {
        this.status_by = status_by;
    }

    /**
     * Returns the same static CREATOR as the field below.
     */
    public static Creator<OfferModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Called by CREATOR to rebuild an offer from a Parcel written by writeToParcel.
     */
    public OfferModel(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // 0, because only strings are written and there are no file descriptors.
        return 0;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Parcel strings carry no keys, so a
     * changed order silently moves values between fields.
     */
    public void readFromParcel(Parcel source) {
        id = source.readString();
        product_id = source.readString();
        shop_id = source.readString();
        offer_price = source.readString();
        offer_starts = source.readString();
        offer_ends = source.readString();
        status = source.readString();
        image = source.readString();
        offer_percentage = source.readString();
        product_name = source.readString();
        expiry_status = source.readString();
        status_by = source.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that readFromParcel follows.
        dest.writeString(id);
        dest.writeString(product_id);
        dest.writeString(shop_id);
        dest.writeString(offer_price);
        dest.writeString(offer_starts);
        dest.writeString(offer_ends);
        dest.writeString(status);
        dest.writeString(image);
        dest.writeString(offer_percentage);
        dest.writeString(product_name);
        dest.writeString(expiry_status);
        dest.writeString(status_by);
    }

    /**
     * Parcelable requires this field to rebuild offers, for example when a Bundle's parcelable
     * list is read back.
     */
    public static final Parcelable.Creator<OfferModel> CREATOR = new Parcelable.Creator<OfferModel>() {
        @Override
        public OfferModel createFromParcel(Parcel in) {
            return new OfferModel(in);
        }

        @Override
        public OfferModel[] newArray(int size) {
            // The array comes back filled with nulls for the caller to fill.
            return new OfferModel[size];
        }
    };


}
