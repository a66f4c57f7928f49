// Stand-in (stubs/android) for Google Maps SDK class CameraUpdateFactory; not the real library.
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' {@code CameraUpdateFactory}: makes the camera changes handed to
 * {@link MapController#moveCamera} and {@link MapController#animateCamera}.
 */
public class CameraUpdates {

    private CameraUpdates() {
    }

    /** toLevel: keeps the target and sets the zoom level (Google's {@code zoomTo}). */
    public static MapCameraUpdate toLevel(float zoom) {
        return new MapCameraUpdate(null, zoom, null, 0);
    }

    public static MapCameraUpdate newLatLng(LatLng target) {
        return new MapCameraUpdate(target, Float.NaN, null, 0);
    }

    public static MapCameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new MapCameraUpdate(target, zoom, null, 0);
    }

    /** Centres the bounds and zooms so that they fit the map view less the padding (pixels). */
    public static MapCameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new MapCameraUpdate(null, Float.NaN, bounds, padding);
    }
}
