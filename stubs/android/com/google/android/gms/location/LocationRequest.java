// Stand-in (stubs/android) for Google Play services location API class LocationRequest; not the real library.
package com.google.android.gms.location;

/**
 * Stand-in for Google's fused-location {@code LocationRequest}: how often and how precisely
 * location updates are wanted.
 */
public final class LocationRequest {

    private long interval;
    private int priority;

    private LocationRequest() {
    }

    /** a(): a new request (Google's {@code create()}). */
    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** a(long): the wanted time between updates in ms (Google's {@code setInterval}). */
    public LocationRequest a(long millis) {
        this.interval = millis;
        return this;
    }

    /** b(long): the shortest time between updates in ms (Google's {@code setFastestInterval}); not used here. */
    public LocationRequest b(long millis) {
        return this;
    }

    /** a(int): the priority, 100 = high accuracy (Google's {@code setPriority}). */
    public LocationRequest a(int priority) {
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
