package com.jalsabex.utils.retrofit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/**
 * Base of the tests: starts the stub shop server on a free port for each test, points the app at
 * it, and idles the main looper until the replies have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        RetrofitClient.baseUrl = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until no request is in flight and nothing is due on it. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        do {
            looper.idle();
            if (RetrofitClient.client == null || RetrofitClient.client.dispatcher().runningCallsCount()
                    + RetrofitClient.client.dispatcher().queuedCallsCount() == 0 && looper.isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("replies did not arrive");
    }

    protected static <A extends Activity> A open(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last (the "Yes" of a confirmation). */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
