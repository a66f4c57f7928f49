// Stand-in (stubs/android) for Google Maps SDK class PolylineOptions; not the real library.
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code PolylineOptions}. The code only creates empty ones and sets
 * points, width and colour on the added line, so it holds nothing.
 */
public final class PolylineOptions {
}
