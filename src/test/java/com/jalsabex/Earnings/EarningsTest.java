/*
 * Drives the earnings and payment-history screens under Robolectric, each reached by tapping its
 * dashboard button and opening the intent that tap starts. Tests seed or edit server.db before
 * opening a screen, so the screen's requests see those records. figures joins the six order counts
 * and the sale into one slash-separated string, always in the same order, so one assertion checks
 * a whole period. period works the date dialog the way a user would, and choose forces a layout
 * pass so that a spinner selection reaches the screen's listener.
 */
package com.jalsabex.Earnings;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.R;
import com.jalsabex.dashboard.MainActivity;
import com.jalsabex.payment.MyPaymentAdapter;
import com.jalsabex.payment.MyPaymentModel;
import com.jalsabex.payment.MyPaymentsActivity;
import com.jalsabex.shops.ShopsModel;
import com.jalsabex.utils.retrofit.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Earnings by shop and period, and the payment history. */
public class EarningsTest extends ServerTest {
    /**
     * Milliseconds in an hour (3,600,000) and a day (86,400,000), used to place orders an hour
     * inside or outside the 7- and 30-day windows.
     */
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    @Test
    public void earningsForAllShopsAndOneOverTwoPeriods() {
        EarningsActivity a = (EarningsActivity) fromDashboard(R.id.btn_earnings, EarningsActivity.class);
        Spinner sp = a.findViewById(R.id.sp_shop);
        // Row 0 of the shop spinner is an "All Shops" entry, so real shops begin at position 1.
        assertEquals("All Shops", ((ShopsModel) sp.getItemAtPosition(0)).getName());
        assertEquals("Today", text(a, R.id.tv_date));
        // The order is pending, delayed, completed, active, cancelled, total orders, then the
        // sale; the screen opens on Today.
        assertEquals("1/0/1/2/0/4/\u20B9 360", figures(a));

        // radio2 is the 7-day period; with a null day the calendar is left alone.
        period(a, R.id.radio2, null);
        assertEquals("Last 7 days", text(a, R.id.tv_date));
        assertEquals("2/2/2/3/1/8/\u20B9 450", figures(a));

        // Changing the shop keeps the period chosen before, so this reads the first shop over the
        // last 7 days.
        choose(a, sp, 1);
        assertEquals("2/2/1/2/1/6/\u20B9 90", figures(a));
        period(a, R.id.radio3, null);
        assertEquals("Last 30 days", text(a, R.id.tv_date));
        assertEquals("2/2/1/2/2/7/\u20B9 90", figures(a));
    }

    @Test
    public void paymentsShowNewestFirst() throws Exception {
        MyPaymentsActivity a = (MyPaymentsActivity) fromDashboard(R.id.btn_payments, MyPaymentsActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.lin_nodata).getVisibility());
        List<String> rows = new ArrayList<>();
        // rows lays the list out tall enough that every payment row is bound before its texts are
        // read.
        for (View row : rows(a.findViewById(R.id.rv_payment))) {
            rows.add(((TextView) row.findViewById(R.id.tv_type)).getText() + " | " + ((TextView) row.findViewById(R.id.tv_amount)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tv_date)).getText());
        }
        JSONArray seeded = server.db.getJSONArray("payments");
        // The expected rows take the seeded records from last to first, and each date goes through
        // shown, which formats it the same way the list does.
        assertEquals("[Advertisement | \u20B9 299 | " + shown(seeded.getJSONObject(2)) + ", Shop registration | \u20B9 499 | "
                + shown(seeded.getJSONObject(1)) + ", Shop registration | \u20B9 499 | " + shown(seeded.getJSONObject(0)) + "]", rows.toString());
    }

    /** Completed orders of shop 3 on either side of each window's edge; the sale tells which were counted. */
    @Test
    public void eachPeriodCountsOnlyItsWindow() throws Exception {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        // The six times sit in pairs on either side of three edges: today's midnight and one
        // minute before it, then 7 days back plus or minus an hour, then 30 days back plus or
        // minus an hour.
        long[] at = {today, today - 60_000, now - 7 * DAY + HOUR, now - 7 * DAY - HOUR, now - 30 * DAY + HOUR, now - 30 * DAY - HOUR};
        JSONArray orders = server.db.getJSONArray("orders");
        for (int i = 0; i < at.length; i++) {
            // 10 << i gives 10, 20, 40, 80, 160 and 320, one distinct power of two per order, so
            // the sale shows exactly which orders fell inside a window.
            JSONObject item = new JSONObject().put("product_id", "1").put("quantity", "1").put("price", String.valueOf(10 << i))
                    .put("offer_price", "0").put("offer_percentage", "0");
            orders.put(new JSONObject().put("order_id", String.valueOf(201 + i)).put("shop_id", "3").put("status", "completed")
                    .put("timestamp", format("yyyy-MM-dd HH:mm:ss", at[i])).put("items", new JSONArray().put(item)));
        }
        EarningsActivity a = (EarningsActivity) fromDashboard(R.id.btn_earnings, EarningsActivity.class);
        // Only the added orders appear once position 3 is picked, so the other counts stay 0.
        choose(a, a.findViewById(R.id.sp_shop), 3);
        assertEquals("0/0/1/0/0/1/\u20B9 9", figures(a));       // 10 less 10% charge
        period(a, R.id.radio3, null);
        // Indexes 0 to 4 fall inside the window: 10 + 20 + 40 + 80 + 160 = 310, less 10% is 279.
        // The order 30 days and an hour back (320) is left out.
        assertEquals("0/0/5/0/0/5/\u20B9 279", figures(a));     // 9 + 18 + 36 + 72 + 144
        period(a, R.id.radio2, null);
        // Midnight, one minute before it, and 7 days less an hour back fall inside: 70 less 10% is
        // 63. The order 80 falls an hour past the edge.
        assertEquals("0/0/3/0/0/3/\u20B9 63", figures(a));      // 9 + 18 + 36
        period(a, R.id.radio1, null);
        assertEquals("Today", text(a, R.id.tv_date));
        assertEquals("0/0/1/0/0/1/\u20B9 9", figures(a));
    }

    @Test
    public void customDateTakesTheDayPickedOnTheCalendar() {
        EarningsActivity a = (EarningsActivity) fromDashboard(R.id.btn_earnings, EarningsActivity.class);
        // no day tapped: the day the calendar opened on is taken (here Robolectric's clock's day)
        CalendarView calendar = period(a, R.id.radio4, null).findViewById(R.id.calendarView);
        assertEquals(format("dd MMM yyyy", calendar.getDate()), text(a, R.id.tv_date));
        // The seeded data has no order on the day the calendar opened on, so every figure is 0.
        assertEquals("0/0/0/0/0/0/\u20B9 0", figures(a));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        period(a, R.id.radio4, day);
        assertEquals(format("dd MMM yyyy", day.getTimeInMillis()), text(a, R.id.tv_date));
        // Three days before today, the seeded data yields one pending, one delayed and one
        // completed order worth 90.
        assertEquals("1/1/1/0/0/2/\u20B9 90", figures(a));
    }

    @Test
    public void noPaymentsShowTheNoDataPanel() throws Exception {
        // The payments array is emptied before the screen loads, so its request comes back with no
        // records.
        server.db.put("payments", new JSONArray());
        MyPaymentsActivity a = (MyPaymentsActivity) fromDashboard(R.id.btn_payments, MyPaymentsActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_nodata).getVisibility());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_payment)).getAdapter().getItemCount());
    }

    @Test
    public void aPaymentDateThatDoesNotParseIsShownAsSent() throws Exception {
        MyPaymentsActivity a = (MyPaymentsActivity) fromDashboard(R.id.btn_payments, MyPaymentsActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_payment);
        // The adapter is built directly with a date in day/month/year form, which the list's
        // pattern does not read; the row then joins the raw date and time with ", ".
        MyPaymentAdapter adapter = new MyPaymentAdapter(a, List.of(new MyPaymentModel("9", "299", "Advertisement", "17/12/2026", "10:15 AM")));
        MyPaymentAdapter.ViewHolder row = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("17/12/2026, 10:15 AM", ((TextView) row.itemView.findViewById(R.id.tv_date)).getText().toString());
    }

    /**
     * Opens the dashboard, taps the button, checks which screen the started intent targets, then
     * opens that screen with the same intent.
     */
    private static android.app.Activity fromDashboard(int button, Class<? extends android.app.Activity> type) {
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(button));
        Intent intent = next(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Opens the period dialog, checks a radio, picks a calendar day if given, and confirms. */
    private static Dialog period(EarningsActivity a, int radio, Calendar day) {
        // Tapping lin_date is what opens the period dialog read on the next line.
        click(a.findViewById(R.id.lin_date));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(radio));
        if (day != null) {
            // a tap on a day reaches the screen's listener through the calendar's delegate
            CalendarView cal = dialog.findViewById(R.id.calendarView);
            // CalendarView keeps its listener in a private delegate, so reflection reaches it and
            // calls it as a tap on the day would. Month is zero-based in both Calendar and the
            // listener.
            CalendarView.OnDateChangeListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(cal, "mDelegate"), "mOnDateChangeListener");
            l.onSelectedDayChange(cal, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        // Confirming is what applies the choice; the figures asserted afterwards come from the
        // request it starts.
        click(dialog.findViewById(R.id.btn_confirm));
        return dialog;
    }

    private static String figures(EarningsActivity a) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.tv_pending, R.id.tv_delayed, R.id.tv_completed, R.id.tv_active, R.id.tv_cancelled, R.id.tv_total_order}) {
            s.append(text(a, id)).append('/');
        }
        return s.append(text(a, R.id.tv_total_sale)).toString();
    }

    /** Selects a spinner row; a layout pass makes the spinner tell its listener. */
    private static void choose(EarningsActivity a, Spinner spinner, int position) {
        spinner.setSelection(position);
        View decor = a.getWindow().getDecorView();
        // Measuring and laying out the whole window at 480 by 800 lets the spinner pass its new
        // selection on.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        settle();
    }

    private static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, which
        // is why the height is 4000 here.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    /** A payment record's time as the list shows it: "dd MMM yyyy, hh:mm a". */
    private static String shown(JSONObject payment) throws Exception {
        // Parses the stored "yyyy-MM-dd HH:mm:ss" text in the default time zone, the same zone
        // format then uses.
        Date t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(payment.getString("timestamp"));
        return format("dd MMM yyyy, hh:mm a", t.getTime());
    }

    private static String format(String pattern, long t) {
        // Locale.US keeps month names and AM/PM in English whatever the machine's locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
    }
}
