// Stand-in for Google Maps' CameraPosition (drawing and camera live in Google Play services, which no machine here has): the map centre and zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
