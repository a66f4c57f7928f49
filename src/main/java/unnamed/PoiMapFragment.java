/*
 * Shows points of interest on a map, each as a pin plus a radius circle, and adds a
 * metric/imperial scale bar and a normal/satellite map-type popup to the map screen.
 * onActivityCreated has to run first, because it creates the POI store reference, the info-window
 * view and the scale bar that refreshPois, showPoi and onStart then use. refreshPois rebuilds the
 * overlays from the store and tags each POI pin with title "poi" and the POI id as its snippet, so
 * findPoiMarker and loadPoiAddress can map a pin back to its record. Coordinates arrive as long
 * values in units of 1/3,600,000 degree and pass through toLatLng before drawing or validation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.quarevel.client.MyApplication;
import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.LastinfoResult;

public class PoiMapFragment extends ControlFragment {
    /**
     * Up to three decimal places with no trailing zeros; the latitude and longitude formatters
     * both use it.
     */
    private static final DecimalFormat coordFormat = new DecimalFormat("0.###");

    /**
     * The same point that isValidLatLng rejects as a position.
     */
    protected static final LatLng originLatLng = new LatLng(0, 0);

    /**
     * Holds everything refreshPois draws, both POI pins and their circles, so clearOverlays can
     * remove them together; elements are typed Object because the two kinds share no shown
     * supertype.
     */
    private List<Object> overlays = new ArrayList<Object>();

    /**
     * Maps a POI id to its pin and is filled and emptied together with overlays; a repeated id
     * keeps only the last pin here, while both pins stay in overlays.
     */
    public Map<Integer, MapMarker> poiMarkers = new HashMap<Integer, MapMarker>();

    /**
     * While true, refreshPois draws nothing and clears only on a full refresh.
     */
    protected boolean suspended;

    /**
     * loadPoiAddress sets this to null when the POI already carries an address.
     */
    protected Integer pendingGeocodeId;
    private TerminalStore poiRepository;
    private PoiInfoView poiInfoView;
    protected ScaleBarController scaleBar;

    /**
     * Empty until onTerminalUpdate receives a non-null terminal, then holds that terminal's id.
     */
    protected String terminalId = "";
    private View mapTypeButton;

    public boolean visible;

    /**
     * 获取 view 在界面的显示的bitmap
     */
    protected static Bitmap viewToBitmap(View view) {
        // Measure the view
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Set the view layout to be sure
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Get the view bitmap
        view.buildDrawingCache();
        // Measuring with UNSPECIFIED lets the view take its natural content size, and laying it
        // out at the origin applies that size, so the drawing cache holds it rendered; a view that
        // was never attached would otherwise still have zero width and height.
        return view.getDrawingCache();
    }

    /**
     * Inputs are in 1/3,600,000 of a degree, i.e. thousandths of an arc-second; for example
     * 113400000 becomes 31.5 degrees.
     */
    protected static final LatLng toLatLng(long latitude, long longitude) {
        return new LatLng(latitude / 3600000.0, longitude / 3600000.0);
    }

    /**
     * The hemisphere letter comes from the sign and the magnitude is printed unsigned: 113400000
     * gives "N 31.5°", -45000000 gives "S 12.5°", and 0 counts as north.
     */
    protected static String formatLatitude(long latitude) {
        if (latitude >= 0) {
            return String.format("%1$s %2$s°", "N", coordFormat.format(latitude / 3600000.0));
        }
        return String.format("%1$s %2$s°", "S", coordFormat.format(-latitude / 3600000.0));
    }

    /**
     * 创建一个叠加了给定的两个图层的图像
     */
    protected static Bitmap createDualIconBitmap(int sourceResId1, int sourceResId2) {
        // Both images sit at the top-left of a wrap-content frame, and the second is added last so
        // it draws over the first; once measured, the frame takes the larger width and height of
        // the two icons.
        Context context = MyApplication.getContext();
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView1 = new ImageView(context);
        imageView1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        imageView1.setBackgroundResource(sourceResId1);

        ImageView imageView2 = new ImageView(context);
        imageView2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        imageView2.setBackgroundResource(sourceResId2);

        view.addView(imageView1);
        view.addView(imageView2);
        return viewToBitmap(view);
    }

    /**
     * Same scheme as formatLatitude, with E for zero and positive values and W for negative ones.
     */
    protected static String formatLongitude(long longitude) {
        if (longitude >= 0) {
            return String.format("%1$s %2$s°", "E", coordFormat.format(longitude / 3600000.0));
        }
        return String.format("%1$s %2$s°", "W", coordFormat.format(-longitude / 3600000.0));
    }

    /**
     * Converts first, so the range checks apply to degrees and not to raw units.
     */
    protected static final boolean isValidCoordinates(long latitude, long longitude) {
        return isValidLatLng(toLatLng(latitude, longitude));
    }

    /**
     * Accepts the closed ranges of plus or minus 90 latitude and plus or minus 180 longitude, but
     * rejects the exact point (0,0), the same as originLatLng.
     */
    protected static final boolean isValidLatLng(LatLng latLng) {
        return latLng.latitude >= -90.0 && latLng.latitude <= 90.0 && latLng.longitude >= -180.0 && latLng.longitude <= 180.0
                && !(latLng.latitude == 0.0 && latLng.longitude == 0.0);
    }

    /**
     * Pins and circles are removed from the map one by one before both collections are emptied,
     * which keeps the map, overlays and poiMarkers in step; objects of any other type are skipped.
     */
    private void clearOverlays() {
        for (Object overlay : overlays) {
            if (overlay instanceof MapMarker) {
                ((MapMarker) overlay).remove();
            } else if (overlay instanceof MapOverlay) {
                ((MapOverlay) overlay).remove();
            }
        }
        overlays.clear();
        poiMarkers.clear();
    }

    /**
     * Reuses the single PoiInfoView, so this method and showPoi return the same instance, showing
     * whatever content was set last.
     */
    public View showAddress(String address) {
        poiInfoView.showAddress(address);
        return poiInfoView;
    }

    public View showPoi(LastinfoResult.Poi poi) {
        poiInfoView.showPoi(poi);
        return poiInfoView;
    }

    /**
     * A null terminal keeps the previous terminalId; in either case only changed POIs are redrawn.
     */
    @Override
    public void onTerminalUpdate(LastinfoResult.Terminal terminal, boolean syncAll) {
        super.onTerminalUpdate(terminal, syncAll);
        if (terminal != null) {
            terminalId = terminal.getTid();
        }
        refreshPois(false);
    }

    /**
     * When all is true this takes a full copy of the store's POIs, and when false it takes only
     * what the store reports as changed; a null list leaves the current overlays untouched.
     */
    public void refreshPois(boolean all) {
        if (!suspended && SettingsStore.isPoiSwitchOn()) {
            List<LastinfoResult.Poi> pois;
            if (all) {
                pois = poiRepository.copyPois();
            } else {
                pois = poiRepository.pollChangedPois();
            }
            // Whatever list arrives replaces every existing overlay, not just the entries for the
            // POIs it contains.
            if (pois != null) {
                // Update all POI indicators
                clearOverlays();
                MapController map = getMapController();
                // Stroke width, stroke colour and fill are read once per refresh and shared by
                // every circle.
                float strokeWidth = getResources().getDimension(R.dimen.fen_line_width);
                int strokeColor = getResources().getColor(R.color.fen_stroke_poi);
                int fillColor = getResources().getColor(R.color.fen_fill_poi);
                for (LastinfoResult.Poi poi : pois) {
                    LatLng center = toLatLng(poi.getLatitude(), poi.getLongitude());
                    // The title "poi" and the id in the snippet are what findPoiMarker and
                    // loadPoiAddress read to recover the POI.
                    MapMarker marker = map
                            .addMarker(new MarkerOptions().position(center).title("poi").snippet(String.valueOf(poi.getId())).icon(BitmapDescriptorUtil.fromResource(R.drawable.mark_poi)));
                    overlays.add(marker);
                    poiMarkers.put(poi.getId(), marker);

                    // The POI's own radius is passed straight to the circle, which the Google Maps
                    // API measures in meters.
                    CircleOptions circleOptions = new CircleOptions().center(center).radius(poi.getRadius()).strokeWidth(strokeWidth).strokeColor(strokeColor).fillColor(fillColor);
                    overlays.add(map.addCircle(circleOptions));
                }
            }
        } else {
            // When suspended or when the POI switch is off, a partial refresh leaves old overlays
            // on the map, and only a full refresh removes them.
            if (all) {
                clearOverlays();
            }
        }
    }

    /**
     * Scans overlays linearly rather than looking up poiMarkers, and returns the first pin titled
     * "poi" whose snippet parses to the id, or null when none matches.
     */
    public MapMarker findPoiMarker(int poiId) {
        for (Object item : overlays) {
            if (!(item instanceof MapMarker)) {
                continue;
            }
            MapMarker marker = (MapMarker) item;
            if (!marker.getTitle().equals("poi")) {
                continue;
            }
            if (poiId == Integer.parseInt(marker.getSnippet())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * 载入该标注的地址
     */
    public void loadPoiAddress(final MapMarker marker) {
        // The snippet is the id written by refreshPois, so this expects a marker created there; if
        // the POI is no longer in the store, the call ends and nothing is shown.
        int poiId = Integer.parseInt(marker.getSnippet());
        final LastinfoResult.Poi poi = poiRepository.getPoi(poiId);
        if (poi == null) {
            return;
        }
        // An address longer than two characters counts as already known; a shorter one triggers a
        // reverse geocode of the POI's position.
        if (poi.getAddress().length() > 2) {
            marker.hideInfoWindow();
            pendingGeocodeId = null;
        } else {
            final LatLng latLng = toLatLng(poi.getLatitude(), poi.getLongitude());
            // On success the address is stored on the POI record itself, so a later call for the
            // same POI takes the first branch, and the pin's info window is then opened.
            ApiCallback cb = new ApiCallback(getMainActivity(), false) {
                @Override
                public void onSuccess(Object result) {
                    onGeocodeResult((GeocodeResult) result);
                }

                public void onGeocodeResult(GeocodeResult result) {
                    poi.setAddress(result.getAddress());
                    marker.showInfoWindow();
                }
            };
            ReverseGeocodeRequest api = new ReverseGeocodeRequest(getMainActivity());
            api.setLatitude(latLng.latitude);
            api.setLongitude(latLng.longitude);
            api.execute(cb);
        }
    }

    /**
     * Order matters: the store and the info view must exist before refreshPois or showPoi touch
     * them, and the scale bar must be attached to the map before onStart redraws it.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        poiRepository = TerminalStoreProvider.getInstance(getMainActivity());

        poiInfoView = new PoiInfoView(getMainActivity());

        View view = getView();
        mapTypeButton = view.findViewById(R.id.map_type_button);
        mapTypeButton.setOnClickListener(mapTypeClickListener);

        // Attaching registers the controller as the map's camera listener, so each camera move
        // recalculates both bars.
        scaleBar = new ScaleBarController(getMainActivity(), view);
        scaleBar.attach(getMapController());
    }

    private final View.OnClickListener mapTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.map_type_button:
                // Example: with a visible frame 1080 px wide starting at y=63 and the button at
                // (960, 200), the top offset is 137 and the right offset is 120; the menu uses
                // these as its top and right margins, so in that frame its right edge meets the
                // button's left edge, level with the button's top.
                int location[] = new int[2];
                Rect screenSize = new Rect();
                mapTypeButton.getLocationOnScreen(location);
                getMainActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(screenSize);
                MapTypeDialog mapTypeDialog = new MapTypeDialog(getMainActivity(), getMapController(), location[1] - screenSize.top, screenSize.width() - location[0]);
                mapTypeDialog.show();
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the camera listener so the map stops calling into this fragment's views
        // after destruction.
        scaleBar.release();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Draws the bar once for the current view, because the listener fires only on camera
        // changes; onCameraChanged does not read its argument.
        scaleBar.onCameraChanged(null);
    }

    /**
     * Sizes two scale bars, metric and imperial, to round distances by using the map projection to
     * measure how much ground a quarter of the screen width spans.
     */
    public static class ScaleBarController implements MapController.CameraChangeListener {

        private final TextView metricLabel;

        private final View metricBar;

        private final TextView imperialLabel;

        private final View imperialBar;

        private final int barMaxWidth;

        private final int barCenterY;

        private MapController map;

        /**
         * One-element output array for Location.distanceBetween, reused on every camera change.
         */
        private final float[] distanceBuffer = new float[1];

        /**
         * Round values in a 1-2-5 pattern from 1 m to 50,000 km, searched from the top down.
         */
        private static final int[] metersSteps = new int[] { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000, 10000000, 20000000,
                50000000 };

        /**
         * Runs 1-2-5 up to 2000 ft, then switches to whole-mile multiples, with 5280 ft being one
         * mile, so large scales read as 1, 2, 5, 10 miles and so on.
         */
        private static final int[] feetSteps = new int[] { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5280, 10560, 26400, 52800, 105600, 264000, 528000, 1056000, 2640000, 5280000, 10560000, 26400000, 52800000 };

        private final String metricMetersFormat;

        private final String metricKmFormat;

        private final String imperialFeetFormat;

        private final String imperialMilesFormat;

        public ScaleBarController(Context context, View rootLayout) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // Make the bar a quarter of the screen wide
            barMaxWidth = screenWidth >> 2;

            // Measure along the vertical center of the screen
            barCenterY = screenHeight >> 1;

            metricLabel = (TextView) rootLayout.findViewById(R.id.scalebar_metric_value);
            metricBar = rootLayout.findViewById(R.id.scalebar_metric_bar);
            imperialLabel = (TextView) rootLayout.findViewById(R.id.scalebar_imperial_value);
            imperialBar = rootLayout.findViewById(R.id.scalebar_imperial_bar);

            // Translations
            metricMetersFormat = "%1$d" + context.getString(R.string.scale_metric_meters);
            // Each format is "%1$d" followed by the localized unit text, so only whole numbers are
            // printed.
            metricKmFormat = "%1$d" + context.getString(R.string.scale_metric_km);
            imperialFeetFormat = "%1$d" + context.getString(R.string.scale_imperial_feet);
            imperialMilesFormat = "%1$d" + context.getString(R.string.scale_imperial_miles);
        }

        /**
         * Resizes the bars by resetting their layout width, since setLayoutParams is what requests
         * a new layout; postInvalidate may also be called from a non-UI thread.
         */
        private void updateBars(int metricWidth, String metricText, int imperialWidth, String imperialText) {
            metricLabel.setText(metricText);
            ViewGroup.LayoutParams metricParams = metricBar.getLayoutParams();
            metricParams.width = metricWidth;
            metricBar.setLayoutParams(metricParams);
            metricBar.postInvalidate();

            imperialLabel.setText(imperialText);
            ViewGroup.LayoutParams imperialParams = imperialBar.getLayoutParams();
            imperialParams.width = imperialWidth;
            imperialBar.setLayoutParams(imperialParams);
            imperialBar.postInvalidate();
        }

        /**
         * A second call finds map null and does nothing.
         */
        public void release() {
            if (map != null) {
                map.setOnCameraChangeListener(null);
                map = null;
            }
        }

        /**
         * The scale is taken from the current projection, not from newPosition, which is why
         * onStart can pass null; attach must already have set map.
         */
        @Override
        public void onCameraChanged(CameraPosition newPosition) {
            MapProjection projection = map.getProjection();

            // Get latlng of screen beneath both ends of the scalebar
            LatLng left = projection.fromScreenLocation(new Point(0, barCenterY));
            LatLng right = projection.fromScreenLocation(new Point(barMaxWidth, barCenterY));

            int meters;
            int metricScaleWidth;
            int feet;
            int imperialScaleWidth;

            // Calculate distances across the selected range

            Location.distanceBetween(left.latitude, left.longitude, right.latitude, right.longitude, distanceBuffer);
            // distanceBetween yields meters; the feet value converts them with a 3.28 factor.
            meters = (int) distanceBuffer[0];
            feet = (int) (distanceBuffer[0] * 3.28f);

            // Approximate to nearest known distances
            int meterIndex;
            // Picks the largest step not above the distance: for 2000 m the loop stops at index
            // 11, where 2000 <= 2000 < 5000, and meters becomes 2000; below 1 m or from 50,000,000
            // m up no pair matches, meterIndex ends at 0 and meters keeps the raw distance.
            for (meterIndex = metersSteps.length - 1; meterIndex > 0; --meterIndex) {
                if (metersSteps[meterIndex - 1] <= meters && meters < metersSteps[meterIndex]) {
                    meters = metersSteps[meterIndex - 1];
                    break;
                }
            }
            // Scales the bar by rounded over measured distance: with a 270 px maximum and 2000 m
            // measured, 270*2000/2000 keeps 270 px; the long cast keeps barMaxWidth times steps as
            // large as 50,000,000 from overflowing int.
            metricScaleWidth = (int) ((long) barMaxWidth * meters / distanceBuffer[0]);

            // If too small, then show one step earlier than previous if available
            if (metricScaleWidth < barMaxWidth / 2) {
                // meterIndex must be 2 or more so that meterIndex-2 is a valid index; the width is
                // then recomputed for that step.
                if (meterIndex >= 2) {
                    meters = metersSteps[meterIndex - 2];
                    metricScaleWidth = (int) ((long) barMaxWidth * meters / distanceBuffer[0]);
                }
            }

            // Prints whole kilometers from 1000 m up, using integer division, and meters below
            // that; 2000 m prints "2" followed by the km text.
            String metricText = meters >= 1000 ? String.format(metricKmFormat, meters / 1000) : String.format(metricMetersFormat, meters);

            int feetIndex;
            // Same search over feetSteps: 2000 m is 6560 ft, which falls between 5280 and 10560,
            // so feet becomes 5280.
            for (feetIndex = feetSteps.length - 1; feetIndex > 0; --feetIndex) {
                if (feetSteps[feetIndex - 1] <= feet && feet < feetSteps[feetIndex]) {
                    feet = feetSteps[feetIndex - 1];
                    break;
                }
            }
            // Divides by the same 3.28-scaled distance used to compute feet, so 270*5280/6560
            // gives a 217 px bar.
            imperialScaleWidth = (int) ((long) barMaxWidth * feet / (distanceBuffer[0] * 3.28f));

            // If too small, then show one step earlier than previous if available
            if (imperialScaleWidth < barMaxWidth / 2) {
                if (feetIndex >= 2) {
                    feet = feetSteps[feetIndex - 2];
                    imperialScaleWidth = (int) ((long) barMaxWidth * feet / (distanceBuffer[0] * 3.28f));
                }
            }
            // Prints whole miles from 5280 ft up, so the example shows "1" followed by the miles
            // text.
            String imperialText = feet >= 5280 ? String.format(imperialMilesFormat, feet / 5280) : String.format(imperialFeetFormat, feet);

            updateBars(metricScaleWidth, metricText, imperialScaleWidth, imperialText);
        }

        /**
         * Keeps the controller for later projection lookups and for release, and registers this
         * object through the map's camera-listener setter.
         */
        public void attach(MapController map_) {
            map = map_;
            map.setOnCameraChangeListener(this);
        }
    }

    /**
     * A dialog whose whole content is a dimmed MapTypeMenu, placed by pixel offsets from the top
     * and from the right.
     */
    public static class MapTypeDialog extends Dialog {

        static class MapTypeMenu extends RelativeLayout implements View.OnClickListener {

            private final MapController map;

            private final Dialog owner;

            /**
             * aboveY becomes the top margin and leftOfX the right margin of the inflated menu,
             * which is pinned to the parent's top-right corner.
             */
            public MapTypeMenu(Context context, Dialog owner, MapController map, int aboveY, int leftOfX) {
                super(context);

                this.owner = owner;
                this.map = map;

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                param.setMargins(0, aboveY, leftOfX, 0);

                View menuView = LayoutInflater.from(context).inflate(R.layout.map_type_menu, this, false);
                addView(menuView, param);

                View btnNormal = menuView.findViewById(R.id.map_type_normal);
                View btnSatellite = menuView.findViewById(R.id.map_type_satellite);

                // Any map type other than satellite marks the normal button as selected.
                if (map.getMapType() == MapController.MAP_TYPE_SATELLITE) {
                    btnSatellite.setSelected(true);
                    btnNormal.setSelected(false);
                } else {
                    btnSatellite.setSelected(false);
                    btnNormal.setSelected(true);
                }

                btnNormal.setOnClickListener(this);
                btnSatellite.setOnClickListener(this);

                // Grows the menu from nothing to full size around a pivot at its right edge, 22%
                // of its height down, over 150 ms, so it unfolds leftward from the button side.
                ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.22f);
                anim.setDuration(150);
                menuView.startAnimation(anim);
            }

            /**
             * Fills the whole layout with black at alpha 0x50 before the menu is drawn, dimming
             * the map behind it.
             */
            @Override
            protected void dispatchDraw(Canvas canvas) {
                canvas.drawColor(0x50000000);
                super.dispatchDraw(canvas);
            }

            /**
             * Either button applies its map type and closes the dialog; a click from any other
             * view using this listener also closes it.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.map_type_normal:
                    map.setMapType(MapController.MAP_TYPE_NORMAL);
                    break;
                case R.id.map_type_satellite:
                    map.setMapType(MapController.MAP_TYPE_SATELLITE);
                    break;
                }

                owner.dismiss();
            }

            /**
             * A touch that reaches this full-window layout, meaning one no child view consumed,
             * closes the dialog.
             */
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                owner.dismiss();
                return super.onTouchEvent(event);
            }
        }

        public MapTypeDialog(Context context, MapController map, int aboveYPx, int leftOfXPx) {
            super(context, R.style.customDialog);

            MapTypeMenu menu = new MapTypeMenu(context, this, map, aboveYPx, leftOfXPx);
            menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(menu);
        }
    }

    /**
     * Content view for a map info window, filled either with a bare address or with a full POI
     * record; the same instance is reused across calls.
     */
    static class PoiInfoView extends FrameLayout {
        private final TextView addressView;

        private final TextView nameView;

        private final TextView noteView;

        private final ImageView avatarView;

        private Context context;

        public PoiInfoView(Context context) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.map_poi_window, this, true);

            avatarView = (ImageView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.poi_name);
            addressView = (TextView) view.findViewById(R.id.reverse_geocode_result);
            noteView = (TextView) view.findViewById(R.id.remark);
            this.context = context;
        }

        public void showAddress(String address) {
            // A placed spot has no name or note, so an earlier POI's are cleared.
            nameView.setText("");
            noteView.setVisibility(View.GONE);
            // Addresses shorter than two characters show the unknown-address string instead.
            if (address.length() < 2) {
                addressView.setText(R.string.address_uknown);
            } else {
                addressView.setText(address);
            }
        }

        /**
         * Unlike showAddress, this shows the note only when it is non-empty and loads the POI's
         * avatar through ImageLoader.
         */
        public void showPoi(LastinfoResult.Poi poi) {
            String address = poi.getAddress();
            if (address.length() < 2) {
                addressView.setText(R.string.address_uknown);
            } else {
                addressView.setText(address);
            }
            nameView.setText(poi.getName());
            String note = poi.getNote();
            if (note != null && note.length() > 0) {
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(note);
            } else {
                noteView.setVisibility(View.GONE);
            }
            ImageLoader.load(context, poi.getAvatarPath(), avatarView);
        }

        /**
         * Caps the width at screen width minus 40 dp: on a 1080 px screen at density 3 that is 960
         * px, and a wider first measurement is redone at exactly 960 px.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int measuredWidth = getMeasuredWidth();
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            int maxWidth = (int) (metrics.widthPixels - metrics.density * 40.0f);
            if (maxWidth < measuredWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
