// Stand-in (stubs/android) for Google Maps SDK class CameraPosition; not the real library.
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code CameraPosition}, handed to the camera-change listener.
 */
public final class CameraPosition {

    /** b_2: the zoom level (Google's {@code zoom}). */
    public final float b_2;

    public CameraPosition(float zoom) {
        this.b_2 = zoom;
    }
}
