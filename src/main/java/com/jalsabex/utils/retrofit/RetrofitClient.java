package com.jalsabex.utils.retrofit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class RetrofitClient {

    /**
     * The seller's token. Screens set it from the "auth" preference; every request carries it.
     */
    public static String token = "";

    /**
     * The shop server's address, the one setting for it: the "shop.server" system property, else
     * the stub server on this machine. Tests and the start command may change it before a call.
     */
    public static String baseUrl = System.getProperty("shop.server", "http://127.0.0.1:8080/");

    private static API api;
    private static String apiBaseUrl;
    static OkHttpClient client;

    /**
     * Builds the API once, and again only when baseUrl has changed since. Callbacks run on the
     * main looper, as on a device.
     */
    public static API getApi() {
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            // The token is read at send time, so a token set after getApi() still goes out.
            client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("Authorization", "Bearer " + token).build()))
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(API.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }
}
