// Stand-in (stubs/android) for Google Play services class GoogleApiClient; not the real library.
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's {@code GoogleApiClient}, used here for location only: connect() reports
 * (on the main thread) whether the device's LocationManager can be used; the location updates
 * requested through it come from that LocationManager and stop on disconnect().
 */
public class ApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface ConnectionFailedListener {
        void onConnectionFailed(ConnectionStatus status);
    }

    public static class Builder {

        private final Context context;
        private final List<LocationServiceApi> apis = new ArrayList<LocationServiceApi>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<ConnectionFailedListener> failedListeners = new ArrayList<ConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(LocationServiceApi api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(ConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public ApiClient build() {
            return new ApiClient(this);
        }
    }

    private final Context context;
    private final List<LocationServiceApi> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<ConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationUpdateListener, LocationListener> updates = new HashMap<LocationUpdateListener, LocationListener>();
    private boolean connecting;
    private boolean connected;

    private final Runnable connectTask = new Runnable() {

        @Override
        public void run() {
            connecting = false;
            // Success depends only on the LocationManager here; Google's client instead connects
            // to Play services and fails when they are missing or out of date.
            if (locationManager() == null) {
                for (ConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(new ConnectionStatus());
                }
                return;
            }
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }
    };

    private ApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new ArrayList<LocationServiceApi>(builder.apis);
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        this.failedListeners = new ArrayList<ConnectionFailedListener>(builder.failedListeners);
    }

    /** Connects in the background; the callbacks hear of it on the main thread. */
    public void connect() {
        if (!connected && !connecting) {
            connecting = true;
            handler.post(connectTask);
        }
    }

    /** Drops the connection and every location update requested through it. */
    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connecting = false;
        connected = false;
        LocationManager manager = locationManager();
        for (LocationListener listener : updates.values()) {
            manager.removeUpdates(listener);
        }
        updates.clear();
    }

    boolean isConnected() {
        return connected;
    }

    boolean hasApi(LocationServiceApi api) {
        return apis.contains(api);
    }

    /**
     * Forwards the LocationManager's locations to the listener (replacing an earlier request of
     * the same listener): GPS and network for high accuracy (priority 100), else network only.
     */
    void requestLocationUpdates(LocationRequest request, final LocationUpdateListener listener) {
        // No connected check here; Google's location API throws IllegalStateException when the
        // client is not yet connected.
        LocationManager manager = locationManager();
        LocationListener previous = updates.remove(listener);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        LocationListener forward = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        List<String> providers = manager.getAllProviders();
        if (request.getPriority() == 100 && providers.contains(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, forward,
                    Looper.getMainLooper());
        }
        // Both providers may report here, so a high-accuracy listener can get two fixes per
        // interval, where Google's fused provider delivers a single merged stream.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0f, forward,
                    Looper.getMainLooper());
        }
        updates.put(listener, forward);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
