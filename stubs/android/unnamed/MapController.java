// Stand-in (stubs/android) for Google Maps SDK class GoogleMap; not the real library.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' {@code GoogleMap}: keeps the markers, circles and polylines, the
 * camera (target and zoom), the listeners (one per event), the traffic flag, the map type and the
 * one open info window, and shows them on the map view of {@code SupportMapFragment}: the shapes
 * are drawn as its background, the info window is a child view above its marker, a tap becomes a
 * marker, info-window or map click, a drag moves the camera and a pinch zooms.
 */
public class MapController {

    public interface MapClickListener {
        void onMapClick(LatLng position);
    }

    public interface MarkerClickListener {
        /** True when the click was handled; false lets the map open the info window and centre. */
        boolean onMarkerClick(MapMarker marker);
    }

    public interface InfoWindowClickListener {
        void onInfoWindowClick(MapMarker marker);
    }

    /** Google's {@code InfoWindowAdapter}: the whole window, or else only its contents. */
    public interface InfoWindowProvider {
        View getInfoWindow(MapMarker marker);

        View getInfoContents(MapMarker marker);
    }

    /** Google's {@code OnCameraChangeListener}. */
    public interface CameraChangeListener {
        void onCameraChanged(CameraPosition position);
    }

    /** Map types, as in Google Maps: the plain road map and the satellite view. */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final FrameLayout view;
    private final Context context;
    private final DisplayMetrics metrics;
    private final FrameLayout infoWindow;
    private final List<MapMarker> markers = new ArrayList<MapMarker>();
    private final List<MapOverlay> circles = new ArrayList<MapOverlay>();
    private final List<MapPolyline> polylines = new ArrayList<MapPolyline>();
    private final MapUiSettings uiSettings = new MapUiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private InfoWindowProvider infoWindowProvider;
    private MapClickListener mapClickListener;
    private MarkerClickListener markerClickListener;
    private InfoWindowClickListener infoWindowClickListener;
    private CameraChangeListener cameraChangeListener;
    private MapMarker infoWindowMarker;

    /** Shows the map on the given view (the view of SupportMapFragment). */
    public MapController(FrameLayout view) {
        this.view = view;
        this.context = view.getContext();
        this.metrics = context.getResources().getDisplayMetrics();
        infoWindow = new FrameLayout(context);
        infoWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (infoWindowMarker != null && infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                }
            }
        });
        view.setBackground(new Drawable() {

            @Override
            public void draw(Canvas canvas) {
                drawMap(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        });
        final ScaleGestureDetector pinch = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The zoom changes about the current target, whereas the real map keeps
                        // the point under the pinch focus in place. Drags only pan here: there is
                        // no fling, rotation or tilt.
                        zoom = clampZoom(zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                        cameraChanged();
                        return true;
                    }
                });
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!pinch.isInProgress()) {
                    pan(distanceX, distanceY);
                }
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pinch.onTouchEvent(event);
                gestures.onTouchEvent(event);
                return true;
            }
        });
    }

    public MapMarker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        MapMarker marker = new MapMarker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public MapOverlay addCircle(CircleOptions options) {
        MapOverlay circle = new MapOverlay(this, options);
        circles.add(circle);
        changed();
        return circle;
    }

    public MapPolyline addPolyline(PolylineOptions options) {
        // The options are ignored, so the polyline starts without their points, width or colour,
        // whereas Google's map builds the polyline from them.
        MapPolyline polyline = new MapPolyline(this);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public void moveCamera(MapCameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update.bounds, update.padding);
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = clampZoom(update.zoom);
            }
        }
        cameraChanged();
    }

    /** Moves the camera at once, as moveCamera does. */
    public void animateCamera(MapCameraUpdate update) {
        moveCamera(update);
    }

    /** Removes every marker, circle and polyline (and the info window). */
    public void clear() {
        hideInfoWindow(infoWindowMarker);
        for (MapMarker marker : markers) {
            marker.removed = true;
        }
        markers.clear();
        circles.clear();
        polylines.clear();
        changed();
    }

    public MapProjection getProjection() {
        return new MapProjection(target, zoom, width(), height(), metrics.density);
    }

    /** 1 = normal, 2 = satellite. */
    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        // Any value is kept, but every type other than satellite is drawn like the normal map, so
        // Google's terrain, hybrid and none types all show the normal background.
        mapType = type;
        changed();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only stored: no traffic layer is drawn, unlike Google's map.
        trafficEnabled = enabled;
    }

    /** Google's my-location layer; the stand-in only keeps the choice. */
    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here, whereas Google's map throws SecurityException
        // without one.
        myLocationEnabled = enabled;
    }

    public MapUiSettings getUiSettings() {
        return uiSettings;
    }

    /** Google's {@code setInfoWindowAdapter}; null restores the default window. */
    public void setInfoWindowProvider(InfoWindowProvider provider) {
        infoWindowProvider = provider;
    }

    public void setOnMapClickListener(MapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(MarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(InfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(CameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * Opens the marker's info window in place of any open one: the provider's whole window, else
     * its contents in a white frame, else (no provider view) the title and snippet, but only when
     * the marker has a title.
     */
    void showInfoWindow(MapMarker marker) {
        if (marker.removed || !marker.visible) {
            return;
        }
        View content = null;
        boolean framed = false;
        if (infoWindowProvider != null) {
            content = infoWindowProvider.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowProvider.getInfoContents(marker);
                framed = true;
            }
        }
        if (content == null) {
            if (marker.getTitle() == null) {
                return;
            }
            TextView text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            content = text;
            framed = true;
        }
        infoWindow.removeAllViews();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        int padding = framed ? (int) (8 * metrics.density) : 0;
        infoWindow.setBackgroundColor(framed ? Color.WHITE : Color.TRANSPARENT);
        infoWindow.setPadding(padding, padding, padding, padding);
        // The content is added as a live view, so it keeps updating and its clickable children
        // take taps; Google's map shows a snapshot image of the view instead.
        infoWindow.addView(content);
        if (infoWindow.getParent() == null) {
            view.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        infoWindowMarker = marker;
        placeInfoWindow();
    }

    void hideInfoWindow(MapMarker marker) {
        if (marker != null && infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindow.removeAllViews();
            view.removeView(infoWindow);
        }
    }

    boolean isInfoWindowShown(MapMarker marker) {
        return infoWindowMarker == marker;
    }

    void remove(MapMarker marker) {
        hideInfoWindow(marker);
        marker.removed = true;
        markers.remove(marker);
        changed();
    }

    void remove(MapOverlay circle) {
        circles.remove(circle);
        changed();
    }

    /** Redraws after a change of a marker, shape or the camera. */
    void changed() {
        view.invalidate();
        placeInfoWindow();
    }

    private void cameraChanged() {
        changed();
        if (cameraChangeListener != null) {
            // The position passed holds only the zoom, whereas Google's listener gets the target,
            // zoom, tilt and bearing.
            cameraChangeListener.onCameraChanged(new CameraPosition(zoom));
        }
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    private void fitBounds(LatLngBounds bounds, int padding) {
        double west = MapProjection.mercatorX(bounds.southwest.longitude);
        double east = MapProjection.mercatorX(bounds.northeast.longitude);
        double north = MapProjection.mercatorY(bounds.northeast.latitude);
        double south = MapProjection.mercatorY(bounds.southwest.latitude);
        target = new LatLng(MapProjection.latitudeOf((north + south) / 2),
                MapProjection.longitudeOf((west + east) / 2));
        // Before layout, the display size stands in for the view size, whereas Google's map throws
        // IllegalStateException for a bounds update made before the map is laid out.
        double freeWidth = Math.max(1, width() - 2 * padding);
        double freeHeight = Math.max(1, height() - 2 * padding);
        // Pixels per world width at which the bounds just fit; a single point takes the largest zoom.
        double scale = Math.min(freeWidth / Math.max(east - west, 1e-12), freeHeight / Math.max(south - north, 1e-12));
        zoom = clampZoom((float) (Math.log(scale / MapProjection.worldSize(0, metrics.density)) / Math.log(2)));
    }

    private void pan(float dx, float dy) {
        double world = MapProjection.worldSize(zoom, metrics.density);
        double x = MapProjection.mercatorX(target.longitude) + dx / world;
        double y = MapProjection.mercatorY(target.latitude) + dy / world;
        target = new LatLng(MapProjection.latitudeOf(y), MapProjection.longitudeOf(x));
        cameraChanged();
    }

    /**
     * A tap on a marker icon (the top one) goes to the marker-click listener; when it does not
     * handle it, the marker's info window opens and the camera centres on it. A tap elsewhere
     * closes the info window and goes to the map-click listener.
     */
    private void tap(float x, float y) {
        MapProjection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            MapMarker marker = markers.get(i);
            if (marker.visible && iconBounds(marker, icon(marker), projection).contains((int) x, (int) y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    moveCamera(CameraUpdates.newLatLng(marker.position));
                }
                return;
            }
        }
        hideInfoWindow(infoWindowMarker);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    private Drawable icon(MapMarker marker) {
        if (marker.icon != null) {
            return marker.icon.getDrawable(context);
        }
        // Without an icon, a plain red 24 dp circle is drawn instead of Google's default pin
        // image.
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(Color.RED);
        int size = (int) (24 * metrics.density);
        pin.setSize(size, size);
        return pin;
    }

    private Rect iconBounds(MapMarker marker, Drawable icon, MapProjection projection) {
        int iconWidth = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (24 * metrics.density);
        int iconHeight = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (24 * metrics.density);
        Point point = projection.toScreenLocation(marker.position);
        int left = Math.round(point.x - marker.anchorU * iconWidth);
        int top = Math.round(point.y - marker.anchorV * iconHeight);
        return new Rect(left, top, left + iconWidth, top + iconHeight);
    }

    /** Puts the open info window centred above its marker's icon. */
    private void placeInfoWindow() {
        if (infoWindowMarker == null) {
            return;
        }
        infoWindow.measure(View.MeasureSpec.makeMeasureSpec(width(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height(), View.MeasureSpec.AT_MOST));
        Rect icon = iconBounds(infoWindowMarker, icon(infoWindowMarker), getProjection());
        infoWindow.setTranslationX(icon.centerX() - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(icon.top - infoWindow.getMeasuredHeight());
    }

    private void drawMap(Canvas canvas) {
        // The map itself is one flat colour per type, with none of the tiles, roads or labels of
        // Google's map; only circles, polylines and markers are drawn over it.
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF4B5E3C : 0xFFEAE6DF);
        MapProjection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (MapOverlay circle : circles) {
            if (circle.visible && circle.center != null) {
                Point center = projection.toScreenLocation(circle.center);
                float radius = projection.metersToPixels(circle.radius, circle.center.latitude);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.fillColor);
                canvas.drawCircle(center.x, center.y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.strokeWidth);
                paint.setColor(circle.strokeColor);
                canvas.drawCircle(center.x, center.y, radius, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        for (MapPolyline line : polylines) {
            if (line.visible && line.points.size() > 1) {
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    Point point = projection.toScreenLocation(line.points.get(i));
                    if (i == 0) {
                        path.moveTo(point.x, point.y);
                    } else {
                        path.lineTo(point.x, point.y);
                    }
                }
                paint.setStrokeWidth(line.width);
                paint.setColor(line.color);
                canvas.drawPath(path, paint);
            }
        }
        for (MapMarker marker : markers) {
            if (marker.visible) {
                Drawable icon = icon(marker);
                Point point = projection.toScreenLocation(marker.position);
                canvas.save();
                canvas.rotate(marker.rotation, point.x, point.y);
                icon.setBounds(iconBounds(marker, icon, projection));
                icon.draw(canvas);
                canvas.restore();
            }
        }
    }
}
