// Stand-in (stubs/android) for Google Maps SDK class CameraUpdate; not the real library.
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' {@code CameraUpdate}: one camera change, made by {@link CameraUpdates}
 * and applied by {@link MapController#moveCamera} / {@link MapController#animateCamera}.
 */
public class MapCameraUpdate {

    /** New target, or null to keep the current one. */
    final LatLng target;

    /** New zoom level, or NaN to keep the current one. */
    final float zoom;

    /** Area to show whole, or null; when set, target and zoom are worked out from it. */
    final LatLngBounds bounds;

    /** Pixels kept free around the bounds. */
    final int padding;

    MapCameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
