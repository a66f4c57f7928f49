// Stand-in (stubs/android) for Google Play services location API class LocationListener; not the real library.
package unnamed;

import android.location.Location;

/**
 * Stand-in for Google's fused-location {@code LocationListener}: receives the device locations
 * asked for through {@link LocationServiceApi#requestUpdates}.
 */
public interface LocationUpdateListener {

    void onLocationChanged(Location location);
}
