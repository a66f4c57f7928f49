// Stand-in (stubs/android) for Google Maps SDK class Circle; not the real library.
package unnamed;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' {@code Circle}: a circle of a radius in metres drawn on the map, added
 * by {@link MapController#addCircle}.
 */
public class MapOverlay {

    private final MapController map;
    LatLng center;
    double radius;
    float strokeWidth;
    int strokeColor;
    int fillColor;
    boolean visible;

    MapOverlay(MapController map, CircleOptions options) {
        this.map = map;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.visible = options.isVisible();
    }

    public void setCenter(LatLng center) {
        this.center = center;
        map.changed();
    }

    /** Radius in metres. */
    public void setRadius(double radius) {
        this.radius = radius;
        map.changed();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
    }

    /** Takes the circle off the map. */
    public void remove() {
        map.remove(this);
    }
}
