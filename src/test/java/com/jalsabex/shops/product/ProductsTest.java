/*
 * Robolectric tests that drive the shop's product screens (the product list, the create/edit form
 * and the catalogue add screen) against the stub server that ServerTest starts for each test. Each
 * test reaches a screen by clicking through and opening the intent that the previous activity
 * started. It then reads back rows, spinner labels, field errors and toasts, and checks the
 * server's own tables through inShop and product. The layout and rows helpers force measure and
 * layout passes so spinners notify their listeners and the RecyclerView binds every row. Each step
 * ends in settle, so replies arrive before anything is asserted.
 */
package com.jalsabex.shops.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.R;
import com.jalsabex.dashboard.MainActivity;
import com.jalsabex.shops.MyShopsActivity;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.retrofit.RetrofitClient;
import com.jalsabex.utils.retrofit.ServerTest;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductsTest extends ServerTest {
    /**
     * Exact toast text the edit form shows when a locked field or a stored image of an added
     * product is touched; compared by equality, so any change of wording fails the tests.
     */
    static final String LOCKED = "You can't make any changes to this field because this product is created by someone";

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the token under "auth"; the edit test later asserts RetrofitClient.token equals
        // this value.
        new BaseClass().setSharedPreferance(app, "auth", "seller-token");
        // Camera permission is granted up front, so add-image clicks in these tests are expected
        // to start an activity rather than stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A static field keeps its value between tests in one JVM, so it is reset before each one.
        MyProductsActivity.refreshStatus = false;
        // as on a device, a spinner tells its listener at layout, not inside setSelection (the listeners would recurse)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersBack() {
        // Clears the property so the real-selection behaviour does not carry over to tests that
        // run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aShopsProductsAreListedSearchedBlockedAndUnblocked() throws Exception {
        MyProductsActivity products = openProducts().get();
        // Shop 1's seeded rows in server order; a trailing "out" means the out-of-stock mark is
        // visible, and "Blocked By Admin" differs from a shop-side "Blocked".
        assertEquals("[Tomato ₹ 40 1 kg Active, Onion ₹ 30 1 kg Active, Spinach ₹ 22 250 g Blocked, "
                + "Carrot ₹ 50 1 kg Blocked By Admin, Herb Mix ₹ 60 200 g Active out]", list(products));
        EditText search = products.findViewById(R.id.ed_search);
        // Matching ignores case: "ON" is not literally in "Onion", yet that row is kept while the
        // other four names do not contain "on" at all.
        search.setText("ON");
        assertEquals("[Onion ₹ 30 1 kg Active]", list(products));
        search.setText("xyz");
        assertEquals(View.VISIBLE, products.findViewById(R.id.lin_no_product_search).getVisibility());
        // The search is cleared so row positions below refer to the full list again.
        search.setText("");

        // Row 0 is Tomato; confirm presses Yes on the confirmation dialog before the request is
        // sent.
        click(rows(products).get(0).findViewById(R.id.tv_block));
        confirm();
        assertEquals("Product blocked successfully", toast());
        // Row 2 is the shop-blocked Spinach, the row that shows an unblock button.
        click(rows(products).get(2).findViewById(R.id.btn_unblock));
        confirm();
        assertEquals("Product unblocked successfully", toast());
        // inShop gives "price|status|stock": Tomato's status drops to 0 after blocking, and
        // Spinach's rises to 1 after unblocking.
        assertEquals("40|0|in", inShop("1"));
        assertEquals("22|1|in", inShop("3"));
    }

    @Test
    public void aCreatedProductShowsInTheListAndCanBeEdited() throws Exception {
        // The controller is kept so the list can be paused and resumed after the new product
        // exists.
        ActivityController<MyProductsActivity> controller = openProducts();
        MyProductsActivity products = controller.get();
        click(products.findViewById(R.id.btn_create_product));
        CreateProductActivity create = open(CreateProductActivity.class, next(products));
        // Lays out the form so the spinners are filled and their listeners fire before positions
        // are chosen.
        layout(create);
        type(create, R.id.ed_ProductName, "Basil");
        // Position 0 of each spinner is a prompt, so 1, 2 and 2 pick Vegetables, Leafy greens and
        // g.
        choose(create, R.id.sp_category, 1);
        choose(create, R.id.sp_subcategory, 2);
        type(create, R.id.ed_unit, "100");
        choose(create, R.id.sp_unit, 2);
        type(create, R.id.ed_price, "15");
        click(create.findViewById(R.id.rb_5));
        click(create.findViewById(R.id.rb_outStock));
        addImage(create);
        click(create.findViewById(R.id.btn_proceed));
        assertEquals("Product created successfully", toast());
        assertTrue(create.isFinishing());
        // The server had 12 products (see the form-check test), so the new one gets id 13.
        JSONObject basil = product("13");
        // ProductUnit joins quantity and unit label ("100 g"), unit is the spinner position 2, gst
        // comes from rb_5, and added_shop is the shop from the intent.
        assertEquals("Basil|100 g|2|100|1|2|5|1", fields(basil, "ProductName", "ProductUnit", "unit", "unit_quantity", "CategoryID",
                "subcategory_id", "gst", "added_shop"));
        // The stored image name is kept to prove later that the edit replaced it.
        String image = basil.getJSONArray("images").getJSONObject(0).getString("image");
        assertEquals("15|1|out", inShop("13"));

        // The list shows Basil only after this pause and resume, and settle lets the reload reach
        // the server first.
        controller.pause().resume();
        settle();
        assertTrue(list(products).endsWith("Basil ₹ 15 100 g Active out]"));
        // Basil is the sixth row, index 5, after the five seeded ones.
        click(rows(products).get(5).findViewById(R.id.tv_edit));
        CreateProductActivity edit = open(CreateProductActivity.class, next(products));
        layout(edit);
        assertEquals("Edit Product Basil 100 15", text(edit, R.id.tv_toolbar_title) + " " + text(edit, R.id.ed_ProductName) + " "
                + text(edit, R.id.ed_unit) + " " + text(edit, R.id.ed_price));
        // category Vegetables, subcategory Leafy greens, unit g, GST 5%, out of stock
        assertEquals("1 2 2", selected(edit, R.id.sp_category) + " " + selected(edit, R.id.sp_subcategory) + " " + selected(edit, R.id.sp_unit));
        // The radio buttons must come back checked from the server's GST and stock values, not
        // from defaults.
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_5)).isChecked() && ((RadioButton) edit.findViewById(R.id.rb_outStock)).isChecked());
        List<View> stored = rows(edit.findViewById(R.id.rv_added_image));
        assertEquals(1, stored.size());
        assertEquals("seller-token", RetrofitClient.token);

        // The only stored image is deleted and a new one is added, so the update must send a
        // replacement.
        click(stored.get(0).findViewById(R.id.iv_delete));
        addImage(edit);
        type(edit, R.id.ed_price, "18");
        click(edit.findViewById(R.id.btn_proceed));
        assertEquals("Product updated successfully", toast());
        assertEquals("18|1|out", inShop("13"));
        // The images are read again from the same server object fetched before the edit.
        JSONArray images = basil.getJSONArray("images");
        assertTrue(images.length() == 1 && !images.getJSONObject(0).getString("image").equals(image));
    }

    @Test
    public void aCatalogueProductIsAddedAndShowsInTheShop() throws Exception {
        ActivityController<MyProductsActivity> controller = openProducts();
        click(controller.get().findViewById(R.id.btn_add_product));
        AddProductActivity add = open(AddProductActivity.class, next(controller.get()));
        layout(add);
        // The category spinner starts with its prompt, so Vegetables sits at position 1.
        assertEquals("[Choose category, Vegetables, Bakery, Medicines]", labels(add, R.id.sp_category));
        choose(add, R.id.sp_category, 1);
        // The product spinner has no prompt; it lists catalogue products of the chosen category
        // that shop 1 does not have yet.
        assertEquals("[Potato, Cabbage]", labels(add, R.id.sp_product));
        EditText price = add.findViewById(R.id.ed_price);
        // The price is prefilled from the first listed product, Potato.
        assertEquals("35", price.getText().toString());
        // A price of one space counts as empty: the error sits on the field and Potato (id 5)
        // stays out of shop 1.
        price.setText(" ");
        click(add.findViewById(R.id.btn_add));
        assertEquals("Please enter the price", String.valueOf(price.getError()));
        assertNull(inShop("5"));

        price.setText("38");
        click(add.findViewById(R.id.btn_add));
        assertEquals("Product added to the shop", toast());
        assertEquals("38|1|in", inShop("5"));
        // Another layout pass lets the product spinner refresh: Potato is gone, so Cabbage's
        // price, 25, is filled in.
        layout(add);
        assertEquals("[Cabbage]", labels(add, R.id.sp_product));
        assertEquals("25", price.getText().toString());

        controller.pause().resume();
        settle();
        // After a reload the added catalogue product is listed last with the price typed here.
        assertTrue(list(controller.get()).endsWith("Potato ₹ 38 1 kg Active]"));
    }

    @Test
    public void theFormChecksItsFieldsInOrder() throws Exception {
        // Opened straight from an intent, without the list, with the extras the create button
        // would pass.
        CreateProductActivity create = open(CreateProductActivity.class, new Intent()
                .putExtra("action", "create").putExtra("shop_id", "1").putExtra("franchise_id", "1"));
        layout(create);
        EditText name = create.findViewById(R.id.ed_ProductName), description = create.findViewById(R.id.ed_description),
                unit = create.findViewById(R.id.ed_unit), price = create.findViewById(R.id.ed_price);
        // A name of spaces only is rejected, so the name is trimmed before checking.
        name.setText("  ");
        assertEquals("Enter valid product name", proceed(create, name));
        name.setText("Basil");
        // Each step fixes only the field that failed; the next press shows the following check:
        // name, category, subcategory, description, unit, unit spinner, price, image.
        assertEquals("Please choose a category", proceed(create, null));
        choose(create, R.id.sp_category, 1);
        assertEquals("Please choose a subcategory", proceed(create, null));
        // back to a category chosen before: its subcategories are still there
        choose(create, R.id.sp_category, 2);
        choose(create, R.id.sp_category, 1);
        assertEquals("[Choose subcategory, Fresh vegetables, Leafy greens]", labels(create, R.id.sp_subcategory));
        choose(create, R.id.sp_subcategory, 2);
        // Description is optional: empty passes (step below), but two characters fail the
        // three-character minimum.
        description.setText("ab");
        assertEquals("Enter product description of at least 3 characters length", proceed(create, description));
        description.setText("");
        assertEquals("Enter product unit", proceed(create, unit));
        unit.setText("100");
        assertEquals("Please choose unit", proceed(create, null));
        choose(create, R.id.sp_unit, 2);
        assertEquals("Enter product price", proceed(create, price));
        // Typing 0 is refused at once with a toast and the field is emptied, without pressing
        // Proceed.
        price.setText("0");
        assertEquals("Price should not be 0", toast());
        assertEquals("", price.getText().toString());
        price.setText("15");
        assertEquals("Please upload an image", proceed(create, null));
        // No attempt reached the server: the products table still holds its 12 seeded rows.
        assertEquals(12, server.db.getJSONArray("products").length());
    }

    @Test
    public void atLeastOneAndAtMostFiveImages() throws Exception {
        // Row 4 is Herb Mix, a created product (id 7) with two stored images.
        CreateProductActivity edit = openEdit(4, "created");
        // Always row 0, because each delete shifts the remaining image up.
        for (int i = 0; i < 2; i++) click(rows(edit.findViewById(R.id.rv_added_image)).get(0).findViewById(R.id.iv_delete));
        click(edit.findViewById(R.id.btn_proceed));
        assertEquals("Please upload an image", toast());
        // Refusing before any request leaves both stored images on the server.
        assertEquals(2, product("7").getJSONArray("images").length());
        // the two deleted stored images free their places: five new ones fit, a sixth does not
        for (int i = 0; i < 5; i++) addImage(edit);
        click(edit.findViewById(R.id.lin_add_image));
        // The sixth add is refused and no picker is started.
        assertEquals("Limit exceeded,You can only add up to 5 images", toast());
        assertNull(next(edit));
    }

    @Test
    public void anAddedProductKeepsOnlyPriceStockAndImagesEditable() throws Exception {
        // Row 0 is Tomato, a product the shop added from the catalogue, so its shared fields are
        // locked.
        CreateProductActivity edit = openEdit(0, "added");
        assertFalse(edit.findViewById(R.id.ed_ProductName).isEnabled());
        assertFalse(edit.findViewById(R.id.sp_category).isEnabled());
        assertFalse(edit.findViewById(R.id.rb_5).isEnabled());
        // Touching the locked name area explains the lock with a toast rather than editing.
        click(edit.findViewById(R.id.lin_name));
        assertEquals(LOCKED, toast());
        click(edit.findViewById(R.id.lin_add_image));
        // Add-image starts nothing for an added product.
        assertNull(next(edit));
        RecyclerView stored = edit.findViewById(R.id.rv_added_image);
        click(rows(stored).get(0).findViewById(R.id.iv_delete));
        assertEquals(LOCKED, toast());
        // The refused delete leaves the stored image in the adapter.
        assertEquals(1, stored.getAdapter().getItemCount());

        type(edit, R.id.ed_price, "45");
        click(edit.findViewById(R.id.rb_outStock));
        click(edit.findViewById(R.id.btn_proceed));
        assertEquals("Product updated successfully", toast());
        // Only price and stock changed in shop 1's row; status stays 1.
        assertEquals("45|1|out", inShop("1"));
    }

    @Test
    public void anAdminBlockedProductIsRefused() throws Exception {
        MyProductsActivity products = openProducts().get();
        // Row 3 is Carrot, blocked by the admin.
        View carrot = rows(products).get(3);
        assertFalse(carrot.findViewById(R.id.tv_edit).isEnabled());
        assertFalse(carrot.findViewById(R.id.tv_block).isEnabled());
        click(carrot.findViewById(R.id.tv_block_admin));
        // Tapping the admin-block label shows a SweetAlertDialog instead of starting an action.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // searched alone, Carrot's row reuses the shop-blocked Spinach row's holder: no unblock there
        EditText search = products.findViewById(R.id.ed_search);
        search.setText("spinach");
        assertEquals(View.VISIBLE, rows(products).get(0).findViewById(R.id.btn_unblock).getVisibility());
        search.setText("carrot");
        assertEquals(View.INVISIBLE, rows(products).get(0).findViewById(R.id.btn_unblock).getVisibility());
        search.setText("");

        // the admin blocks Onion while the list shows it active
        product("2").put("ProductStatus", "Blocked");
        click(rows(products).get(1).findViewById(R.id.tv_block));
        confirm();
        assertEquals("This product is blocked by the admin, please contact customer support", toast());
        // After the refusal, Onion's shop row keeps price, status and stock unchanged.
        assertEquals("30|1|in", inShop("2"));
    }

    @Test
    public void aFailedCategoryLoadLeavesProceedAndAddImageAnswering() {
        RetrofitClient.baseUrl += "down/"; // every request gets the server's 404
        // Opened without a layout pass, and the category load fails, so no category can be chosen.
        CreateProductActivity create = open(CreateProductActivity.class, new Intent()
                .putExtra("action", "create").putExtra("shop_id", "1").putExtra("franchise_id", "1"));
        type(create, R.id.ed_ProductName, "Basil");
        assertEquals("Please choose a category", proceed(create, null));

        CreateProductActivity edit = open(CreateProductActivity.class, new Intent().putExtra("action", "edit").putExtra("shop_id", "1")
                .putExtra("franchise_id", "1").putExtra("product_type", "created").putExtra("product_id", "1"));
        click(edit.findViewById(R.id.lin_add_image));
        // The edit form still starts the picker even though its product load failed.
        assertNotNull(next(edit));
    }

    /** Dashboard, My shops (its first shop selected), Products. */
    private static ActivityController<MyProductsActivity> openProducts() {
        // The dashboard needs no extras, so a null intent is passed.
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.btn_shops));
        MyShopsActivity shops = open(MyShopsActivity.class, next(main));
        click(shops.findViewById(R.id.btn_products));
        // Built directly rather than through open, so the caller gets the controller it needs to
        // pause and resume.
        ActivityController<MyProductsActivity> controller = Robolectric.buildActivity(MyProductsActivity.class, next(shops)).setup();
        settle();
        return controller;
    }

    /** Edit on the first shop's product at that row. */
    private static CreateProductActivity openEdit(int row, String type) {
        MyProductsActivity products = openProducts().get();
        click(rows(products).get(row).findViewById(R.id.tv_edit));
        Intent intent = next(products);
        // Checks the row's kind, so a seed change that moves rows fails here and not in a later
        // step.
        assertEquals(type, intent.getStringExtra("product_type"));
        CreateProductActivity edit = open(CreateProductActivity.class, intent);
        layout(edit);
        return edit;
    }

    /** Presses Proceed; the given field's error, else the toast. */
    private static String proceed(CreateProductActivity create, EditText field) {
        click(create.findViewById(R.id.btn_proceed));
        // With no field the latest toast is returned; String.valueOf turns a missing error into
        // "null", so the comparison fails instead of throwing.
        return field == null ? toast() : String.valueOf(field.getError());
    }

    /** A real image file through the cropper replacement: the pick's answer, then the crop screen's. */
    private static void addImage(CreateProductActivity activity) throws Exception {
        // Writes a real 120 by 90 PNG into the activity's cache directory, so the cropper has a
        // file to decode.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(activity.findViewById(R.id.lin_add_image));
        ShadowActivity shadow = shadowOf(activity);
        // The first started activity is the picker; it is answered with the file's URI.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Accepting the pick starts the crop screen, whose intent is taken next from the same
        // queue.
        Intent crop = shadow.getNextStartedActivity();
        // CropImageActivity is really created, and the result it sets is what the form receives.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).create().get());
        shadow.receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
    }

    /** Layout passes, which make spinners tell their listeners (a listener may select in another spinner). */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Three passes, because a listener may select in another spinner, and that selection is
        // only reported on the following pass (category, then subcategory).
        for (int i = 0; i < 3; i++) {
            // The window is made 480 by 4000 so every view in the form is measured and laid out.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 4000);
            settle();
        }
    }

    private static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        layout(activity);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItemPosition();
    }

    private static String labels(Activity activity, int spinner) {
        Spinner s = activity.findViewById(spinner);
        List<String> labels = new ArrayList<>();
        // getView with no view to reuse builds a fresh label view for each position, including the
        // prompt.
        for (int i = 0; i < s.getCount(); i++) labels.add(text(s.getAdapter().getView(i, null, s), R.id.num_offers_txt));
        return labels.toString();
    }

    private static List<View> rows(MyProductsActivity products) {
        return rows(products.findViewById(R.id.rv_product));
    }

    /** Every row: the list laid out tall after the window's own pass (which would undo it). */
    private static List<View> rows(RecyclerView rv) {
        // settle runs first so the window's own pass is done; otherwise it would undo this tall
        // layout.
        settle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        // Child i is taken as item i; the 4000-pixel height makes every item a child.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row as "name price unit status", then "out" when the out-of-stock mark shows. */
    private static String list(MyProductsActivity products) {
        List<String> rows = new ArrayList<>();
        for (View row : rows(products)) {
            // Joined with spaces, so Herb Mix reads "Herb Mix ₹ 60 200 g Active out".
            rows.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_price) + " " + text(row, R.id.tv_qty) + " " + text(row, R.id.tv_status)
                    + (row.findViewById(R.id.layout_out_of_stock).getVisibility() == View.VISIBLE ? " out" : ""));
        }
        return rows.toString();
    }

    private static String fields(JSONObject row, String... keys) throws Exception {
        List<String> values = new ArrayList<>();
        for (String key : keys) values.add(row.getString(key));
        // Joins the values with "|" in the order of the keys given.
        return String.join("|", values);
    }

    /** The product in shop 1 on the server as "price status stock", or null. */
    private String inShop(String product) throws Exception {
        // Only shop 1's rows are searched; a product not linked to that shop gives null.
        JSONArray table = server.db.getJSONArray("shop_products");
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (row.getString("shop_id").equals("1") && row.getString("product_id").equals(product)) {
                return fields(row, "price", "status", "stock");
            }
        }
        return null;
    }

    private JSONObject product(String id) throws Exception {
        JSONArray table = server.db.getJSONArray("products");
        for (int i = 0; i < table.length(); i++) {
            if (table.getJSONObject(i).getString("product_id").equals(id)) return table.getJSONObject(i);
        }
        // A missing id fails the test with the id named, rather than returning null.
        throw new AssertionError("no product " + id);
    }
}
