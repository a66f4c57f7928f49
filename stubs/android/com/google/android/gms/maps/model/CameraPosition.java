// Stand-in (stubs/android) for Google Maps SDK class CameraPosition; not the real library.
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code CameraPosition}, handed to the camera-change listener.
 */
public final class CameraPosition {

    /** The zoom level. */
    public final float zoom;

    /**
     * Zoom only; Google's also holds target, tilt and bearing.
     */
    public CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}
