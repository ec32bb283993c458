// Stand-in for the Google Maps SDK (com.google.android.gms.maps), because the real SDK draws only
// through the Google Play services app, which these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
