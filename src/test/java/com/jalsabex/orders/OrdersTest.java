/*
 * Drives the seller's order screens and checks what they show against the order rows the test
 * server holds in server.db. The orders screen is reached as a user reaches it, from the dashboard
 * button. Each of its tabs is read through the pager fragment for that position, after a forced
 * RecyclerView layout turns the rows into child views. Row and panel texts are flattened into " |
 * "-joined strings of the visible views only, so a hidden view drops out of the expected string
 * instead of showing as empty. Expected times are rebuilt from the server's timestamps with the
 * screens' display pattern. ShopOrdersActivity.refreshStatus is static, and the test that checks
 * it sets it back to false.
 */
package com.jalsabex.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalsabex.R;
import com.jalsabex.dashboard.MainActivity;
import com.jalsabex.utils.retrofit.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The orders tabs by shop, one order's details, accept / reject / complete. */
public class OrdersTest extends ServerTest {
    /**
     * A 12-hour display pattern with an AM/PM marker, so a server time of 14:05:00 shows as "02:05
     * PM".
     */
    static final String TIME = "dd MMM yyyy, hh:mm a";

    /** The orders screen as the dashboard's Orders button opens it. */
    ActivityController<ShopOrdersActivity> ordersFromDashboard() {
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.btn_orders));
        // The list screen is built from the intent that the dashboard click started, so it gets
        // whatever extras the dashboard passes. settle() then runs pending work, so the first load
        // has landed before the rows are read.
        ActivityController<ShopOrdersActivity> c = Robolectric.buildActivity(ShopOrdersActivity.class, next(main)).setup();
        settle();
        return c;
    }

    /** The rows of a tab; none when its no-data panel shows. */
    static List<View> rows(ShopOrdersActivity a, int tab) {
        ViewPager vp = a.findViewById(R.id.viewpager_tab);
        // The tab is switched to and settled first, so the fragment for that position exists and
        // has a view before it is looked up.
        vp.setCurrentItem(tab);
        settle();
        // Looks the fragment up by the tag a FragmentPagerAdapter gives each page:
        // "android:switcher:", then the pager id, then the position.
        View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_tab + ":" + tab).getView();
        // A tab whose no-data panel is visible yields an empty list, and its RecyclerView is not
        // read.
        return page.findViewById(R.id.lin_nodata).isShown() ? List.of() : children(page.findViewById(R.id.rv_available));
    }

    static List<View> children(RecyclerView rv) {
        // Without a measure and layout pass the RecyclerView has no child rows. A fixed 480 by
        // 4000 px box is used, and only rows that fit in it become children, which is room enough
        // for the few orders here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(rv.getChildAt(i));
        return l;
    }

    /** The texts of the views shown among ids, trimmed and joined by " | ". */
    static String shown(View root, int... ids) {
        List<String> texts = new ArrayList<>();
        // isShown is false for a view that is hidden itself or that sits inside a hidden parent,
        // so either kind is skipped. Each id must exist under root and be a TextView (buttons
        // are), or this throws.
        for (int id : ids) if (root.findViewById(id).isShown()) texts.add(((TextView) root.findViewById(id)).getText().toString().trim());
        return String.join(" | ", texts);
    }

    static String row(View row) {
        // The id order fixes the field order. For a placed order the driver and status views are
        // hidden, which gives "1 | Anu | ORD101 | 2 | <placed time>".
        return shown(row, R.id.tv_count, R.id.txt_name, R.id.tv_order_id, R.id.tv_product_count, R.id.tv_date,
                R.id.tv_driver_status, R.id.tv_status);
    }

    static List<String> texts(List<View> rows) {
        List<String> l = new ArrayList<>();
        for (View r : rows) l.add(row(r));
        return l;
    }

    static List<String> orderNos(ShopOrdersActivity a, int tab) {
        List<String> l = new ArrayList<>();
        // Collects the order-number texts such as "ORD104". The detail screen, by contrast, is
        // opened with the bare id "104".
        for (View r : rows(a, tab)) l.add(((TextView) r.findViewById(R.id.tv_order_id)).getText().toString());
        return l;
    }

    /** A server time as the screens show it. */
    static String time(String ts, String pattern) throws Exception {
        // Parses the server's "yyyy-MM-dd HH:mm:ss" text and reformats it with the given pattern.
        // Both formats use the default locale and time zone, and text of any other shape throws
        // ParseException.
        return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ts));
    }

    String placed(String order) throws Exception {
        return time(find(order).getString("timestamp"), TIME);
    }

    JSONObject find(String order) throws Exception {
        // A linear scan by order_id. The object returned is the row stored in the array, so a put
        // on it changes what the server holds, as the status test does with order 101.
        for (int i = 0; i < server.db.getJSONArray("orders").length(); i++)
            if (server.db.getJSONArray("orders").getJSONObject(i).getString("order_id").equals(order))
                return server.db.getJSONArray("orders").getJSONObject(i);
        // An unknown id fails the test, with the id as the message.
        throw new AssertionError(order);
    }

    static OrderDetailActivity detail(String order) {
        // Opens the detail screen directly with the same order_id extra the list sends, bypassing
        // the list.
        return open(OrderDetailActivity.class, new Intent().putExtra("order_id", order));
    }

    @Test
    public void chosenShopTabsHoldItsOrders() {
        ShopOrdersActivity a = ordersFromDashboard().get();
        Spinner sp = a.findViewById(R.id.sp_shop);
        List<String> shops = new ArrayList<>();
        // The spinner's items are ShopsModel objects, and the first one, "All", stands for every
        // shop.
        for (int i = 0; i < sp.getCount(); i++) shops.add(((com.jalsabex.shops.ShopsModel) sp.getItemAtPosition(i)).getName());
        assertEquals(Arrays.asList("All", "Green Grocery", "Fresh Bakery", "Ollur Medicals"), shops);

        // Position 2 is "Fresh Bakery". Tab 0 holds placed orders, 1 accepted, 2 rejected and 3
        // closed ones.
        sp.setSelection(2);
        settle();
        assertEquals(List.of(), orderNos(a, 0));
        assertEquals(List.of("ORD104"), orderNos(a, 1));
        assertEquals(List.of(), orderNos(a, 2));
        assertEquals(List.of("ORD106", "ORD108", "ORD110"), orderNos(a, 3));

        click(rows(a, 1).get(0));
        Intent open = next(a);
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        // The extra is the bare id "104", not the "ORD104" the row shows.
        assertEquals("104", open.getStringExtra("order_id"));
    }

    @Test
    public void acceptingPlacedOrderMovesItToAccepted() {
        ActivityController<ShopOrdersActivity> c = ordersFromDashboard();
        ShopOrdersActivity a = c.get();
        assertEquals(List.of("ORD101", "ORD102"), orderNos(a, 0));
        click(rows(a, 0).get(0));
        // The detail screen is built from the intent that the row click started.
        OrderDetailActivity d = open(OrderDetailActivity.class, next(a));
        click(d.findViewById(R.id.btn_accept));
        // Accepting only happens after a yes in the confirmation dialog, which confirm() gives.
        confirm();
        assertEquals("Order accepted", toast());
        assertTrue(d.isFinishing());

        // The detail screen's finish does not bring the list back by itself. A pause and resume
        // plays the user's return, and that is when the list reloads.
        c.pause().resume();
        settle();
        assertEquals(List.of("ORD102"), orderNos(a, 0));
        // ORD101 joins the accepted tab in id order, ahead of ORD103.
        assertEquals(List.of("ORD101", "ORD103", "ORD104", "ORD111"), orderNos(a, 1));
    }

    @Test
    public void tabsSplitOrdersByStatus() throws Exception {
        ShopOrdersActivity a = ordersFromDashboard().get();
        // another seller's placed order 112 is not listed
        assertEquals(List.of("1 | Anu | ORD101 | 2 | " + placed("101"), "2 | Rahul | ORD102 | 1 | " + placed("102")),
                texts(rows(a, 0)));
        List<View> accepted = rows(a, 1);
        // An accepted order's driver line names the driver together with the time from
        // driver.assigned, or else says that no driver accepted it.
        assertEquals(List.of("1 | Anu | ORD103 | 2 | " + placed("103") + " | Suresh Kumar accepted the order on "
                        + time(find("103").getJSONObject("driver").getString("assigned"), TIME),
                "2 | Rahul | ORD104 | 1 | " + placed("104") + " | No drivers accepted the order",
                "3 | Meera | ORD111 | 1 | " + placed("111") + " | No drivers accepted the order"), texts(accepted));
        // The call icon is hidden when no driver is assigned. For ORD103 it starts ACTION_DIAL
        // with the driver's number.
        assertFalse(accepted.get(1).findViewById(R.id.iv_call).isShown());
        click(accepted.get(0).findViewById(R.id.iv_call));
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9900000001", dial.getDataString());
        assertEquals(List.of("ORD109"), orderNos(a, 2));
        List<String> closed = new ArrayList<>();
        // Only the status label of each closed row is read.
        for (View r : rows(a, 3)) closed.add(shown(r, R.id.tv_status));
        // 106, 105, 110 completed; 107 cancelled by the customer, 108 by the shop
        assertEquals(List.of("Delivered", "Delivered", "Cancelled By Customer", "Not accepted Order", "Delivered"), closed);
        assertEquals(List.of("ORD106", "ORD105", "ORD107", "ORD108", "ORD110"), orderNos(a, 3));
    }

    @Test
    public void aRecycledRowOfAnOrderWithoutCustomerImageShowsTheDefault() {
        ShopOrdersActivity a = ordersFromDashboard().get();
        View anu = rows(a, 0).get(0);
        ImageView photo = anu.findViewById(R.id.iv_customer);
        // A bitmap is put in the row's image view as if Anu's photo had loaded, so the rebind
        // below has something to replace.
        photo.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)); // Anu's photo has come
        RecyclerView rv = (RecyclerView) anu.getParent();
        // the row is bound to Rahul's ORD102, whose customer has no image
        ((OrderAdapter) rv.getAdapter()).onBindViewHolder((OrderAdapter.ViewHolder) rv.getChildViewHolder(anu), 1);
        assertEquals("ORD102", ((TextView) anu.findViewById(R.id.tv_order_id)).getText().toString());
        // getCreatedFromResId tells which drawable resource the ImageView's current drawable came
        // from.
        assertEquals(R.drawable.user_img, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /** The status, the buttons, the driver panel and the date line that an order's screen shows. */
    static String panels(OrderDetailActivity d) {
        // Hidden views drop out, so "Pending | Accept | Reject" means there is no Complete button,
        // no driver panel and no date line.
        return shown(d.getWindow().getDecorView(), R.id.tv_order_status, R.id.btn_accept, R.id.btn_reject, R.id.btn_complete,
                R.id.tv_no_driver_accepted, R.id.tv_driver_name, R.id.tv_driver_phone, R.id.tv_accepted_date, R.id.tv_date_label, R.id.tv_date);
    }

    @Test
    public void detailShowsPanelsByStatus() throws Exception {
        OrderDetailActivity d = detail("101");
        assertEquals("Anu | ORD101 | Green Grocery | " + placed("101") + " | Ordered products (2)", shown(d.getWindow().getDecorView(),
                R.id.tv_customer_name, R.id.tv_order_number, R.id.tv_shop_name, R.id.tv_order_date, R.id.tv_noof_products));
        // The product list needs its own layout pass before its rows exist as children.
        List<View> items = children(d.findViewById(R.id.rv_product));
        int[] item = {R.id.tv_name, R.id.tv_unit, R.id.tv_qty, R.id.tv_price, R.id.tv_mrp, R.id.tv_offer};
        // Tomato: 2 at the offer price 36 (MRP 40); Onion has no offer
        assertEquals("Tomato | 1 kg | Quantity: 2 | \u20B9 72 | MRP: \u20B9 80 | 10%", shown(items.get(0), item));
        // Onion's MRP and offer views are hidden, so its row has only four fields.
        assertEquals("Onion | 1 kg | Quantity: 1 | \u20B9 30", shown(items.get(1), item));
        // 10% of 102 is the server's charge
        assertEquals("\u20B9 102 | -\u20B9 10 | \u20B9 92 | Flat 4B, Palace Road, Near park, Edappally, 682024",
                shown(d.getWindow().getDecorView(), R.id.tv_total, R.id.tv_delivery_charge, R.id.tv_grand_total, R.id.tv_address));
        assertEquals("Pending | Accept | Reject", panels(d));

        String assigned = time(find("103").getJSONObject("driver").getString("assigned"), TIME);
        assertEquals("Accepted | Complete order | Suresh Kumar | 9900000001 | " + assigned, panels(detail("103")));
        // An accepted order with no driver shows the no-driver line in place of the driver's name,
        // phone and date.
        assertEquals("Accepted | Complete order | No driver has accepted the order yet", panels(detail("104")));
        String done = find("105").getString("completed_at");
        // Joined with ", ", the two parts match TIME, so the completed date reads like the other
        // dates.
        assertEquals("Completed | Suresh Kumar | 9900000001 | " + time(find("105").getJSONObject("driver").getString("assigned"), TIME)
                + " | Order Completed On: | " + time(done, "dd MMM yyyy") + ", " + time(done, "hh:mm a"), panels(detail("105")));
        assertEquals("Cancelled By Customer | Order Cancelled On: | " + time(find("107").getString("cancelled_at"), TIME), panels(detail("107")));
        assertEquals("Not accepted Order | Order Cancelled On: | " + time(find("108").getString("cancelled_at"), TIME), panels(detail("108")));
        assertEquals("Rejected | Order Rejected On: | " + time(find("109").getString("rejected_at"), TIME), panels(detail("109")));
    }

    @Test
    public void statusChangeNeedsYesAndAnAllowedStatus() throws Exception {
        OrderDetailActivity d = detail("101");
        click(d.findViewById(R.id.btn_reject));
        // The negative button of the reject dialog answers no, and the status stays "placed".
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE));
        assertEquals("placed", find("101").getString("status"));

        // the customer cancels meanwhile: the server refuses, the screen stays and the list is not reloaded
        find("101").put("status", "cancelled");
        // The row was changed to "cancelled" above, so this accept reaches the server with a
        // status it refuses to move from.
        click(d.findViewById(R.id.btn_accept));
        confirm();
        assertEquals("The order is cancelled, it can't be changed to 'accepted'", toast());
        assertEquals("cancelled", find("101").getString("status"));
        assertFalse(d.isFinishing());
        // Nothing set the static flag, so the list would not reload on return.
        assertFalse(ShopOrdersActivity.refreshStatus);

        d = detail("103");
        click(d.findViewById(R.id.btn_complete));
        confirm();
        assertEquals("Order completed", toast());
        assertEquals("completed", find("103").getString("status"));
        // A completed change both finishes the screen and sets the flag that makes the orders list
        // reload.
        assertTrue(d.isFinishing() && ShopOrdersActivity.refreshStatus);
        ShopOrdersActivity.refreshStatus = false; // static: leave it as found for the other tests
    }
}
