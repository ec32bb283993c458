/*
 * Declares the backend endpoints as a Retrofit interface. Retrofit turns each abstract method into
 * an HTTP request, and each relative path resolves against the base URL of the Retrofit instance
 * that creates it. Every method returns Call<ResponseBody>, so nothing is deserialized here:
 * callers enqueue or execute the Call, parse the raw body themselves and close it. GET methods
 * send no parameters, @FormUrlEncoded methods send String fields as a form body, and @Multipart
 * methods send RequestBody parts plus file parts. A Call runs only once, so a retry needs clone().
 */
package com.jalsabex.utils.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Only the proxy from Retrofit.create implements this. Retrofit rejects service interfaces that
 * extend other interfaces, so new endpoints must be declared directly here.
 */
public interface API {
    @GET("franchise")
    Call<ResponseBody> getFranchiseList();

    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> login(@Field("mobile") String mobile, @Field("fcm") String fcm);

    /**
     * Here the number is sent under phone, while login and sendOTP send it under mobile. The
     * server keys differ per endpoint, so they must match exactly what each endpoint expects.
     */
    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> register(@Field("name") String name, @Field("phone") String phone, @Field("address") String address, @Field("email") String email, @Field("fcm") String fcm);

    /**
     * The otp value is supplied by the caller and sent alongside the number, so this request does
     * not generate it.
     */
    @FormUrlEncoded
    @POST("register/send_otp")
    Call<ResponseBody> sendOTP(@Field("mobile") String mobile, @Field("otp") String otp);

    @GET("category")
    Call<ResponseBody> getCategoriesAndDays();

    @GET("profile")
    Call<ResponseBody> getProfile();

    /**
     * This filtered read is sent as a POST, so all three ids go in the form body rather than the
     * query string. A null id is dropped from the body.
     */
    @FormUrlEncoded
    @POST("products/allProducts")
    Call<ResponseBody> getAllProducts(@Field("shop_id") String shopId, @Field("category_id") String categoryId, @Field("franchise_id") String franchiseId);

    @POST("shop_register")
    @Multipart
    Call<ResponseBody> createShop(@Part("name") RequestBody name, @Part("phone") RequestBody phone, @Part("shop_cat") RequestBody shop_cat, @Part("description") RequestBody description, @Part("latitude") RequestBody latitude, @Part("longitude") RequestBody longitude, @Part("address") RequestBody address, @Part("open_time") RequestBody open_time, @Part("close_time") RequestBody close_time, @Part("working_days") RequestBody working_days, @Part("scales") RequestBody scales, @Part("franchise_id") RequestBody franchise_id, @Part("town_id") RequestBody town_id,
                                  @Part MultipartBody.Part bannerimage);

    @GET("packages")
    Call<ResponseBody> getRegistrationPaymentPackages();


    @FormUrlEncoded
    @POST("products/cateoryWithBlocked")
    Call<ResponseBody> getBlockedCategories(@Field("franchise_id") String franchiseId, @Field("shop_id") String shopId);

    /**
     * The image parameter is an array, and Retrofit emits each element as its own part. An empty
     * array sends no image parts, and null skips the parameter entirely.
     */
    @POST("products/create")
    @Multipart
    Call<ResponseBody> createProduct(@Part("shop_id") RequestBody shop_id, @Part("cat_id") RequestBody cat_id, @Part("subcat_id") RequestBody subcat_id,
                                     @Part("product_name") RequestBody product_name, @Part("price") RequestBody price,
                                     @Part("gst") RequestBody gst, @Part("description") RequestBody description,
                                     @Part("unit") RequestBody unit, @Part("hsn") RequestBody hsn,
                                     @Part("stock") RequestBody stock, @Part("franchise_id") RequestBody franchise_id,
                                     @Part("unit_quantity") RequestBody unit_quantity, @Part("product_unit") RequestBody product_unit,
                                     @Part MultipartBody.Part[] bannerimage);

    @GET("shop")
    Call<ResponseBody> getMyShops();

    @GET("shop/getShops")
    Call<ResponseBody> getMyActiveShops();

    @FormUrlEncoded
    @POST("shop/details")
    Call<ResponseBody> getShopDetails(@Field("shop_id") String shopId);

    @FormUrlEncoded
    @POST("shop/change_status")
    Call<ResponseBody> openCloseShop(@Field("shop_id") String shopId, @Field("status") String status);

    @FormUrlEncoded
    @POST("shop/product_details")
    Call<ResponseBody> getProductDetails(@Field("product_id") String product_id, @Field("shop_id") String shopId);

    @POST("profile/update")
    @Multipart
    Call<ResponseBody> editProfile(@Part("name") RequestBody name, @Part("username") RequestBody username, @Part("phone") RequestBody phone, @Part("address") RequestBody address, @Part("email") RequestBody email
            , @Part MultipartBody.Part profileImage);

    @POST("shop/payment")
    @FormUrlEncoded
    Call<ResponseBody> updatePaymentStatus(@Field("shop_id") String shopId, @Field("pack_id") String packId, @Field("amount") String amount);

    /**
     * Takes the same parts as createShop, plus shop_id first to select the shop. Adding a shop
     * field means updating both parameter lists to keep them in step.
     */
    @POST("shop/update")
    @Multipart
    Call<ResponseBody> ediShop(@Part("shop_id") RequestBody shop_id, @Part("name") RequestBody name, @Part("phone") RequestBody phone, @Part("shop_cat") RequestBody shop_cat, @Part("description") RequestBody description, @Part("latitude") RequestBody latitude, @Part("longitude") RequestBody longitude, @Part("address") RequestBody address, @Part("open_time") RequestBody open_time, @Part("close_time") RequestBody close_time, @Part("working_days") RequestBody working_days, @Part("scales") RequestBody scales, @Part("franchise_id") RequestBody franchise_id, @Part("town_id") RequestBody town_id,
                               @Part MultipartBody.Part bannerimage);

    @FormUrlEncoded
    @POST("shop/products")
    Call<ResponseBody> getShopProducts(@Field("shop_id") String shopId);

    /**
     * Takes createProduct's parts plus product_id, type and image_id. bannerimage again expands
     * into one part per array element.
     */
    @POST("products/edit")
    @Multipart
    Call<ResponseBody> editProduct(@Part("product_id") RequestBody product_id, @Part("type") RequestBody type, @Part("shop_id") RequestBody shop_id, @Part("cat_id") RequestBody cat_id, @Part("subcat_id") RequestBody subcat_id,
                                   @Part("product_name") RequestBody product_name, @Part("price") RequestBody price,
                                   @Part("gst") RequestBody gst, @Part("description") RequestBody description,
                                   @Part("unit") RequestBody unit, @Part("hsn") RequestBody hsn,
                                   @Part("stock") RequestBody stock, @Part("image_id") RequestBody image_id, @Part("franchise_id") RequestBody franchise_id,
                                   @Part("unit_quantity") RequestBody unit_quantity, @Part("product_unit") RequestBody product_unit,
                                   @Part MultipartBody.Part[] bannerimage);


    @GET("products/units")
    Call<ResponseBody> getProductUnits();

    /**
     * Both addProductToShop and removeProduct send a status alongside shop_id and product_id. The
     * values status accepts are decided by the server, not here.
     */
    @FormUrlEncoded
    @POST("products/add")
    Call<ResponseBody> addProductToShop(@Field("shop_id") String shopId, @Field("product_id") String product_id, @Field("price") String price, @Field("status") String status);

    @FormUrlEncoded
    @POST("products/remove")
    Call<ResponseBody> removeProduct(@Field("shop_id") String shopId, @Field("product_id") String product_id, @Field("status") String status);

    @GET("offers")
    Call<ResponseBody> getMyOffers();

    @FormUrlEncoded
    @POST("products/category")
    Call<ResponseBody> getProductCategoriesBrands(@Field("franchise_id") String franchiseId, @Field("shop_id") String shopId);

    /**
     * offer_price and percentage are sent as independent strings, and nothing on this side derives
     * one from the other.
     */
    @FormUrlEncoded
    @POST("offers/add")
    Call<ResponseBody> addOffers(@Field("product_id") String product_id, @Field("shop_id") String shopId, @Field("offer_price") String offer_price
            , @Field("percentage") String percentage);

    @GET("advertisement")
    Call<ResponseBody> getAdvertisements();

    @GET("advertisement/packages")
    Call<ResponseBody> advertisementPackages();


    @POST("advertisement/add")
    @Multipart
    Call<ResponseBody> addAdvertisements(@Part("pack_id") RequestBody pack_id, @Part("amount") RequestBody amount,
                                         @Part("shop_id") RequestBody shop_id, @Part MultipartBody.Part bannerimage);

    @GET("payments")
    Call<ResponseBody> getMyPayments();

    @FormUrlEncoded
    @POST("orders")
    Call<ResponseBody> getMyOrders(@Field("shop_id") String shop_id);

    @FormUrlEncoded
    @POST("orders/details")
    Call<ResponseBody> getOrderDetails(@Field("order_id") String order_id);


    @FormUrlEncoded
    @POST("orders/status")
    Call<ResponseBody> changeOrderStatus(@Field("order_id") String order_id,
                                         @Field("shop_id") String shop_id, @Field("status") String status);

    @FormUrlEncoded
    @POST("offers/status")
    Call<ResponseBody> blockOffer(@Field("offer_id") String offer_id,
                                  @Field("status") String status);


    /**
     * type and date pass through unchanged as strings. Any date formatting the server requires
     * must happen before the call.
     */
    @FormUrlEncoded
    @POST("dashboard/earnings")
    Call<ResponseBody> getEarnings(@Field("shop_id") String shop_id,
                                   @Field("type") String type,@Field("date") String date);

    @GET("dashboard")
    Call<ResponseBody> getOrdersDetails();


    @GET("orders/count")
    Call<ResponseBody> getPendingOrdersCount();

    @GET("sliders")
    Call<ResponseBody> getSliderImages();

    /**
     * The coordinates are strings, so the caller fixes decimal formatting and locale before
     * calling.
     */
    @FormUrlEncoded
    @POST("orders/checkDeliveryAddress")
    Call<ResponseBody> getDeliveryAvailable(@Field("town_id") String town_id,
                                            @Field("latitude") String latitude,
                                            @Field("longitude") String longitude);

    @FormUrlEncoded
    @POST("customer/details")
    Call<ResponseBody> getCustomerDetails(@Field("user_id") String user_id);


    /**
     * The file parameter's Java name has no effect on the request. The part's form name comes from
     * how the MultipartBody.Part was built.
     */
    @POST("advertisement/edit")
    @Multipart
    Call<ResponseBody> editAdvertisement(@Part("adv_id") RequestBody adv_id,
                                         @Part("shop_id") RequestBody shop_id, @Part MultipartBody.Part advertisement);
}
