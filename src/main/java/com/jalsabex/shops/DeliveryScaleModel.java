package com.jalsabex.shops;

/**
 * One delivery scale (order value from from_rate to to_rate) with the shop's charge for it.
 * amount is "" for a new shop. to_rate must parse as an int: it caps the charge typed in.
 */
public class DeliveryScaleModel {
    String id, from_rate, to_rate, status, amount;

    public DeliveryScaleModel(String id, String from_rate, String to_rate, String status, String amount) {
        this.id = id;
        this.from_rate = from_rate;
        this.to_rate = to_rate;
        this.status = status;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getFrom_rate() {
        return from_rate;
    }

    public String getTo_rate() {
        return to_rate;
    }

    public String getAmount() {
        return amount;
    }
}
