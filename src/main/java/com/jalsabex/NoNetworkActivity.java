/*
 * Screen shown when no connection is found; EarningsActivity opens it and finishes itself. Retry
 * starts MainActivity and closes this screen, while backClick acts like the back button.
 */
package com.jalsabex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsabex.dashboard.MainActivity;

public class NoNetworkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);

        getSupportActionBar().hide();

    }

    public void backClick(View view) {
        onBackPressed();
    }


    public void retryClick(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
