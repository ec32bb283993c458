/*
 * Opens the customer screen the way an order's screen opens it, then checks the profile, the
 * previous-orders list, the map marker and the external maps link against the server's customer
 * and order rows. It also covers an unknown customer id and closing the screen while its load is
 * pending. The pending-load case holds the server's monitor, so the reply can only arrive after
 * the screen is destroyed.
 */
package com.jalsabex.orders.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalsabex.R;
import com.jalsabex.orders.OrderDetailActivity;
import com.jalsabex.utils.retrofit.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The customer of an order, opened from the order's screen. */
public class CustomerTest extends ServerTest {

    @Test
    public void customerFromOrder() throws Exception {
        OrderDetailActivity order = open(OrderDetailActivity.class,
                new Intent().putExtra("order_id", "106"));
        ArrayList<View> link = new ArrayList<>();
        // The link is found by its text instead of an id. findViewsWithText fills the list with
        // every match, and the first one is clicked.
        order.getWindow().getDecorView().findViewsWithText(link, "Customer details", View.FIND_VIEWS_WITH_TEXT);
        click(link.get(0));
        CustomerDetailsActivity c = open(CustomerDetailsActivity.class, next(order));

        // Meera: her 4 orders with this seller (not ORD112 of another seller's shop), newest first
        assertEquals("Meera Das", text(c, R.id.tv_name));
        assertEquals("meera@example.com", text(c, R.id.txt_email));
        assertEquals("9800000003", text(c, R.id.tv_phone));
        // The account creation time is shown in the same display pattern as order times.
        assertEquals(date(row("customers", "user_id", "3").getString("account_created")), text(c, R.id.tv_account_created));
        assertEquals("4", text(c, R.id.tv_total_orders));
        // 1014 is the sum of the four orders: 400 + 44 + 120 + 450.
        assertEquals("₹ 1014", text(c, R.id.tv_total_spend));
        assertEquals("22, Church Street, Edappally, 682024", text(c, R.id.tv_address));
        assertEquals(View.VISIBLE, c.findViewById(R.id.lin_previous_orders).getVisibility());
        RecyclerView rv = c.findViewById(R.id.rv_orders);
        // A height spec of 0 is UNSPECIFIED, so the list measures to its full height and the
        // layout below makes every row a child.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(texts((ViewGroup) rv.getChildAt(i)));
        assertEquals(List.of(
                "ORD106 1 ₹ 400 " + date(order("106")), "ORD111 1 ₹ 44 " + date(order("111")),
                "ORD109 1 ₹ 120 " + date(order("109")), "ORD110 1 ₹ 450 " + date(order("110"))), rows);

        // one marker, at the order's address, and the camera on it
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) c.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertEquals(1, map[0].getMarkers().size());
        // Double's toString prints 10.025, while the maps link below carries four decimals.
        assertEquals("10.025,76.307", at(map[0].getMarkers().get(0).getPosition()));
        assertEquals("10.025,76.307", at(map[0].getCameraPosition().target));

        click(c.findViewById(R.id.lin_map));
        Intent maps = next(c);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:10.0250,76.3070 ()", maps.getDataString());
    }

    @Test
    public void unknownCustomer() {
        CustomerDetailsActivity c = open(CustomerDetailsActivity.class,
                new Intent().putExtra("customer_id", "9").putExtra("jo_address", "{}"));
        assertEquals("Customer not found", toast());
        assertEquals("", text(c, R.id.tv_name));
        assertEquals(View.GONE, c.findViewById(R.id.lin_previous_orders).getVisibility());
    }

    @Test
    public void closingWhileTheProfileLoadsClosesItsDialogAndDropsTheReply() {
        ActivityController<CustomerDetailsActivity> c;
        Dialog loading;
        synchronized (server) { // the server holds its reply until the screen is gone
            // Creating the screen, grabbing its loading dialog and destroying the screen all
            // happen while the server's monitor is held. The screen's request therefore cannot be
            // answered until it is gone.
            c = Robolectric.buildActivity(CustomerDetailsActivity.class,
                    new Intent().putExtra("customer_id", "3").putExtra("jo_address", "{}")).setup();
            loading = ShadowDialog.getLatestDialog();
            c.pause().stop().destroy();
        }
        // Destroying the screen must close the dialog that the pending load opened.
        assertFalse(loading.isShowing());
        settle();
        // After settle() the held reply has been delivered, and the name staying empty shows that
        // it was dropped.
        assertEquals("", text(c.get(), R.id.tv_name));
    }

    /** The timestamp of order id, as the server holds it. */
    private String order(String id) throws Exception {
        return row("orders", "order_id", id).getString("timestamp");
    }

    private JSONObject row(String table, String key, String id) throws Exception {
        // The loop has no bound. A missing id ends in a JSONException once the index passes the
        // array's end, which fails the test.
        for (int i = 0; ; i++) {
            JSONObject r = server.db.getJSONArray(table).getJSONObject(i);
            if (r.getString(key).equals(id)) return r;
        }
    }

    private static String date(String ts) throws Exception {
        // Same server-to-display conversion as on the order screens.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ts));
    }

    private static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    /** The texts of a row's value views (ids set), joined by spaces. */
    private static String texts(ViewGroup row) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            // Only children with ids are read, so fixed labels are left out. Each child with an id
            // must be a TextView, or the cast fails.
            if (v.getId() != View.NO_ID) s.append(s.length() == 0 ? "" : " ").append(((TextView) v).getText());
        }
        return s.toString();
    }
}
