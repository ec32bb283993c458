/*
 * Binds a list of offers to RecyclerView rows, each showing the product name, the percentage, the
 * image, a status label and a live countdown to the offer's end with a progress bar.
 * onBindViewHolder picks the row's look from three model fields: expiry_status, status_by and
 * status. It starts a per-second CountDownTimer and stores it on the holder, so a later bind of
 * the same holder cancels it, and it wires up the row and the two buttons. The block and unblock
 * buttons ask for confirmation, redraw the row, write the new status into the shared OfferModel
 * and then call blockOffer. blockOffer sends the status to the server and shows the server's
 * message as a toast.
 */
package com.jalsabex.offers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalsabex.R;
import com.jalsabex.utils.BaseClass;
import com.jalsabex.utils.retrofit.RetrofitClient;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {

    /**
     * Used for colours, Picasso, dialogs, toasts and the shared-preference read in blockOffer.
     */
    Context context;

    /**
     * The constructor replaces this with the caller's list itself, not a copy.
     */
    List<OfferModel> list = new ArrayList<>();

    public OfferAdapter(Context context, List<OfferModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_active_offers, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The model is the same object held in the list, so setStatus in the button handlers
        // changes the list entry that later binds read.
        final OfferModel model = list.get(i);

        viewHolder.tv_name.setText(model.getProduct_name());
        viewHolder.tv_percentage.setText(model.getOffer_percentage() + "%");
        viewHolder.btn_unblock.setOnClickListener(null);
        viewHolder.btn_block.setOnClickListener(null);


        // expiry_status, status_by and status are all dereferenced here, so each must be non-null.
        // Any expiry_status other than "active" (in any case) is drawn as Expired.
        if (model.getExpiry_status().equalsIgnoreCase("active")) {

            // Only an offer whose status was set by "user" can be unblocked from the row. Any
            // other status_by counts as an admin block.
            if (model.getStatus_by().equalsIgnoreCase("user")) {

                // "0" means blocked, and any other status value is drawn as active.
                if (model.getStatus().equals("0")) {
                    viewHolder.tv_status.setText("Blocked");
                    viewHolder.tv_status.setTextColor(ContextCompat.getColor(context,R.color.red));
                    viewHolder.lin_expiry_within.setVisibility(View.GONE);
                    // A blocked row is dimmed to 40% opacity, and each branch resets the alpha
                    // because holders are reused.
                    viewHolder.linear_main.setAlpha((float) 0.4);
                    viewHolder.btn_block.setVisibility(View.GONE);
                    viewHolder.btn_unblock.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_status.setText("Active");
                    viewHolder.tv_status.setTextColor(ContextCompat.getColor(context,R.color.green));
                    viewHolder.lin_expiry_within.setVisibility(View.VISIBLE);
                    viewHolder.linear_main.setAlpha(1);
                    viewHolder.btn_block.setVisibility(View.VISIBLE);
                    viewHolder.btn_unblock.setVisibility(View.GONE);
                }
            } else {

                if (model.getStatus().equals("0")) {
                    viewHolder.tv_status.setText("Blocked By Admin");
                    viewHolder.tv_status.setTextColor(ContextCompat.getColor(context,R.color.red));
                    viewHolder.lin_expiry_within.setVisibility(View.GONE);
                    viewHolder.linear_main.setAlpha((float) 0.4);
                    viewHolder.btn_block.setVisibility(View.GONE);
                    // Neither button is shown, so an admin block cannot be lifted from this row.
                    viewHolder.btn_unblock.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_status.setText("Active");
                    viewHolder.tv_status.setTextColor(ContextCompat.getColor(context,R.color.green));
                    viewHolder.lin_expiry_within.setVisibility(View.VISIBLE);
                    viewHolder.linear_main.setAlpha(1);
                    viewHolder.btn_block.setVisibility(View.VISIBLE);
                    viewHolder.btn_unblock.setVisibility(View.GONE);
                }
            }

        } else {
            // An expired row has no buttons, full opacity and no expiry section, whatever its
            // status.
            viewHolder.tv_status.setText("Expired");
            viewHolder.tv_status.setTextColor(ContextCompat.getColor(context,R.color.green));
            viewHolder.lin_expiry_within.setVisibility(View.GONE);
            viewHolder.linear_main.setAlpha(1);
            viewHolder.btn_block.setVisibility(View.GONE);
            viewHolder.btn_unblock.setVisibility(View.GONE);
        }


        // This pattern must match offer_ends. "now" is formatted and parsed back through it, so
        // both dates have whole-second precision before they are subtracted.
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long different = 0;

        String dateStart = sdformat.format(new Date());

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = sdformat.parse(dateStart);
            d2 = sdformat.parse(model.getOffer_ends());

            //in milliseconds
            // This is negative once offer_ends has passed. CountDownTimer then calls onFinish at
            // once instead of ticking.
            different = d2.getTime() - d1.getTime();
        } catch (ParseException e) {
            // If parsing fails, different stays 0, so the timer below finishes at once and shows
            // "Expired".
            e.printStackTrace();
        }

        // This is a final copy so that the local class MyCount can read it.
        final long finalDifferent = different;

        if (!model.getImage().isEmpty()) {

            // The image path is appended to the base URL, and a failed load shows no_image.
            Picasso.with(context)
                    .load("https://app.example/" + model.getImage())
                    .error(R.drawable.no_image)
                    .into(viewHolder.iv_product);
        } else {
            // no image: no_image, not the photo of the offer a recycled row showed before
            Picasso.with(context).cancelRequest(viewHolder.iv_product);
            viewHolder.iv_product.setImageResource(R.drawable.no_image);
        }


        //for counter per second

        class MyCount extends CountDownTimer {
            // In this, i have selected onTick second ticking
            long i = (86400 * 1000 - finalDifferent) / 1000;

            public MyCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            /**
             * Changes only tv_expiry and the bar, and tv_status keeps what the bind set.
             */
            public void onFinish() {
                viewHolder.tv_expiry.setText("Expired");
                viewHolder.progressBar.setProgress(100);
            }

            /**
             * The hours are taken modulo a day, the minutes modulo an hour and the seconds modulo
             * a minute, so whole days are dropped. For example, 90,061,000 ms (1 d 1 h 1 min 1 s)
             * reads "1Hr 1mins 1s Left".
             */
            public void onTick(long millisUntilFinished) {

                // We already have seconds from onTick, Just
                // change it to appropriate format.
                String text = (TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                                - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS
                                .toDays(millisUntilFinished)))
                        + "Hr "
                        + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                .toHours(millisUntilFinished)))
                        + "mins "
                        + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(millisUntilFinished)))
                        + "s";
                viewHolder.tv_expiry.setText(text + " Left");

                //giev left percentage seconds to progress
                i++;
                // i × 100,000 / 86,400,000 is i / 864 in integer division. In the 6-hour case, i
                // becomes 64,801 on the first tick, which gives 75. Math.abs makes the value
                // non-negative when more than 24 h remain and i starts negative.
                int p = Math.abs((int) (i * 100 * 1000 / 86400000));
                viewHolder.progressBar.setProgress(p);
            }
        }

        // a recycled holder may still run the timer of the offer it showed before
        if (viewHolder.countDownTimer != null) {
            viewHolder.countDownTimer.cancel();
        }

        // It runs for finalDifferent ms and ticks every 1000 ms.
        MyCount myCount = new MyCount(finalDifferent, 1000);
        // Kept on the holder so the next bind of this holder can cancel it before starting its
        // own.
        viewHolder.countDownTimer = myCount;
        myCount.start();


        viewHolder.linear_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the row reacts only to a blocked offer. It reads the status loaded with
                // the list, as the buttons below change it.
                if (model.getStatus().equals("0")) {

                    // The warning only informs the user and changes nothing when dismissed.
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("This offer is temporarily blocked by the admin, please contact customer support center")
                            .setConfirmText("Ok")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();


                }


            }
        });

        viewHolder.btn_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure you want to block this offer?")
                        .setTitle("Block Offer");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The row is redrawn before the request is made. blockOffer reports the
                        // outcome only by toast and leaves the row and model as they are set here.
                        viewHolder.tv_status.setText("Blocked");
                        viewHolder.btn_unblock.setVisibility(View.VISIBLE);
                        viewHolder.tv_status.setTextColor(ContextCompat.getColor(context,R.color.red));
                        viewHolder.lin_expiry_within.setVisibility(View.GONE);
                        viewHolder.linear_main.setAlpha((float) 0.4);
                        viewHolder.btn_block.setVisibility(View.GONE);
                        // "0" blocks, the same value the bind code reads as blocked. The model keeps
                        // it, so a rebind draws the row blocked.
                        model.setStatus("0");
                        blockOffer(model.getId(),"0");


                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // "No" closes the dialog and leaves the row and model untouched.
                        dialog.cancel();
                    }
                });

                AlertDialog alert11 = builder.create();
                alert11.show();


            }
        });

        viewHolder.btn_unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure you want to unblock this offer?")
                        .setTitle("Unblock Offer");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Redrawn like an active offer blocked by "user", with the block button
                        // back.
                        viewHolder.tv_status.setText("Active");
                        viewHolder.tv_status.setTextColor(ContextCompat.getColor(context,R.color.green));
                        viewHolder.lin_expiry_within.setVisibility(View.VISIBLE);
                        viewHolder.linear_main.setAlpha(1);
                        viewHolder.btn_block.setVisibility(View.VISIBLE);
                        viewHolder.btn_unblock.setVisibility(View.GONE);
                        // "1" unblocks. The bind code treats any value other than "0" as active.
                        model.setStatus("1");
                        blockOffer(model.getId(),"1");

                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert11 = builder.create();
                alert11.show();

            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The view lookups happen once per inflated row. The holder also carries the timer started by
     * its latest bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_percentage, tv_expiry, tv_status;
        ImageView iv_product;
        ProgressBar progressBar;
        LinearLayout linear_main, lin_expiry_within;
        Button btn_block, btn_unblock;
        /**
         * Null until the first bind, and afterwards the timer of the offer currently shown.
         */
        CountDownTimer countDownTimer;


        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_percentage = (TextView) itemView.findViewById(R.id.tv_percentage);
            tv_expiry = (TextView) itemView.findViewById(R.id.tv_expiry);
            iv_product = (ImageView) itemView.findViewById(R.id.iv_product);
            progressBar = (ProgressBar) itemView.findViewById(R.id.my_progressBar);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            linear_main = (LinearLayout) itemView.findViewById(R.id.linear_main);
            lin_expiry_within = (LinearLayout) itemView.findViewById(R.id.lin_expiry_within);
            btn_block = (Button) itemView.findViewById(R.id.btn_block);
            btn_unblock = (Button) itemView.findViewById(R.id.btn_unblock);

        }
    }

    /**
     * Sends the new status ("0" or "1") for one offer id, behind a non-cancelable spinner that
     * both callbacks dismiss.
     */
    private void blockOffer(String offer_id, String status) {

        // Refreshes the shared static token from the "auth" preference before the request is
        // built.
        RetrofitClient.token = new BaseClass().getSharedPreferance(context, "auth", "");

        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RetrofitClient.getApi().blockOffer(offer_id, status).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Dismissed before any branch, so no outcome below leaves the spinner up.
                progressDialog.dismiss();
                if (response.isSuccessful()) {

                    try {
                        String responseString = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseString);
                        String responseStatus = jsonObject.getString("status");
                        String message = jsonObject.getString("message");


                        // Both outcomes show the server's "message" field.
                        if (responseStatus.equals("true")) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }


                    } catch (IOException e) {
                        // A body read failure or a missing "status" or "message" key only prints a
                        // stack trace, and no toast is shown.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // The error body is expected to be JSON with a "message" key. If it is
                        // not, the toast shows the exception's message instead.
                        String errorString = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorString);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                // Reached when no HTTP response arrives at all, such as a network or timeout
                // error.
                Toast.makeText(context, "Connection Failed " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
