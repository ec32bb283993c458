/*
 * Lets the user pick a shop position on a Google map, limited to a circle around a town. onCreate
 * parses the town centre and radius from string extras, then loads the map asynchronously.
 * onMapReady centres the camera and registers the tap listener. Each accepted tap replaces the
 * single marker and stores the point in shop. Done hands that point back to the caller as string
 * extras.
 */
package com.jalsabex.map;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalsabex.R;

/**
 * Picks the shop's position inside the town given as town_latitude, town_longitude and
 * town_radius (kilometres). Done returns shopLatitude and shopLongitude as strings with RESULT_OK.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    GoogleMap map;
    LatLng town, shop;
    double town_radius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().hide();
        // Each extra must be present and parse as a double. A missing extra makes parseDouble
        // throw, and the activity fails during onCreate.
        town = new LatLng(Double.parseDouble(getIntent().getStringExtra("town_latitude")), Double.parseDouble(getIntent().getStringExtra("town_longitude")));
        town_radius = Double.parseDouble(getIntent().getStringExtra("town_radius"));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Taps are handled only after the map is ready, because the tap listener is set in
        // onMapReady; map stays null until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(town, 12f));
        map.setOnMapClickListener(this);
    }

    /**
     * Puts the shop's marker at the tapped point, unless it is farther from the town's centre than
     * the town's radius.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // distanceBetween writes metres into the array's first slot, while town_radius is in
        // kilometres, hence the factor of 1000. With a radius of 2.5, a tap 2,600 m away is
        // rejected and one 2,400 m away is accepted.
        float[] distance = new float[1];
        Location.distanceBetween(town.latitude, town.longitude, latLng.latitude, latLng.longitude, distance);
        if (distance[0] > town_radius * 1000) {
            Toast.makeText(this, "This place is outside the town; please choose a place within " + town_radius + " km", Toast.LENGTH_SHORT).show();
            return;
        }
        shop = latLng;
        // clear removes the previous marker, so only one shop marker shows at a time.
        map.clear();
        map.addMarker(new MarkerOptions().position(latLng).title("Shop"));
    }

    public void doneClick(View view) {
        if (shop == null) {
            Toast.makeText(this, "Please tap the map where the shop is", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // Coordinates go back as strings, so the caller must parse them.
        intent.putExtra("shopLatitude", String.valueOf(shop.latitude));
        intent.putExtra("shopLongitude", String.valueOf(shop.longitude));
        setResult(RESULT_OK, intent);
        finish();
    }
}
