// Stand-in (stubs/android) for Google Maps SDK class Marker; not the real library.
package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps' {@code Marker}: an icon placed on the map by
 * {@link MapController#addMarker}. Title and snippet are plain strings the code uses to tell its
 * markers apart; the map shows at most one info window at a time.
 */
public class MapMarker {

    private final MapController map;
    LatLng position;
    BitmapDescriptor icon;
    boolean visible;
    float anchorU;
    float anchorV;
    float rotation;
    boolean removed;
    private String title;
    private String snippet;

    /**
     * Rotation, alpha, z-index, flat and draggable settings in the options are not copied, so a
     * new marker always starts unrotated, unlike Google's, which takes them from MarkerOptions.
     */
    MapMarker(MapController map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    /** Opens this marker's info window (closing any other); does nothing while it is hidden. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public LatLng getPosition() {
        return position;
    }

    /** Turns the icon clockwise by the degrees, around the anchor. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        map.changed();
    }

    /** Hiding the marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
        map.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.changed();
    }

    /** The point of the icon placed on the position, as fractions of its width and height. */
    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        map.changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Takes the marker (and its info window) off the map; later calls on it change nothing shown. */
    public void remove() {
        map.remove(this);
    }
}
