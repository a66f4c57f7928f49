// Stand-in (stubs/android) for Google Play services location API class LocationRequest; not the real library.
package com.google.android.gms.location;

/**
 * Stand-in for Google's fused-location {@code LocationRequest}: how often and how precisely
 * location updates are wanted.
 */
public final class LocationRequest {

    /** Asks for the most precise locations the device can give. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private int priority;

    private LocationRequest() {
    }

    /** A new request. */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The wanted time between updates in ms. */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** The shortest time between updates in ms; not used here. */
    public LocationRequest setFastestInterval(long millis) {
        // The value is dropped here, whereas Google's LocationRequest keeps it and never delivers
        // updates faster than it.
        return this;
    }

    /** The priority, such as {@link #PRIORITY_HIGH_ACCURACY}. */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getPriority() {
        return priority;
    }
}
