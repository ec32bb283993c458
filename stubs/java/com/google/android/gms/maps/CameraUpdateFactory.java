// Stand-in for the Google Maps SDK (com.google.android.gms.maps), because the real SDK draws only
// through the Google Play services app, which these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
