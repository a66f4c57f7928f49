// Stand-in (stubs/android) for Google Maps SDK class LatLngBounds; not the real library.
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code LatLngBounds}: the smallest latitude/longitude box holding the
 * points given to its {@link Builder}.
 */
public final class LatLngBounds {

    /** South-west corner (smallest latitude and longitude); read by the map to fit the camera. */
    public final LatLng southwest;

    /** North-east corner (largest latitude and longitude). */
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Collects points and builds the box around them. */
    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        /** Widens the box so that it holds the point. */
        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Plain min and max here; Google's builder may instead span the 180° meridian when
            // that box is narrower.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /** The box; throws IllegalStateException when no point was included. */
        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
