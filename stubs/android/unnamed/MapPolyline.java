// Stand-in (stubs/android) for Google Maps SDK class Polyline; not the real library.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' {@code Polyline}: a line through points drawn on the map, added by
 * {@link MapController#addPolyline}. Defaults as Google's: visible, 10 px, black.
 */
public class MapPolyline {

    private final MapController map;
    List<LatLng> points = new ArrayList<LatLng>();
    float width = 10f;
    int color = 0xFF000000;
    boolean visible = true;

    MapPolyline(MapController map) {
        this.map = map;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
    }

    /** Line width in pixels. */
    public void setWidth(float width) {
        this.width = width;
        map.changed();
    }

    public void setColor(int color) {
        this.color = color;
        map.changed();
    }

    /** The points are copied, so later changes to the list (or its backing list) are not seen. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        map.changed();
    }
}
