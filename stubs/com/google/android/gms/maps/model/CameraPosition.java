// Stand-in for Google Maps' CameraPosition (drawing and camera live in Google Play services, which no machine here has): the map centre.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
