package com.jalsabex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.jalsabex.R;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Reads and writes the app's string settings (such as the "auth" token) in one SharedPreferences
 * file, and holds the progress and error display that the new screens share.
 */
public class BaseClass {
    private static final String PREFS = "jalsabex";

    public String getSharedPreferance(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void setSharedPreferance(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Shows the blocking progress dialog the screens show around a request.
     */
    public ProgressDialog showProgress(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Shows the "message" of an unsuccessful reply, or the error met while reading it.
     */
    public void showError(Context context, Response<ResponseBody> response) {
        try {
            JSONObject jsonObject = new JSONObject(response.errorBody().string());
            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
