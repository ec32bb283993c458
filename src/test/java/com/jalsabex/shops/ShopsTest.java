/*
 * Drives shop registration, its location map, payment and the My shops list, then checks the shop
 * and payment rows the server writes in server.db. Results that come back to the registration
 * screen (picked image, crop, map point) are fed back by hand with receiveResult, using the
 * intents the screen started. Form checks are walked through one refusal at a time, in the order
 * the screen makes them. Billing.paid decides the outcome of a payment, and it and
 * MyShopsActivity.refreshStatus are statics reset after every test.
 */
package com.jalsabex.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalsabex.R;
import com.jalsabex.dashboard.MainActivity;
import com.jalsabex.map.MapsActivity;
import com.jalsabex.shops.product.MyProductsActivity;
import com.jalsabex.utils.retrofit.ServerTest;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import billing.Billing;

// native graphics: the cropped image really decodes, as ImageView.setImageURI needs
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopsTest extends ServerTest {

    @After
    public void resetStatics() {
        Billing.paid = false;
        MyShopsActivity.refreshStatus = false;
    }

    @Test
    public void registerShopWithImageAndMapThenFindAndEditItInMyShops() throws Exception {
        ActivityController<MyShopsActivity> shops = myShops();
        MyShopsActivity list = shops.get();
        Spinner sp_shop = list.findViewById(R.id.sp_shop);
        // Three shops are listed before registration, and the same spinner shows four after the
        // reload.
        assertEquals(3, sp_shop.getCount());
        click(list.findViewById(R.id.btn_add_shop));
        ShopRegistrationActivity reg = open(ShopRegistrationActivity.class, next(list));

        pickImage(reg);
        fill(reg, R.id.ed_shopName, "Spice Corner");
        // Category row 1 is stored as categories ["2"], and working-day rows 0 and 2 as ["1","3"].
        click(row(reg, R.id.rv_category, 1));
        fill(reg, R.id.ed_description, "Spices and masalas");
        fill(reg, R.id.ed_phone, "9847000099");
        click(row(reg, R.id.rv_working_days, 0));
        click(row(reg, R.id.rv_working_days, 2));
        pickTime(reg, R.id.lin_from_time, 9, 30);
        pickTime(reg, R.id.lin_to_time, 21, 0);
        select(reg, R.id.sp_location, 1);
        select(reg, R.id.sp_town, 2);
        fill(reg, R.id.ed_address, "4 Seaport Road, Kakkanad");
        // Scale rows 0 and 2 get rates. Row 1 is left untouched and is sent with an empty rate.
        charge(reg, 0).setText("40");
        charge(reg, 2).setText("0");

        click(reg.findViewById(R.id.lin_map));
        // Robolectric does not run the started map screen. It is built from the recorded intent,
        // and its result is then handed back to the registration screen.
        IntentForResult toMap = shadowOf(reg).getNextStartedActivityForResult();
        MapsActivity maps = open(MapsActivity.class, toMap.intent);
        map(maps).click(new LatLng(10.0200, 76.3400));
        click(maps.findViewById(R.id.btn_done));
        shadowOf(reg).receiveResult(toMap.intent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        // The returned point puts a marker on the registration screen's own map.
        assertEquals("10.02,76.34", at(map(reg).getMarkers().get(0).getPosition()));

        click(reg.findViewById(R.id.btn_proceed));
        Intent pay = next(reg);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The new shop gets id "5", and that id is passed on to payment.
        assertEquals("5", pay.getStringExtra("shop_id"));
        JSONObject shop = shop("5");
        assertEquals("Spice Corner 9847000099 1 2 [\"2\"] [\"1\",\"3\"] 09:30:00 21:00:00 10.02 76.34 0 uploads/",
                get(shop, "name", "phone", "franchise_id", "town_id", "categories", "working_days", "open_time",
                        "close_time", "latitude", "longitude", "reg_status", "image").replaceAll("/\\S+$", "/"));
        assertEquals("[{\"ds_id\":\"1\",\"rate\":\"40\"},{\"ds_id\":\"2\",\"rate\":\"\"},{\"ds_id\":\"3\",\"rate\":\"0\"}]",
                get(shop, "scales"));

        // back on My shops, the list is reloaded with the new shop
        shops.pause().resume();
        settle();
        assertEquals(4, sp_shop.getCount());
        // Position 3 is the new shop, and the products screen gets its shop and franchise ids.
        sp_shop.setSelection(3);
        click(list.findViewById(R.id.btn_products));
        Intent products = next(list);
        assertEquals(MyProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("5 1", products.getStringExtra("shop_id") + " " + products.getStringExtra("franchise_id"));

        click(list.findViewById(R.id.btn_edit_shop));
        reg = open(ShopRegistrationActivity.class, next(list));
        assertEquals("Spice Corner", text(reg, R.id.ed_shopName));
        assertEquals("09:30 AM", text(reg, R.id.tv_from_time));
        fill(reg, R.id.ed_shopName, "Spice Corner Kakkanad");
        click(reg.findViewById(R.id.btn_proceed));
        // shop still refers to the row fetched before the edit, so this expects the edit to update
        // that same row. The town and close time are kept from the first save.
        assertEquals("Spice Corner Kakkanad 2 21:00:00", get(shop, "name", "town_id", "close_time"));
        // An unpaid shop's edit goes on to payment, while a paid one's closes the screen, as the
        // time test shows.
        assertEquals(PaymentActivity.class.getName(), next(reg).getComponent().getClassName());
    }

    @Test
    public void mapRefusesPointsOutsideTheChosenTown() {
        ShopRegistrationActivity reg = open(ShopRegistrationActivity.class, null);
        click(reg.findViewById(R.id.lin_map));
        // The map cannot open before a location and a town are chosen, so no activity is started.
        assertEquals("Please choose location and town from dropdown list ", toast());
        assertNull(shadowOf(reg).getNextStartedActivityForResult());

        select(reg, R.id.sp_location, 1);
        select(reg, R.id.sp_town, 2);
        click(reg.findViewById(R.id.lin_map));
        MapsActivity maps = open(MapsActivity.class, shadowOf(reg).getNextStartedActivityForResult().intent);
        GoogleMap map = map(maps);
        // The map's camera starts at the centre of the chosen town.
        assertEquals("10.0159,76.3419", at(map.getCameraPosition().target));
        // about 4.4 km north of Kakkanad (radius 4 km); Edappally's 5 km would take it
        map.click(new LatLng(10.0559, 76.3419));
        assertTrue(toast().startsWith("This place is outside the town"));
        // A point outside the town is refused and places no marker, so Done then has no point and
        // the screen stays open.
        assertTrue(map.getMarkers().isEmpty());
        click(maps.findViewById(R.id.btn_done));
        assertEquals("Please tap the map where the shop is", toast());
        assertFalse(maps.isFinishing());
    }

    @Test
    public void paymentAnswersUnpaidAndShopStaysUnpaidUntilBillingPays() throws Exception {
        ShopRegistrationActivity reg = editFromMyShops(2);
        // Position 2 is shop 3, which is unpaid, and its edit screen shows a payment button.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.btn_payment).getVisibility());
        click(reg.findViewById(R.id.btn_payment));
        PaymentActivity pay = open(PaymentActivity.class, next(reg));
        RadioGroup packages = pay.findViewById(R.id.rg_packages);
        assertEquals("Basic  ₹ 499", ((RadioButton) packages.getChildAt(0)).getText().toString());
        JSONObject shop = shop("3");
        // The count before paying, so a new payment row can be found at this index.
        int payments = server.db.getJSONArray("payments").length();

        click(pay.findViewById(R.id.btn_pay));
        assertEquals("Please choose a package", toast());
        // The second package is chosen, the one whose amount is 999.
        packages.getChildAt(1).performClick();
        click(pay.findViewById(R.id.btn_pay));
        assertEquals("The payment did not go through; the shop stays unpaid", toast());
        assertEquals("0", shop.getString("reg_status"));
        // A payment that did not go through adds no payment row and leaves reg_status at 0.
        assertEquals(payments, server.db.getJSONArray("payments").length());

        // With Billing.paid set, the same click succeeds, marks the shop registered, stores the
        // payment and asks My shops to reload.
        Billing.paid = true;
        click(pay.findViewById(R.id.btn_pay));
        assertEquals("Payment done, the shop is registered", toast());
        assertEquals("1", shop.getString("reg_status"));
        assertEquals("999", server.db.getJSONArray("payments").getJSONObject(payments).getString("amount"));
        assertTrue(pay.isFinishing());
        assertTrue(MyShopsActivity.refreshStatus);
    }

    @Test
    public void formChecksInOrderAndServerRefusalShown() throws Exception {
        ShopRegistrationActivity reg = open(ShopRegistrationActivity.class, null);
        // A field of 0 means the refusal is a toast and not an error on an EditText. Each step
        // fixes only the field just refused, so the next message shows the checks' order.
        proceed(reg, "Please upload shop image", 0);
        pickImage(reg);
        proceed(reg, "Enter shop name", R.id.ed_shopName);
        fill(reg, R.id.ed_shopName, "   ");
        // A name of only spaces gets a different message than an empty one.
        proceed(reg, "Enter valid shop name", R.id.ed_shopName);
        fill(reg, R.id.ed_shopName, "Spice Corner");
        proceed(reg, "Please choose shop category", 0);
        click(row(reg, R.id.rv_category, 0));
        proceed(reg, "Enter description", R.id.ed_description);
        fill(reg, R.id.ed_description, "ab");
        proceed(reg, "Enter description of at least 3 characters length", R.id.ed_description);
        fill(reg, R.id.ed_description, "Spices");
        proceed(reg, "Enter phone number", R.id.ed_phone);
        fill(reg, R.id.ed_phone, "984700");
        proceed(reg, "Please enter a valid mobile number of 10 digits", R.id.ed_phone);
        fill(reg, R.id.ed_phone, "9847000099");
        proceed(reg, "Please select working days", 0);
        click(row(reg, R.id.rv_working_days, 0));
        proceed(reg, "Please choose location", 0);
        select(reg, R.id.sp_location, 2);
        proceed(reg, "Please choose town", 0);
        select(reg, R.id.sp_town, 1);
        proceed(reg, "Enter address", R.id.ed_address);
        fill(reg, R.id.ed_address, "ab");
        proceed(reg, "Enter address of at least 3 characters length", R.id.ed_address);
        fill(reg, R.id.ed_address, "1 Main Road, Ollur");
        proceed(reg, "Please select shop location from the map", 0);
        // The shop count is unchanged, so nothing was sent while a local check failed.
        assertEquals(4, server.db.getJSONArray("shops").length());

        // no times picked: the server refuses and the screen shows its message
        click(reg.findViewById(R.id.lin_map));
        // The map result is delivered directly, with the point as string extras, without opening
        // the map screen.
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("shopLatitude", "10.4720").putExtra("shopLongitude", "76.2380"));
        // The server's refusal text is shown as the toast, and no shop row is added.
        proceed(reg, "Missing open_time", 0);
        assertEquals(4, server.db.getJSONArray("shops").length());
    }

    @Test
    public void timesSentAsHoursMinutesSeconds() throws Exception {
        // Position 0 is shop 1, a paid shop.
        ShopRegistrationActivity reg = editFromMyShops(0);
        assertEquals("08:00 AM 09:00 PM", text(reg, R.id.tv_from_time) + " " + text(reg, R.id.tv_to_time));
        // Hour 0 is sent as "00", and 12:30 as "12:30:00", which shows the 24-hour form on the
        // wire.
        pickTime(reg, R.id.lin_from_time, 0, 5);
        pickTime(reg, R.id.lin_to_time, 12, 30);
        click(reg.findViewById(R.id.btn_proceed));
        JSONObject shop = shop("1");
        assertEquals("00:05:00 12:30:00", get(shop, "open_time", "close_time"));
        // a paid shop's edit just closes the screen
        assertTrue(reg.isFinishing());
        // No activity was started after the save.
        assertNull(next(reg));
    }

    @Test
    public void deliveryChargeAboveItsScaleIsCleared() {
        ShopRegistrationActivity reg = open(ShopRegistrationActivity.class, null);
        EditText first = charge(reg, 0), second = charge(reg, 1);
        first.setText("500");
        second.setText("1200");
        // A rate of 1200 on the second scale is refused with this toast and cleared, while the
        // first keeps its 500.
        assertEquals("Value should be less than 1000", toast());
        assertEquals("500|", first.getText() + "|" + second.getText());
        // The list keeps one entry per scale, and the cleared second one holds no rate.
        assertEquals("[1d500, 2d, 3d]", reg.delivery_chargeList.toString());

        // the first row's holder, rebound to the third scale, writes the third entry alone
        RecyclerView rv = reg.findViewById(R.id.rv_delivery_scale);
        // Rebinds the first row's holder to position 2. Typing into that same EditText must then
        // write entry 3 alone and leave entry 1 at 500, so the row's listener has to follow the
        // holder's current position.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 2);
        first.setText("70");
        assertEquals("[1d500, 2d, 3d70]", reg.delivery_chargeList.toString());
    }

    private ActivityController<MyShopsActivity> myShops() {
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.btn_shops));
        // Built from the intent that the dashboard's Shops button started, then settled so the
        // shop list has loaded.
        ActivityController<MyShopsActivity> shops = Robolectric.buildActivity(MyShopsActivity.class, next(main)).setup();
        settle();
        return shops;
    }

    private ShopRegistrationActivity editFromMyShops(int position) {
        MyShopsActivity shops = myShops().get();
        ((Spinner) shops.findViewById(R.id.sp_shop)).setSelection(position);
        click(shops.findViewById(R.id.btn_edit_shop));
        return open(ShopRegistrationActivity.class, next(shops));
    }

    /** Picks a real image file, then lets the cropper stand-in crop it, as the screen asks. */
    private static void pickImage(ShopRegistrationActivity reg) throws Exception {
        // The camera permission is granted first so the add-image click goes on to start the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File file = new File(reg.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 400 by 300 PNG is written, so the crop result decodes.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(reg.findViewById(R.id.lin_add_image));
        // The first intent started for a result is the picker, and it is answered with the file's
        // URI.
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(reg).getNextStartedActivityForResult().intent;
        // After the picked result, the screen starts the crop activity. Only create() is run, and
        // its result code and intent are handed back.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(reg).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Proceeds and checks the refusal: a message, or the error on the field given. */
    private static void proceed(ShopRegistrationActivity reg, String expected, int field) {
        // Clears the toasts shown earlier, so the check reads this click's message.
        ShadowToast.reset();
        click(reg.findViewById(R.id.btn_proceed));
        // String.valueOf turns a missing error into "null", which makes a field without an error
        // fail the comparison.
        assertEquals(expected, field == 0 ? toast() : String.valueOf(((EditText) reg.findViewById(field)).getError()));
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        ((EditText) activity.findViewById(id)).setError(null);
    }

    private JSONObject shop(String id) throws Exception {
        // Unbounded like the customer row lookup: a missing id ends in a JSONException past the
        // array's end. The row itself is returned, so later reads see the server's changes.
        for (int i = 0; ; i++) {
            if (server.db.getJSONArray("shops").getJSONObject(i).getString("shop_id").equals(id)) {
                return server.db.getJSONArray("shops").getJSONObject(i);
            }
        }
    }

    private static String get(JSONObject row, String... keys) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            // row.get returns JSON arrays as they are stored, which print as ["1","3"], and a
            // missing key throws JSONException.
            out.append(out.length() > 0 ? " " : "").append(row.get(key));
        }
        return out.toString();
    }

    private static void pickTime(Activity activity, int id, int hour, int minute) {
        click(activity.findViewById(id));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker's time and then presses its OK button, so the screen's time listener
        // gets the chosen hour and minute.
        dialog.updateTime(hour, minute);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Selects a spinner row; its listener hears of it on the next layout pass, which settle runs. */
    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        settle();
    }

    private static View row(Activity activity, int id, int position) {
        // The row must already be laid out, since the holder is looked up among the ones bound to
        // that position.
        return ((RecyclerView) activity.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditText charge(Activity activity, int scale) {
        // The rate field inside the delivery-scale row at the given position.
        return row(activity, R.id.rv_delivery_scale, scale).findViewById(R.id.ed_amount);
    }

    private static String at(LatLng point) {
        // Double's toString, so 10.0200 prints as 10.02.
        return point.latitude + "," + point.longitude;
    }

    private static GoogleMap map(AppCompatActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }
}
