/*
 * Checks the dashboard's routing and what happens when there is no connection. One test taps each
 * dashboard button and compares the class each started intent names against SCREENS, which is in
 * the same order. The other sets the active network to null, which makes checkConnection return
 * false. Then it opens each screen to see it start NoNetworkActivity and finish, and works that
 * screen's Retry and Back buttons.
 */
package com.jalsabex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.jalsabex.Earnings.EarningsActivity;
import com.jalsabex.NoNetworkActivity;
import com.jalsabex.R;
import com.jalsabex.offers.OffersActivity;
import com.jalsabex.orders.ShopOrdersActivity;
import com.jalsabex.payment.MyPaymentsActivity;
import com.jalsabex.shops.MyShopsActivity;
import com.jalsabex.utils.retrofit.ServerTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DashboardTest extends ServerTest {
    /**
     * SCREENS is indexed in step with the buttons array in dashboardOpensEachScreen, so the two
     * must keep the same order.
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(ShopOrdersActivity.class,
            OffersActivity.class, EarningsActivity.class, MyPaymentsActivity.class, MyShopsActivity.class);

    @Test
    public void dashboardOpensEachScreen() {
        MainActivity main = open(MainActivity.class, null);
        int[] buttons = {R.id.btn_orders, R.id.btn_offers, R.id.btn_earnings, R.id.btn_payments, R.id.btn_shops};
        for (int i = 0; i < buttons.length; i++) {
            click(main.findViewById(buttons[i]));
            // Only the intent's target is checked; the screen itself is never opened here.
            assertEquals(SCREENS.get(i).getName(), next(main).getComponent().getClassName());
        }
    }

    @Test
    public void offlineScreensHandOverToNoNetworkWhoseRetryGoesHome() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info, checkConnection sees null and reports no connection to
        // every screen opened afterwards.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen, null);
            assertEquals(NoNetworkActivity.class.getName(), next(activity).getComponent().getClassName());
            // Each screen finishes itself after handing over, so going back does not land on it
            // offline.
            assertTrue(activity.isFinishing());
        }

        NoNetworkActivity noNetwork = open(NoNetworkActivity.class, null);
        click(button(noNetwork, "Retry"));
        // Retry starts the dashboard and closes the no-network screen.
        assertEquals(MainActivity.class.getName(), next(noNetwork).getComponent().getClassName());
        assertTrue(noNetwork.isFinishing());

        noNetwork = open(NoNetworkActivity.class, null);
        click(button(noNetwork, "Back"));
        assertTrue(noNetwork.isFinishing());
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case.
        // get(0) takes the first match and throws if there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
