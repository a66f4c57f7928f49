// Stand-in (stubs/android) for Google Maps SDK class UiSettings; not the real library.
package unnamed;

/**
 * Stand-in for Google Maps' {@code UiSettings}: which built-in controls the map shows. The
 * stand-in map draws none of them; it only keeps the choices.
 */
public class MapUiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;

    MapUiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
