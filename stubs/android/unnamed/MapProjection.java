// Stand-in (stubs/android) for Google Maps SDK class Projection; not the real library.
package unnamed;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' {@code Projection}: turns map points into pixels of the map view and
 * back, for the camera at the time it was asked for. Plain Web-Mercator: the whole world is 256 dp
 * wide at zoom 0 and twice as wide at each further level; the camera target is the view centre.
 */
public class MapProjection {

    private static final double MAX_LATITUDE = 85.05112878;

    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final int width;
    private final int height;

    MapProjection(LatLng target, float zoom, int width, int height, float density) {
        this.centerX = mercatorX(target.longitude);
        this.centerY = mercatorY(target.latitude);
        this.worldSize = worldSize(zoom, density);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = width / 2.0 + (mercatorX(location.longitude) - centerX) * worldSize;
        double y = height / 2.0 + (mercatorY(location.latitude) - centerY) * worldSize;
        return new Point(toPixel(x), toPixel(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + (point.x - width / 2.0) / worldSize;
        double y = centerY + (point.y - height / 2.0) / worldSize;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }

    /** How many pixels the given metres cover at the given latitude. */
    float metersToPixels(double meters, double latitude) {
        return (float) (meters * worldSize / (EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(latitude))));
    }

    private static int toPixel(double value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
    }

    /** Width of the whole world in pixels at the zoom level. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at 180 W, 1 at 180 E. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the top (about 85 N), 0.5 at the equator. */
    static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + radians / 2)) / (2 * Math.PI);
    }

    /** Inverse of mercatorX, wrapped into [-180, 180). */
    static double longitudeOf(double x) {
        double longitude = x * 360.0 - 180.0;
        return longitude - 360.0 * Math.floor((longitude + 180.0) / 360.0);
    }

    /** Inverse of mercatorY, kept inside the map. */
    static double latitudeOf(double y) {
        double clamped = Math.max(0.0, Math.min(1.0, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
    }
}
