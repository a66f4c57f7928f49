// Stand-in (stubs/android) for Google Maps SDK class LatLng; not the real library.
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code LatLng}: one point on the earth, in degrees. The values are kept
 * as given (no clamping), so callers can still tell an out-of-range point.
 */
public final class LatLng {

    public final double latitude;

    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
