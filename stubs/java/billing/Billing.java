package billing;

/**
 * Stand-in for a payment provider's billing client: no payment provider can be had here, so every
 * payment answers unpaid and the shop stays unpaid.
 */
public class Billing {

    /**
     * What every payment answers. False by default; only test code may set it to true.
     */
    public static boolean paid = false;

    /**
     * Pays amount for the package pack_id and reports whether the payment went through.
     */
    public static boolean pay(String pack_id, String amount) {
        return paid;
    }
}
