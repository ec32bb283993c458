// Stand-in for the app's shop server, which can't be had here: serves the paths of
// utils/retrofit/API.java that the screens use, over in-memory data seeded from stubs/seed.json
// (system property stub.seed overrides the path) anew on every start. It serves one seller and
// accepts whatever token comes. Replies are HTTP 200 with JSON; refusals carry status "false".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    static final String TS = "yyyy-MM-dd HH:mm:ss";
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    /** The seed's tables (JSONArrays by name), changed in place by the requests. */
    public final JSONObject db;
    final String seller;
    final Map<String, byte[]> uploads = new HashMap<>();
    final HttpServer http;
    // the request being handled (requests are handled one at a time)
    Map<String, String> f;
    List<Part> files;

    record Part(String name, String file, byte[] data) {}

    public static ShopServer start(int port) throws IOException {
        try {
            return new ShopServer(port);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in at http://127.0.0.1:" + s.port() + "/");
    }

    ShopServer(int port) throws IOException, JSONException {
        String seed = Files.readString(Path.of(System.getProperty("stub.seed", "stubs/seed.json")));
        db = (JSONObject) resolveTimes(new JSONObject(seed), System.currentTimeMillis());
        seller = db.getString("seller_id");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- HTTP: parse the body, dispatch by path, answer JSON ----

    synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (uploads.containsKey(path)) {
                out = uploads.get(path);
                type = "image/jpeg";
            } else {
                parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body);
                JSONObject reply = route(ex.getRequestMethod() + " " + path);
                if (reply == null) {
                    code = 404;
                    reply = no("Unknown path " + path);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"status\":\"false\",\"message\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    void parseBody(String contentType, byte[] body) {
        f = new HashMap<>();
        files = new ArrayList<>();
        String ct = contentType == null ? "" : contentType;
        if (ct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (m.find()) parseMultipart("--" + m.group(1), new String(body, StandardCharsets.ISO_8859_1));
        } else if (body.length > 0) {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts go to f, parts with a file name and content to files; an empty file part is dropped. */
    void parseMultipart(String boundary, String s) {
        int pos = s.indexOf(boundary);
        while (pos >= 0 && !s.startsWith("--", pos + boundary.length())) {
            int start = s.indexOf("\r\n", pos) + 2, end = s.indexOf("\r\n" + boundary, start);
            int split = s.indexOf("\r\n\r\n", start);
            if (end < 0 || split < 0 || split > end) break;
            String head = s.substring(start, split);
            byte[] data = s.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file == null) f.put(name, new String(data, StandardCharsets.UTF_8));
            else if (data.length > 0) files.add(new Part(name, file, data));
            pos = end + 2;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    JSONObject route(String call) throws Exception {
        switch (call) {
            case "GET shop": return shops(false);
            case "GET shop/getShops": return shops(true);
            case "POST orders": return orders();
            case "POST orders/details": return orderDetails();
            case "POST orders/status": return orderStatus();
            case "POST customer/details": return customer();
            case "GET offers": return offers();
            case "POST offers/status": return offerStatus();
            case "POST offers/add": return addOffer();
            case "POST dashboard/earnings": return earnings();
            case "GET payments": return payments();
            case "GET franchise": return ok("Franchises").put("franchise", db.getJSONArray("franchises"));
            case "GET category": return ok("Categories").put("category", db.getJSONArray("shop_categories"))
                    .put("days", db.getJSONArray("days")).put("scales", db.getJSONArray("scales"));
            case "POST shop_register": return saveShop(null);
            case "POST shop/update": return saveShop(a("shop_id"));
            case "POST shop/details": return shopDetails();
            case "GET packages": return ok("Packages").put("packages", db.getJSONArray("packages"));
            case "POST shop/payment": return shopPayment();
            case "POST shop/products": return shopProducts();
            case "POST products/remove": return removeProduct();
            case "POST products/add": return addProduct();
            case "GET products/units": return ok("Units").put("data", db.getJSONArray("units"));
            case "POST products/category": return productCategories(false);
            case "POST products/cateoryWithBlocked": return productCategories(true);
            case "POST shop/product_details": return productDetails();
            case "POST products/create": return createProduct();
            case "POST products/edit": return editProduct();
            case "POST products/allProducts": return allProducts();
            default: return null;
        }
    }

    // ---- shops ----

    JSONObject shops(boolean activeOnly) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : rows("shops")) {
            if (!s.getString("seller_id").equals(seller)) continue;
            if (activeOnly && !(s.getString("status").equals("1") && s.getString("reg_status").equals("1"))) continue;
            JSONObject r = copy(s, "shop_id", "name", "franchise_id", "town_id", "status", "reg_status", "image", "address");
            out.put(r.put("town_name", town(s.getString("town_id")).getString("name")));
        }
        return ok("Shops").put("shops", out);
    }

    JSONObject shopDetails() throws JSONException {
        JSONObject s = myShop(a("shop_id"));
        if (s == null) return no("Shop not found");
        JSONObject d = copy(s, "name", "phone", "description", "latitude", "longitude", "image", "status", "address",
                "open_time", "close_time", "franchise_id", "town_id", "reg_status");
        JSONArray days = new JSONArray(), cats = new JSONArray(), scales = new JSONArray();
        for (String w : strings(s.getJSONArray("working_days"))) days.put(new JSONObject().put("w_id", w));
        for (String c : strings(s.getJSONArray("categories"))) cats.put(new JSONObject().put("cat_id", c));
        for (JSONObject sc : rows("scales")) {
            String rate = "";
            for (JSONObject r : list(s.getJSONArray("scales")))
                if (r.getString("ds_id").equals(sc.getString("ds_id"))) rate = r.getString("rate");
            scales.put(copy(sc, "ds_id", "from_rate", "to_rate", "status").put("rate", rate));
        }
        return ok("Shop details").put("data", d.put("working_days", days).put("category", cats).put("shop_scales", scales));
    }

    /** shop_register (id null) and shop/update: the same multipart form; an update without an image keeps the old one. */
    JSONObject saveShop(String id) throws JSONException {
        for (String k : new String[]{"name", "phone", "shop_cat", "description", "latitude", "longitude", "address",
                "open_time", "close_time", "working_days", "scales", "franchise_id", "town_id"})
            if (a(k).trim().isEmpty()) return no("Missing " + k);
        Part image = file("image");
        JSONObject s = id == null ? new JSONObject() : myShop(id);
        if (s == null) return no("Shop not found");
        if (id == null && image == null) return no("Missing image");
        JSONObject town = town(a("town_id"));
        if (town == null || !town.getString("fr_id").equals(a("franchise_id"))) return no("Choose a town of the franchise");
        JSONArray scales = new JSONArray();
        for (String sc : strings(new JSONArray(a("scales")))) {
            int d = sc.indexOf('d');
            scales.put(new JSONObject().put("ds_id", sc.substring(0, d)).put("rate", sc.substring(d + 1)));
        }
        for (String k : new String[]{"name", "phone", "description", "latitude", "longitude", "address",
                "open_time", "close_time", "franchise_id", "town_id"}) s.put(k, a(k));
        s.put("categories", new JSONArray(a("shop_cat"))).put("working_days", new JSONArray(a("working_days"))).put("scales", scales);
        if (image != null) s.put("image", save(image));
        if (id == null) {
            s.put("shop_id", nextId("shops", "shop_id")).put("seller_id", seller).put("status", "1").put("reg_status", "0");
            if (!s.has("image")) s.put("image", "");
            db.getJSONArray("shops").put(s);
        }
        return ok(id == null ? "Shop registered" : "Shop updated").put("shop", new JSONObject().put("shop_id", s.getString("shop_id")));
    }

    JSONObject shopPayment() throws JSONException {
        JSONObject s = myShop(a("shop_id"));
        JSONObject pack = find("packages", "pack_id", a("pack_id"));
        if (s == null) return no("Shop not found");
        if (pack == null) return no("Package not found");
        try {
            if (Double.parseDouble(a("amount")) != Double.parseDouble(pack.getString("amount"))) return no("Wrong amount for this package");
        } catch (NumberFormatException e) {
            return no("Wrong amount for this package");
        }
        s.put("reg_status", "1");
        db.getJSONArray("payments").put(new JSONObject().put("vp_id", nextId("payments", "vp_id"))
                .put("amount", pack.getString("amount")).put("type", "Shop registration").put("timestamp", fmt(TS, now())));
        return ok("Payment done, the shop is registered");
    }

    JSONObject payments() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : newestFirst(rows("payments"), "timestamp")) {
            String ts = p.getString("timestamp");
            out.put(copy(p, "vp_id", "amount", "type", "timestamp").put("date", ts.substring(0, 10)).put("time", clock(ts)));
        }
        return ok("Payments").put("payments", out);
    }

    // ---- orders ----

    JSONObject orders() throws JSONException {
        String shop = a("shop_id");
        if (!shop.equals("0") && myShop(shop) == null) return no("Shop not found").put("order", new JSONArray());
        JSONArray out = new JSONArray();
        for (JSONObject o : myOrders(shop)) out.put(order(o).put("products", items(o)));
        return ok("Orders").put("order", out);
    }

    JSONObject orderDetails() throws JSONException {
        JSONObject o = find("orders", "order_id", a("order_id"));
        if (o == null || myShop(o.getString("shop_id")) == null) return no("Order not found");
        int total = total(o), charge = total * db.getInt("charge_percent") / 100;
        String done = o.optString("completed_at");
        JSONObject j = order(o).put("total", total).put("shop_charge", charge).put("shop_total", total - charge)
                .put("address", find("addresses", "oa_id", o.getString("oa_id")))
                .put("shop", new JSONObject().put("name", myShop(o.getString("shop_id")).getString("name")))
                .put("completed_date", done.isEmpty() ? "" : done.substring(0, 10)).put("completed_time", clock(done))
                .put("cancelled_date", o.optString("cancelled_at")).put("rejected_date", o.optString("rejected_at"));
        return ok("Order details").put("order", j).put("order_items", items(o));
    }

    /** accepted: placed to approved; reject: placed to rejected; complete: approved or processing to completed. */
    JSONObject orderStatus() throws JSONException {
        JSONObject o = find("orders", "order_id", a("order_id"));
        if (o == null || myShop(o.getString("shop_id")) == null || !o.getString("shop_id").equals(a("shop_id")))
            return no("Order not found");
        String st = o.getString("status"), now = fmt(TS, now());
        switch (a("status")) {
            case "accepted":
                if (!st.equals("placed")) break;
                o.put("status", "approved");
                return ok("Order accepted");
            case "reject":
                if (!st.equals("placed")) break;
                o.put("status", "rejected").put("rejected_at", now);
                return ok("Order rejected");
            case "complete":
                if (!st.equals("approved") && !st.equals("processing")) break;
                o.put("status", "completed").put("completed_at", now);
                return ok("Order completed");
        }
        return no("The order is " + st + ", it can't be changed to '" + a("status") + "'");
    }

    JSONObject customer() throws JSONException {
        JSONObject c = find("customers", "user_id", a("user_id"));
        if (c == null) return no("Customer not found");
        JSONArray out = new JSONArray();
        int sum = 0;
        for (JSONObject o : myOrders("0")) {
            if (!o.getString("user_id").equals(a("user_id"))) continue;
            sum += total(o);
            out.put(copy(o, "order_id", "order_no", "invoice_no", "status", "timestamp")
                    .put("total", total(o)).put("products", o.getJSONArray("items").length()));
        }
        JSONObject u = copy(c, "first_name", "last_name", "email", "phone", "image", "account_created")
                .put("total_orders", out.length()).put("order_total", sum);
        return ok("Customer details").put("user", u).put("orders", out);
    }

    JSONObject earnings() throws JSONException {
        String shop = a("shop_id");
        if (!shop.equals("0") && myShop(shop) == null) return no("Shop not found");
        long now = now(), from, to = Long.MAX_VALUE;
        switch (a("type")) {
            case "today": from = dayStart(now); break;
            case "7": from = now - 7 * DAY; break;
            case "30": from = now - 30 * DAY; break;
            case "custom":
                try {
                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    d.setLenient(false);
                    from = d.parse(a("date")).getTime();
                } catch (ParseException e) {
                    return no("Choose a valid date");
                }
                to = dayStart(from + DAY + 2 * HOUR);
                break;
            default: return no("Unknown period");
        }
        int pending = 0, active = 0, completed = 0, cancelled = 0, delayed = 0, total = 0, sale = 0;
        for (JSONObject o : myOrders(shop)) {
            long t = time(o.getString("timestamp"));
            if (t < from || t >= to) continue;
            total++;
            String st = o.getString("status");
            boolean open = st.equals("placed") || st.equals("approved") || st.equals("processing");
            if (open && now - t > DAY) delayed++;
            if (st.equals("placed")) pending++;
            else if (open) active++;
            else if (st.equals("completed")) {
                completed++;
                int sum = total(o);
                sale += sum - sum * db.getInt("charge_percent") / 100;
            } else cancelled++;
        }
        return ok("Earnings").put("pending", pending).put("delayed", delayed).put("completed", completed).put("active", active)
                .put("cancelled", cancelled).put("total", total).put("total_sale", sale);
    }

    List<JSONObject> myOrders(String shop) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows("orders"))
            if (myShop(o.getString("shop_id")) != null && (shop.equals("0") || o.getString("shop_id").equals(shop))) l.add(o);
        return newestFirst(l, "timestamp");
    }

    /** The keys an order has in the list and in its details. */
    JSONObject order(JSONObject o) throws JSONException {
        JSONObject c = find("customers", "user_id", o.getString("user_id"));
        JSONObject j = copy(o, "order_id", "order_no", "invoice_no", "status", "timestamp", "shop_id", "user_id", "payment_type", "cancelled_by")
                .put("customer", copy(c, "first_name", "last_name", "image", "phone"));
        JSONObject d = o.optJSONObject("driver");
        j.put("driver_status", d == null ? "false" : "true");
        if (d != null) {
            String at = d.getString("assigned");
            j.put("driver", copy(d, "driver_name", "driver_mobile").put("assigned_date", at.substring(0, 10)).put("assigned_time", at.substring(11)));
        }
        return j;
    }

    JSONArray items(JSONObject o) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject i : list(o.getJSONArray("items"))) {
            JSONObject p = find("products", "product_id", i.getString("product_id"));
            out.put(copy(i, "product_id", "quantity", "price", "offer_price", "offer_percentage").put("product_name", p.getString("ProductName"))
                    .put("product_image", image(p)).put("product_unit", p.getString("ProductUnit")));
        }
        return out;
    }

    /** Quantity times the offer price where the line has an offer, else times the price. */
    int total(JSONObject o) throws JSONException {
        int t = 0;
        for (JSONObject i : list(o.getJSONArray("items"))) {
            boolean offer = !i.getString("offer_percentage").matches("0?");
            t += i.getInt("quantity") * i.getInt(offer ? "offer_price" : "price");
        }
        return t;
    }

    // ---- offers ----

    JSONObject offers() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows("offers")) {
            if (myShop(o.getString("shop_id")) == null) continue;
            JSONObject p = find("products", "product_id", o.getString("product_id"));
            out.put(copy(o, "po_id", "product_id", "shop_id", "offer_price", "offer_starts", "offer_ends", "status", "offer_percentage", "status_by")
                    .put("ProductName", p.getString("ProductName")).put("product_image", image(p))
                    .put("expiry_status", time(o.getString("offer_ends")) > now() ? "active" : "expired"));
        }
        return ok("Offers").put("offers", out);
    }

    JSONObject offerStatus() throws JSONException {
        JSONObject o = find("offers", "po_id", a("offer_id"));
        if (o == null || myShop(o.getString("shop_id")) == null) return no("Offer not found");
        if (o.getString("status").equals("0") && o.getString("status_by").equals("admin"))
            return no("This offer is blocked by the admin, please contact customer support");
        if (!a("status").matches("[01]")) return no("Unknown status");
        o.put("status", a("status")).put("status_by", "user");
        return ok(a("status").equals("0") ? "Offer blocked" : "Offer unblocked");
    }

    JSONObject addOffer() throws JSONException {
        if (myShop(a("shop_id")) == null || shopProduct(a("shop_id"), a("product_id")) == null)
            return no("This product is not in the shop");
        if (a("offer_price").isEmpty()) return no("Enter the offer price");
        long now = now();
        db.getJSONArray("offers").put(new JSONObject().put("po_id", nextId("offers", "po_id")).put("product_id", a("product_id"))
                .put("shop_id", a("shop_id")).put("offer_price", a("offer_price")).put("offer_percentage", a("percentage"))
                .put("status", "1").put("status_by", "user").put("offer_starts", fmt(TS, now)).put("offer_ends", fmt(TS, now + DAY)));
        return ok("Offer added");
    }

    // ---- products ----

    JSONObject shopProducts() throws JSONException {
        if (myShop(a("shop_id")) == null) return no("Shop not found").put("products", new JSONArray());
        JSONArray out = new JSONArray();
        for (JSONObject sp : rows("shop_products")) {
            if (!sp.getString("shop_id").equals(a("shop_id"))) continue;
            JSONObject p = find("products", "product_id", sp.getString("product_id"));
            out.put(copy(p, "product_id", "ProductName", "ProductUnit", "ProductStatus", "added_shop")
                    .put("price", sp.getString("price")).put("status", sp.getString("status"))
                    .put("status_stock", sp.getString("stock")).put("ProductImage", image(p)));
        }
        return ok("Products").put("products", out);
    }

    JSONObject removeProduct() throws JSONException {
        JSONObject sp = myShop(a("shop_id")) == null ? null : shopProduct(a("shop_id"), a("product_id"));
        if (sp == null) return no("Product not found");
        if (adminBlocked(a("product_id"))) return no("This product is blocked by the admin, please contact customer support");
        sp.put("status", "0");
        return ok("Product blocked");
    }

    /** Unblocks a product of the shop at the given price, or puts a catalogue product of the shop's franchise into it. */
    JSONObject addProduct() throws JSONException {
        JSONObject s = myShop(a("shop_id")), p = find("products", "product_id", a("product_id"));
        if (s == null || p == null) return no("Product not found");
        if (adminBlocked(a("product_id"))) return no("This product is blocked by the admin, please contact customer support");
        if (a("price").trim().isEmpty()) return no("Enter the price");
        JSONObject sp = shopProduct(a("shop_id"), a("product_id"));
        if (sp != null) {
            sp.put("status", "1").put("price", a("price"));
            return ok("Product unblocked");
        }
        if (!p.getString("added_shop").equals("0") || !p.getString("franchise_id").equals(s.getString("franchise_id")))
            return no("Product not found");
        db.getJSONArray("shop_products").put(new JSONObject().put("shop_id", a("shop_id")).put("product_id", a("product_id"))
                .put("price", a("price")).put("status", "1").put("stock", "in"));
        return ok("Product added to the shop");
    }

    /** Without blocked: only the categories open to shops (CStatus "1"); each with its subcategories. */
    JSONObject productCategories(boolean withBlocked) throws JSONException {
        JSONArray cats = new JSONArray(), subs = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (JSONObject c : rows("product_categories"))
            if (withBlocked || c.getString("CStatus").equals("1")) {
                cats.put(c);
                ids.add(c.getString("Category_Id"));
            }
        for (JSONObject sc : rows("subcategories")) if (ids.contains(sc.getString("category_id"))) subs.put(sc);
        return ok("Categories").put("category", cats).put("subcategory", subs);
    }

    /** status is a JSON boolean here: the screen reads it with getBoolean. */
    JSONObject productDetails() throws JSONException {
        JSONObject sp = myShop(a("shop_id")) == null ? null : shopProduct(a("shop_id"), a("product_id"));
        if (sp == null) return new JSONObject().put("status", false).put("message", "Product not found");
        JSONObject p = find("products", "product_id", a("product_id"));
        JSONObject d = copy(p, "ProductName", "gst", "ProductUnit", "ProductStatus", "ProductDescription", "unit", "unit_quantity",
                "CategoryID", "subcategory_id", "images").put("ProductID", p.getString("product_id"))
                .put("price", sp.getString("price")).put("stock_status", sp.getString("stock")).put("ProductImage", image(p));
        return new JSONObject().put("status", true).put("message", "Product details").put("data", d);
    }

    JSONObject createProduct() throws JSONException {
        JSONObject s = myShop(a("shop_id"));
        if (s == null) return no("Shop not found");
        String missing = missing("cat_id", "subcat_id", "product_name", "price", "unit", "product_unit");
        if (missing != null) return no("Missing " + missing);
        if (files.isEmpty()) return no("Add an image");
        JSONObject p = new JSONObject().put("product_id", nextId("products", "product_id")).put("franchise_id", s.getString("franchise_id"))
                .put("added_shop", a("shop_id")).put("ProductStatus", "Active").put("images", new JSONArray());
        setProduct(p);
        db.getJSONArray("products").put(p);
        db.getJSONArray("shop_products").put(new JSONObject().put("shop_id", a("shop_id")).put("product_id", p.getString("product_id"))
                .put("price", a("price")).put("status", "1").put("stock", a("stock").equals("out") ? "out" : "in"));
        return ok("Product created");
    }

    /** created: the creating shop changes the product, drops the images in image_id, adds the new ones; added: price and stock only. */
    JSONObject editProduct() throws JSONException {
        JSONObject sp = myShop(a("shop_id")) == null ? null : shopProduct(a("shop_id"), a("product_id"));
        JSONObject p = find("products", "product_id", a("product_id"));
        if (sp == null) return no("Product not found");
        if (a("price").trim().isEmpty()) return no("Missing price");
        if (a("type").equals("created")) {
            if (!p.getString("added_shop").equals(a("shop_id"))) return no("Only the shop that created the product can change it");
            String missing = missing("cat_id", "subcat_id", "product_name", "unit", "product_unit");
            if (missing != null) return no("Missing " + missing);
            List<String> drop = a("image_id").isEmpty() ? List.of() : strings(new JSONArray(a("image_id")));
            JSONArray kept = new JSONArray();
            for (JSONObject i : list(p.getJSONArray("images"))) if (!drop.contains(i.getString("pi_id"))) kept.put(i);
            setProduct(p.put("images", kept));
        } else if (!a("type").equals("added")) return no("Unknown product type");
        sp.put("price", a("price")).put("stock", a("stock").equals("out") ? "out" : "in");
        return ok("Product updated");
    }

    /** The fields of the create and edit forms; "unit" is the shown text (e.g. "500 g"), "product_unit" the unit id. */
    void setProduct(JSONObject p) throws JSONException {
        p.put("ProductName", a("product_name").trim()).put("price", a("price")).put("gst", a("gst").isEmpty() ? "0" : a("gst"))
                .put("ProductDescription", a("description")).put("ProductUnit", a("unit")).put("unit", a("product_unit"))
                .put("unit_quantity", a("unit_quantity")).put("hsn", a("hsn")).put("CategoryID", a("cat_id")).put("subcategory_id", a("subcat_id"));
        int pi = 0;
        for (JSONObject q : rows("products"))
            for (JSONObject i : list(q.getJSONArray("images"))) pi = Math.max(pi, i.getInt("pi_id"));
        for (Part img : files) p.getJSONArray("images").put(new JSONObject().put("pi_id", String.valueOf(++pi)).put("image", save(img)));
    }

    JSONObject allProducts() throws JSONException {
        if (myShop(a("shop_id")) == null) return no("Shop not found").put("products", new JSONArray());
        JSONArray out = new JSONArray();
        for (JSONObject p : rows("products"))
            if (p.getString("franchise_id").equals(a("franchise_id")) && p.getString("CategoryID").equals(a("category_id"))
                    && p.getString("added_shop").equals("0") && !adminBlocked(p.getString("product_id")))
                out.put(copy(p, "product_id", "ProductName", "price", "ProductUnit").put("ProductImage", image(p))
                        .put("product_in_shop", shopProduct(a("shop_id"), p.getString("product_id")) == null ? "0" : "1"));
        return ok("Products").put("products", out);
    }

    JSONObject shopProduct(String shop, String product) throws JSONException {
        for (JSONObject sp : rows("shop_products"))
            if (sp.getString("shop_id").equals(shop) && sp.getString("product_id").equals(product)) return sp;
        return null;
    }

    boolean adminBlocked(String product) throws JSONException {
        JSONObject p = find("products", "product_id", product);
        return p != null && !p.getString("ProductStatus").equals("Active");
    }

    static String image(JSONObject p) throws JSONException {
        JSONArray im = p.getJSONArray("images");
        return im.length() == 0 ? "" : im.getJSONObject(0).getString("image");
    }

    // ---- data helpers ----

    /** A form field, "" when absent. */
    String a(String key) {
        return f.getOrDefault(key, "");
    }

    String missing(String... keys) {
        for (String k : keys) if (a(k).trim().isEmpty()) return k;
        return null;
    }

    Part file(String name) {
        for (Part p : files) if (p.name().equals(name)) return p;
        return null;
    }

    /** Keeps an uploaded file; its relative path is what the data holds and what GET serves. */
    String save(Part p) {
        String path = "uploads/" + (uploads.size() + 1) + "_" + p.file().replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, p.data());
        return path;
    }

    JSONObject myShop(String id) throws JSONException {
        JSONObject s = find("shops", "shop_id", id);
        return s != null && s.getString("seller_id").equals(seller) ? s : null;
    }

    JSONObject town(String id) throws JSONException {
        for (JSONObject fr : rows("franchises"))
            for (JSONObject t : list(fr.getJSONArray("towns")))
                if (t.getString("town_id").equals(id)) return copy(t, "name").put("fr_id", fr.getString("fr_id"));
        return null;
    }

    JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject r : rows(table)) if (r.getString(key).equals(value)) return r;
        return null;
    }

    List<JSONObject> rows(String table) throws JSONException {
        return list(db.getJSONArray(table));
    }

    String nextId(String table, String key) throws JSONException {
        int max = 0;
        for (JSONObject r : rows(table)) max = Math.max(max, r.getInt(key));
        return String.valueOf(max + 1);
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.opt(k) == null ? "" : from.get(k));
        return o;
    }

    static List<JSONObject> newestFirst(List<JSONObject> l, String key) {
        l.sort(Comparator.comparing((JSONObject o) -> o.optString(key)).reversed());
        return l;
    }

    static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", "true").put("message", message);
    }

    static JSONObject no(String message) throws JSONException {
        return new JSONObject().put("status", "false").put("message", message);
    }

    // ---- time: the seed's {"days_ago", "hours_ago", "minutes_ago"} objects become "yyyy-MM-dd HH:mm:ss" ----

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmt(String pattern, long t) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
    }

    static long time(String ts) {
        try {
            return new SimpleDateFormat(TS, Locale.US).parse(ts).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** "hh:mm a" of a timestamp, "" for none. */
    static String clock(String ts) {
        return ts.isEmpty() ? "" : fmt("hh:mm a", time(ts));
    }

    static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A time with no days_ago (or 0) stays within today, so today's rows hold even just after midnight. */
    static Object resolveTimes(Object v, long now) throws JSONException {
        if (v instanceof JSONArray a) {
            for (int i = 0; i < a.length(); i++) a.put(i, resolveTimes(a.get(i), now));
        } else if (v instanceof JSONObject o) {
            List<String> keys = new ArrayList<>();
            o.keys().forEachRemaining(keys::add);
            if (!keys.isEmpty() && keys.stream().allMatch(k -> k.endsWith("_ago"))) {
                int days = o.optInt("days_ago");
                long t = now - days * DAY - o.optInt("hours_ago") * HOUR - o.optInt("minutes_ago") * 60_000L;
                return fmt(TS, days == 0 && t < dayStart(now) ? dayStart(now) : t);
            }
            for (String k : keys) o.put(k, resolveTimes(o.get(k), now));
        }
        return v;
    }
}
