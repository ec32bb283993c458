/*
 * Home screen of the seller app. It shows activity_main without an action bar. Each public handler
 * that takes a View starts one of five screens: shop orders, offers, earnings, payments or shops.
 * Each uses a plain explicit Intent with no extras.
 */
package com.jalsabex.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsabex.Earnings.EarningsActivity;
import com.jalsabex.R;
import com.jalsabex.offers.OffersActivity;
import com.jalsabex.orders.ShopOrdersActivity;
import com.jalsabex.payment.MyPaymentsActivity;
import com.jalsabex.shops.MyShopsActivity;

/**
 * The home screen: one button for each screen that no other screen opens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
    }

    /**
     * Each handler takes a View so the layout can bind it by name. None of them finishes this
     * activity, so Back from the opened screen returns here.
     */
    public void ordersClick(View view) {
        startActivity(new Intent(this, ShopOrdersActivity.class));
    }

    public void offersClick(View view) {
        startActivity(new Intent(this, OffersActivity.class));
    }

    public void earningsClick(View view) {
        startActivity(new Intent(this, EarningsActivity.class));
    }

    public void paymentsClick(View view) {
        startActivity(new Intent(this, MyPaymentsActivity.class));
    }

    public void shopsClick(View view) {
        startActivity(new Intent(this, MyShopsActivity.class));
    }
}
