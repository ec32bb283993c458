/*
 * Exercises the offers list, its block and unblock buttons, and the add-offer form against the
 * offers seeded in server.db. Each screen is reached through the dashboard's Offers button. rows
 * takes a tab's RecyclerView from the ViewPager's fragment, lays it out tall so every row is
 * bound, and lets the rows' timers tick once before texts are read. Tests that change an offer
 * check both the record in server.db and what its row shows. Spinner choices go through choose,
 * since a selection reaches the form's listener only after a layout pass.
 */
package com.jalsabex.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class OffersTest extends ServerTest {

    @Test
    public void tabsHoldTheSeededActiveAndExpiredOffers() {
        OffersActivity offers = openOffers();
        // Tab 0 holds every offer that has not expired, including blocked ones; each entry reads
        // as name, percentage, status.
        assertEquals("[Tomato 10% Active, Onion 10% Blocked, Chocolate Cake 11% Blocked By Admin]", tab(offers, 0));
        assertEquals("[White Bread 11% Expired, Herb Mix 16% Expired]", tab(offers, 1));
        View tomato = rows(offers, 0).get(0), onion = rows(offers, 0).get(1), cake = rows(offers, 0).get(2);
        // About 20 hours are left, so the hour shows as 20, or as 19 once a few seconds have
        // passed.
        assertTrue(((TextView) tomato.findViewById(R.id.tv_expiry)).getText().toString().matches("(19|20)Hr \\d+mins \\d+s Left"));
        // 4 of 24 hours is 16.67% of the bar, and the bar holds the whole number 16.
        assertEquals(16, progress(tomato)); // 4 of the day's 24 hours gone
        assertEquals(View.VISIBLE, tomato.findViewById(R.id.btn_block).getVisibility());
        assertEquals(View.VISIBLE, onion.findViewById(R.id.btn_unblock).getVisibility());
        // An offer blocked by the admin shows neither button, so the seller cannot change it from
        // the row.
        assertEquals(View.GONE, cake.findViewById(R.id.btn_block).getVisibility());
        assertEquals(View.GONE, cake.findViewById(R.id.btn_unblock).getVisibility());
        assertEquals("Expired", ((TextView) rows(offers, 1).get(0).findViewById(R.id.tv_expiry)).getText().toString());
    }

    @Test
    public void blockingAndUnblockingFromTheRowChangeTheServerAndTheRow() throws Exception {
        OffersActivity offers = openOffers();
        View tomato = rows(offers, 0).get(0), onion = rows(offers, 0).get(1);
        // Tapping asks for confirmation first; confirm answers that dialog so the request goes
        // out.
        click(tomato.findViewById(R.id.btn_block));
        confirm();
        assertEquals("Offer blocked", toast());
        // Blocking stores status "0" on the server record; unblocking below stores "1".
        assertEquals("0", offer("1").getString("status"));
        assertEquals("Blocked", status(tomato));
        // The same row swaps its block button for unblock without a reload.
        assertEquals(View.VISIBLE, tomato.findViewById(R.id.btn_unblock).getVisibility());

        click(onion.findViewById(R.id.btn_unblock));
        confirm();
        assertEquals("Offer unblocked", toast());
        assertEquals("1", offer("2").getString("status"));
        assertEquals("Active", status(onion));
        assertEquals(View.VISIBLE, onion.findViewById(R.id.btn_block).getVisibility());

        // drawn again, the rows keep what the buttons made of them
        ((RecyclerView) tomato.getParent()).getAdapter().notifyDataSetChanged();
        // After a rebind the statuses still read as changed, so the buttons updated the adapter's
        // data, not only the views on screen.
        assertEquals("[Tomato 10% Blocked, Onion 10% Active, Chocolate Cake 11% Blocked By Admin]", tab(offers, 0));
    }

    @Test
    public void anAddedOfferShowsInTheActiveTabAfterTheReload() throws Exception {
        // The controller is kept so the screen can be paused and resumed later, which reloads the
        // list.
        ActivityController<OffersActivity> controller = offersController();
        OffersActivity offers = controller.get();
        AddOffersActivity add = openAdd(offers);
        Spinner shops = add.findViewById(R.id.sp_shop);
        // Position 0 stands for no shop, since adding with it selected is refused with "Please
        // choose a shop".
        assertEquals(3, shops.getCount());
        choose(add, shops, 2);
        assertEquals("[White Bread, Chocolate Cake, Plum Cake]", names((Spinner) add.findViewById(R.id.sp_product)));
        choose(add, add.findViewById(R.id.sp_product), 2);
        assertEquals("Price: ₹ 300", text(add, R.id.tv_price));
        ((EditText) add.findViewById(R.id.ed_offer_price)).setText("240");
        // 240 against a price of 300 is 60 off, 60 / 300 = 20%.
        assertEquals("20% off", text(add, R.id.tv_percentage));
        click(add.findViewById(R.id.btn_add));
        assertEquals("Offer added", toast());
        assertTrue(add.isFinishing());
        // Six offers are seeded, and the new record is found under po_id 7.
        JSONObject added = offer("7");
        assertEquals("10 2 240 20", added.getString("product_id") + " " + added.getString("shop_id") + " "
                + added.getString("offer_price") + " " + added.getString("offer_percentage"));

        // a minute off its end, so the reload never falls in the second where a whole day is left
        // (the countdown's text drops days)
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        added.put("offer_ends", format.format(new Date(format.parse(added.getString("offer_ends")).getTime() - 60_000)));
        // Pausing and resuming is what reloads the list; settle lets its reply reach the tabs.
        controller.pause().resume();
        settle();
        assertEquals("[Tomato 10% Active, Onion 10% Blocked, Chocolate Cake 11% Blocked By Admin, Plum Cake 20% Active]", tab(offers, 0));
        View plum = rows(offers, 0).get(3);
        // A day less one minute remains, so the countdown starts at 23 hours.
        assertTrue(((TextView) plum.findViewById(R.id.tv_expiry)).getText().toString().startsWith("23Hr "));
        // One minute of the day's 24 hours is under 1% gone, so the bar stays at 0.
        assertEquals(0, progress(plum));
    }

    @Test
    public void expiryFollowsTheClock() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Offer 1 ends 2 seconds ago and offer 5 ends in an hour, so they swap tabs on load and
        // Herb Mix shows as Active.
        offer("1").put("offer_ends", format.format(new Date(System.currentTimeMillis() - 2000)));
        offer("5").put("offer_ends", format.format(new Date(System.currentTimeMillis() + 3600_000)));
        OffersActivity offers = openOffers();
        assertEquals("[Onion 10% Blocked, Chocolate Cake 11% Blocked By Admin, Herb Mix 16% Active]", tab(offers, 0));
        assertEquals("[Tomato 10% Expired, White Bread 11% Expired]", tab(offers, 1));
    }

    @Test
    public void anAdminBlockedOfferIsRefusedAndItsRowShowsTheNotice() throws Exception {
        OffersActivity offers = openOffers();
        click(rows(offers, 0).get(0).findViewById(R.id.linear_main));
        // Tapping the body of an active row opens no SweetAlertDialog; the admin-blocked row at
        // position 2 does.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        click(rows(offers, 0).get(2).findViewById(R.id.linear_main));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        // the admin blocks the Tomato offer while the list shows it active
        offer("1").put("status", "0").put("status_by", "admin");
        click(rows(offers, 0).get(0).findViewById(R.id.btn_block));
        confirm();
        assertEquals("This offer is blocked by the admin, please contact customer support", toast());
        assertEquals("admin", offer("1").getString("status_by"));
        // The refused request leaves the record just as the admin set it.
        assertEquals("0", offer("1").getString("status"));
    }

    @Test
    public void theAddFormChecksShopProductAndPrice() throws Exception {
        AddOffersActivity add = openAdd(openOffers());
        EditText price = add.findViewById(R.id.ed_offer_price);
        click(add.findViewById(R.id.btn_add));
        assertEquals("Please choose a shop", toast());

        // With shop 1 chosen, a price already shows, so the next tap reaches the price checks.
        choose(add, add.findViewById(R.id.sp_shop), 1);
        assertEquals("Price: ₹ 40", text(add, R.id.tv_price));
        click(add.findViewById(R.id.btn_add));
        // An empty price is reported as an error on the field, not as a toast.
        assertEquals("Please enter the offer price", String.valueOf(price.getError()));
        price.setText("40");
        // 40 against a price of 40 is 0% off.
        assertEquals("0% off", text(add, R.id.tv_percentage));
        click(add.findViewById(R.id.btn_add));
        // The offer price must be strictly below the price, so an equal one is refused.
        assertEquals("The offer price must be below the price", String.valueOf(price.getError()));
        // Nothing reached the server; the seeded six offers are all there is.
        assertEquals(6, server.db.getJSONArray("offers").length());
        assertFalse(add.isFinishing());
    }

    private OffersActivity openOffers() {
        return offersController().get();
    }

    /** The dashboard's Offers button, then the screen it starts. */
    private ActivityController<OffersActivity> offersController() {
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.btn_offers));
        Intent intent = next(main);
        assertEquals(OffersActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume. Building it directly instead of
        // through open keeps the controller for a later pause and resume.
        ActivityController<OffersActivity> controller = Robolectric.buildActivity(OffersActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static AddOffersActivity openAdd(OffersActivity offers) {
        click(offers.findViewById(R.id.btn_add_offer));
        Intent intent = next(offers);
        assertEquals(AddOffersActivity.class.getName(), intent.getComponent().getClassName());
        return open(AddOffersActivity.class, intent);
    }

    /** Selects a spinner row; a layout pass makes the spinner tell its listener. */
    private static void choose(AddOffersActivity add, Spinner spinner, int position) {
        spinner.setSelection(position);
        View decor = add.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        settle();
    }

    private static String names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // The product spinner's items are ProductModel rows; anything else fails the cast.
            names.add(((com.jalsabex.shops.product.ProductModel) spinner.getItemAtPosition(i)).getProductName());
        }
        return names.toString();
    }

    private static List<View> rows(OffersActivity offers, int tab) {
        ViewPager pager = offers.findViewById(R.id.viewpager_tab);
        // "android:switcher:" plus the pager id and the position is the tag FragmentPagerAdapter
        // gives each page, and both tabs use ActiveFragment.
        ActiveFragment fragment = (ActiveFragment) offers.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        RecyclerView rv = fragment.getView().findViewById(R.id.rv_available);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Laid out 4000 pixels tall so every row has a view holder; rows not laid out would come
        // back null.
        rv.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        settle(); // the rows' timers tick once
        return rows;
    }

    /** Each row as "product percentage status". */
    private static String tab(OffersActivity offers, int tab) {
        List<String> rows = new ArrayList<>();
        for (View row : rows(offers, tab)) {
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_percentage)).getText() + " " + status(row));
        }
        return rows.toString();
    }

    private static int progress(View row) {
        return ((ProgressBar) row.findViewById(R.id.my_progressBar)).getProgress();
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    private JSONObject offer(String id) throws Exception {
        // Scans the offers by po_id and fails the test by name when the id is missing, rather than
        // handing back null.
        for (int i = 0; i < server.db.getJSONArray("offers").length(); i++) {
            JSONObject offer = server.db.getJSONArray("offers").getJSONObject(i);
            if (offer.getString("po_id").equals(id)) return offer;
        }
        throw new AssertionError("no offer " + id);
    }
}
