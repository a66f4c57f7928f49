// Stand-in (stubs/android) for Google Play services location API class LocationServices; not the real library.
package unnamed;

import com.google.android.gms.location.LocationRequest;

/**
 * Stand-in for Google's {@code LocationServices}: {@link #API} is what an {@link ApiClient} is
 * built with, {@link #PROVIDER} (Google's {@code FusedLocationApi}) requests location updates,
 * which here come from Android's LocationManager.
 */
public class LocationServiceApi {

    /** The location service, to add to an ApiClient (Google's {@code LocationServices.API}). */
    public static final LocationServiceApi API = new LocationServiceApi();

    /** Requests location updates (Google's {@code LocationServices.FusedLocationApi}). */
    public static final LocationServiceApi PROVIDER = API;

    private LocationServiceApi() {
    }

    /**
     * Google's {@code requestLocationUpdates}: the listener gets the device's locations, on the
     * main thread, until the client is disconnected. The client must be connected and built with
     * {@link #API}.
     */
    public void requestUpdates(ApiClient client, LocationRequest request, LocationUpdateListener listener) {
        if (!client.isConnected() || !client.hasApi(this)) {
            throw new IllegalStateException("ApiClient is not connected to the location service");
        }
        // Returns nothing, whereas Google's call returns a PendingResult for checking the
        // request's status.
        client.requestLocationUpdates(request, listener);
    }
}
