// Stand-in for Google Maps' CameraUpdate (drawing and camera live in Google Play services, which no machine here has): where a camera move goes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
