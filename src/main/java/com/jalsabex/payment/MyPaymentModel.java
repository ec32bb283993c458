package com.jalsabex.payment;

/**
 * One payment row as received from the server. date is "yyyy-MM-dd"; time is shown as received.
 */
public class MyPaymentModel {
    String vp_id, amount, type, date, time;

    public MyPaymentModel(String vp_id, String amount, String type, String date, String time) {
        this.vp_id = vp_id;
        this.amount = amount;
        this.type = type;
        this.date = date;
        this.time = time;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
