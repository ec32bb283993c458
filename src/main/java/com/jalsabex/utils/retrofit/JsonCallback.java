package com.jalsabex.utils.retrofit;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.jalsabex.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to a request, in the shape of the other screens' callbacks: a blocking progress
 * dialog until the reply, a successful reply's JSON handed to onJson, else the
 * server's "message" or "Connection Failed" as a toast.
 */
public abstract class JsonCallback implements Callback<ResponseBody> {

    private final Context context;
    private final ProgressDialog progressDialog;

    public JsonCallback(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The body of a successful reply.
     */
    protected abstract void onJson(JSONObject jsonObject) throws JSONException;

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressDialog.dismiss();
        if (response.isSuccessful()) {
            try {
                onJson(new JSONObject(response.body().string()));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progressDialog.dismiss();
        Toast.makeText(context, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
    }
}
