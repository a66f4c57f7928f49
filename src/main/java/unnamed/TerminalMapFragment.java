/*
 * Shows one selected tracker terminal on a Google map, together with the points of interest
 * handled by the parent map fragment. onTerminalUpdate is the central path: it moves and re-icons
 * the terminal marker, heading arrow and accuracy circle, syncs the button states with the data
 * store and tracking flag, recenters when a terminal is first bound or explicitly refreshed, and
 * shows the network or real-time hint. Button presses start server requests: refresh, trace
 * toggling and emergency status. Their replies come back through refreshTrackers, which calls
 * onTerminalUpdate again. The phone's own location is tracked through ApiClient, and the static
 * tracking flag survives fragment recreation. onActivityCreated must run before the other
 * handlers, because it creates the overlays, the client and the broadcast registration that
 * onDestroy releases.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.LastinfoResult;

/**
 * One instance serves as its own click, connection, location, map-click, marker and info-window
 * listener, so all these callbacks share the fields below.
 */
public class TerminalMapFragment extends PoiMapFragment
        implements View.OnClickListener, ApiClient.ConnectionCallbacks, ApiClient.ConnectionFailedListener,
        LocationUpdateListener, MapController.MapClickListener,
        MapController.InfoWindowClickListener,
        MapController.InfoWindowProvider,
        MapController.MarkerClickListener {

    /**
     * Shared by every instance and handed to the location provider in onConnected: updates every
     * 5000 ms, accepted as often as every 16 ms, at high accuracy.
     */
    private static final LocationRequest locationRequest =
            LocationRequest.create()
                    .setInterval(5000L)
                    .setFastestInterval(16L)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Filled in onActivityCreated from the parent's getMapController; every overlay below is added
     * through it.
     */
    private MapController map;
    private TerminalStore dataStore;
    /**
     * The terminal currently bound to the marker and info window; null until the first
     * onTerminalUpdate, which is why most handlers check it before use.
     */
    private LastinfoResult.Terminal terminal;

    private View favoriteButton;
    private View trackButton;
    private View trafficButton;
    private View emergencyButton;
    private View emergencyBadge;

    /**
     * Latest phone fix from onLocationChanged; cleared when tracking is turned off, so recenterMap
     * then frames only the terminal.
     */
    private Location lastLocation;
    /**
     * Guards refreshTrackers against overlapping requests; the tracker callback clears it on
     * result, error or cancel.
     */
    private boolean refreshing;
    /**
     * Marker drawn at the terminal's position; its untitled state sends getInfoContents to the
     * terminal branch.
     */
    private MapMarker myMarker;
    /**
     * Arrow drawn over the terminal while it moves; its title "degree" lets onMarkerClick forward
     * taps to myMarker.
     */
    private MapMarker headingMarker;
    /**
     * Circle around the terminal whose radius is taken from the terminal's accuracy value on each
     * update.
     */
    private MapOverlay accuracyCircle;
    /**
     * Draws the stored trace points for the terminal when the data store has a trace for its id.
     */
    private MapPolyline trackLine;
    /**
     * Created hidden; the code here only ever sets it hidden again when tracking changes or a
     * terminal update arrives.
     */
    private MapPolyline historyLine;
    /**
     * Together with lastIconType, the cache key for iconBitmap, so the composite bitmap is rebuilt
     * only when either resource id changes.
     */
    private int lastIconRes;
    private int lastIconType;
    /**
     * Composite marker bitmap for ZJ300 terminals; recycled in onDestroy.
     */
    private Bitmap iconBitmap;
    /**
     * Kept current by the camera listener, restored from settings in onActivityCreated and saved
     * back in onDestroy.
     */
    private float zoomLevel;
    /**
     * Emergency cooldown in seconds as last reported by the server; null forces a fresh request,
     * and binding a different terminal resets it to null.
     */
    private Integer nextTime;
    /**
     * Static, so the tracking choice outlives this fragment; setupViews, setupMap and onResume
     * read it on recreation.
     */
    public static boolean tracking = false;
    private ApiClient apiClient;
    private TerminalInfoView infoView;
    private PositionFilter positionFilter;
    /**
     * Wall-clock milliseconds when nextTime arrived; showCooldownDialog subtracts the time elapsed
     * since then.
     */
    private long lastRequestTime;
    private View hintView;
    private TextView hintText;
    /**
     * Set by MainActivity when an activity it started returns; nothing reads it yet.
     */
    private boolean returnedFromActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_terminal_map, container, false);
        favoriteButton = view.findViewById(R.id.btn_favorite);
        trackButton = view.findViewById(R.id.btn_track);
        trafficButton = view.findViewById(R.id.btn_traffic);
        emergencyButton = view.findViewById(R.id.btn_emergency);
        emergencyBadge = view.findViewById(R.id.btn_emergency_badge);
        // All six buttons route to the single onClick switch; the emergency badge is display only.
        favoriteButton.setOnClickListener(this);
        trackButton.setOnClickListener(this);
        trafficButton.setOnClickListener(this);
        emergencyButton.setOnClickListener(this);
        view.findViewById(R.id.btn_refresh).setOnClickListener(this);
        view.findViewById(R.id.btn_location).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupViews runs here rather than in onCreateView because it reads getView(), which is
        // set only after onCreateView returns.
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.menu_map);
        setupViews();
        setupMap();
        map = getMapController();
        map.setInfoWindowProvider(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnCameraChangeListener(mCameraListener);
        // The saved zoom is applied before anything else moves the camera, so the first recenter
        // animates at that level.
        zoomLevel = SettingsStore.getLevel();
        map.moveCamera(CameraUpdates.toLevel(zoomLevel));
        dataStore = TerminalStoreProvider.getInstance(getHostContext());
        dataStore.getSelectedTerminal();
        // terminalId and visible are fields of the parent; they are seeded before
        // refreshPois(true) asks the parent to load POIs.
        terminalId = dataStore.getSelectedTerminal().getTid();
        visible = true;
        refreshPois(true);

        Resources res = getResources();
        MarkerOptions options;
        CircleOptions circleOptions;

        // Both markers start hidden at originLatLng and are positioned only once onTerminalUpdate
        // has a valid coordinate; the 0.5, 0.9 anchor puts the icon's bottom-centre area on the
        // point.
        options = new MarkerOptions()
                .position(originLatLng)
                .visible(false)
                .title("degree")
                .icon(BitmapDescriptorUtil.fromResource(R.mipmap.ic_heading))
                .anchor(0.5f, 0.9f);
        headingMarker = map.addMarker(options);

        options = new MarkerOptions()
                .position(originLatLng)
                .visible(false)
                .icon(BitmapDescriptorUtil.fromResource(R.mipmap.marker_default))
                .anchor(0.5f, 0.9f);
        myMarker = map.addMarker(options);

        // Radius 0 and hidden until onTerminalUpdate sets the centre and accuracy.
        circleOptions = new CircleOptions()
                .center(originLatLng)
                .visible(false)
                .radius(0.0)
                .strokeWidth(res.getDimension(R.dimen.accuracy_stroke_width))
                .strokeColor(res.getColor(R.color.accuracy_stroke))
                .fillColor(res.getColor(R.color.accuracy_fill));
        accuracyCircle = map.addCircle(circleOptions);

        // Both lines start empty and hidden; trackLine receives points later from the data store.
        trackLine = map.addPolyline(new PolylineOptions());
        trackLine.setVisible(false);
        trackLine.setWidth(res.getDimension(R.dimen.trace_line_width));
        trackLine.setColor(res.getColor(R.color.trace_line));

        historyLine = map.addPolyline(new PolylineOptions());
        historyLine.setVisible(false);
        historyLine.setWidth(res.getDimension(R.dimen.trace_line_width));
        historyLine.setColor(res.getColor(R.color.history_line));

        // One info view is reused for every terminal info window; its listener triggers reverse
        // geocoding when a new terminal has no address.
        infoView = new TerminalInfoView(getHostContext());
        infoView.setListener(mInfoListener);

        // Built but not connected here; connect happens in onResume while tracking, on turning
        // tracking on, or after returning from location settings.
        apiClient = new ApiClient.Builder(getHostContext().getApplicationContext())
                .addApi(LocationServiceApi.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        positionFilter = new PositionFilter();

        IntentFilter filter = new IntentFilter();
        filter.addAction("us.quarevel.client.update");
        // Requiring that permission limits delivery to senders that hold it; the matching
        // unregisterReceiver is in onDestroy.
        getActivity().registerReceiver(updateReceiver, filter, "us.quarevel.client.permission.BROADCAST", null);

        if (map != null) {
            // The traffic button starts from the map's real state, since toggleTraffic flips
            // whatever the button shows.
            trafficButton.setSelected(map.isTrafficEnabled());
        }
    }

    /**
     * Finds the hint bar and shows the tracking state, which is static and outlives the fragment.
     */
    private void setupViews() {
        hintView = getView().findViewById(R.id.hint_bar);
        hintText = (TextView) getView().findViewById(R.id.hint_text);
        trackButton.setSelected(tracking);
    }

    /**
     * The shared map shows the user's own location while tracking is on.
     */
    private void setupMap() {
        getMapController().setMyLocationEnabled(tracking);
    }

    public void setReturnedFromActivity(boolean returned) {
        returnedFromActivity = returned;
    }

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of the extra matters; its value is never read.
            if (intent.hasExtra("update_center")) {
                recenterIfLocated();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is obtained from the parent, so its my-location layer is switched off explicitly
        // rather than left on for later users.
        map.setMyLocationEnabled(false);
        if (hintView.isShown()) {
            hintView.setVisibility(View.GONE);
        }
        // Balances the registerReceiver call in onActivityCreated; skipping it would leak the
        // receiver past the fragment.
        getActivity().unregisterReceiver(updateReceiver);
        if (iconBitmap != null) {
            iconBitmap.recycle();
        }
        // Persists the zoom last recorded by mCameraListener so the next onActivityCreated
        // restores it.
        SettingsStore.setLevel(zoomLevel);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnecting stops location updates while the fragment is paused; onResume reconnects
        // only if tracking is still on.
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tracking && apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the location settings screen
        if (isLocationEnabled()) {
            tracking = true;
            trackButton.setSelected(true);
            apiClient.connect();
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_refresh:
                refreshTrackers();
                break;

            case R.id.btn_favorite:
                toggleFavorite();
                break;

            case R.id.btn_location:
                centerOnTerminal();
                break;

            case R.id.btn_traffic:
                // Toggle traffic visibility
                toggleTraffic();
                showToast(R.string.toast_traffic_toggled, Toast.LENGTH_SHORT);
                break;

            case R.id.btn_track:
                // Tracking toggles only when checkPermissions returns true for both storage and
                // fine location.
                if (AndroidUtils.checkPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    toggleTracking();
                    showToast(R.string.toast_my_location_toggled,
                            Toast.LENGTH_SHORT);
                }
                break;

            case R.id.btn_emergency:
                // Status 0 asks the server for 1, status 1 asks for 0, and any other status goes
                // through the cooldown dialog.
                if (terminal.getEmergency().status == 0) {
                    setEmergencyStatus(1);
                } else if (terminal.getEmergency().status == 1) {
                    setEmergencyStatus(0);
                } else {
                    // The first press fetches "next_time" and stamps lastRequestTime; later
                    // presses reuse the cached value, so the server is asked once until nextTime
                    // is cleared.
                    if (nextTime == null) {
                        NextEmergencyTimeRequest nextEmergencyTimeRequest = new NextEmergencyTimeRequest(
                                getActivity());
                        nextEmergencyTimeRequest.setTerminalId(terminal.getTid());
                        nextEmergencyTimeRequest.execute(new ApiCallback(getHostContext()) {

                            public void onResult(CommonResult result) {
                                lastRequestTime = System.currentTimeMillis();
                                nextTime = result.getJsonObject().get("next_time").getAsInt();
                                showCooldownDialog(nextTime);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                onResult((CommonResult) o);
                            }
                        });
                    } else {
                        showCooldownDialog(nextTime);
                    }
                }
                break;
        }
    }

    /**
     * Remaining time is the server cooldown minus whole seconds elapsed since it was fetched; for
     * example, next_time 600 fetched 120 s ago gives 480 s. Confirming sends status 0.
     */
    private void showCooldownDialog(int nextTime) {
        int offset = (int) ((System.currentTimeMillis() - lastRequestTime) / 1000);
        int timeLeft = nextTime - offset;
        ConfirmDialog.Callback callback = new ConfirmDialog.Callback() {

            @Override
            public void onResult(ConfirmDialog dialog, boolean confirmed) {
                if (confirmed) {
                    setEmergencyStatus(0);
                }
            }
        };
        new ConfirmDialog.Builder(getHostContext())
                .setMessage(getString(R.string.emergency_cooldown_confirm, TimeFormatter.formatDuration(timeLeft)))
                .setListener(callback)
                .build()
                .show();
    }

    private void setEmergencyStatus(int status) {
        EmergencyTask emergencyTask = new EmergencyTask(getHostContext());
        emergencyTask.setTerminalId(terminal.getTid());
        emergencyTask.setStatus(status);
        emergencyTask.execute(new ApiCallback(getHostContext()) {

            public void onResult(CommonResult result) {
                // A logged-out terminal (login 0) gets a queued notice instead of a refresh;
                // otherwise refreshTrackers pulls the new emergency state.
                if (terminal.getLogin() == 0) {
                    showToast(R.string.emergency_offline_queued, 1000);
                } else {
                    refreshTrackers();
                }
            }

            @Override
            public void onSuccess(Object o) {
                onResult((CommonResult) o);
            }
        });
    }

    private void centerOnTerminal() {
        if (terminal != null) {
            long latitude = terminal.getLatitude();
            long longitude = terminal.getLongitude();
            // Coordinates are stored as longs and converted by the parent's toLatLng; the camera
            // moves only when the result passes isValidLatLng.
            LatLng terminalPosition = toLatLng(latitude, longitude);
            if (isValidLatLng(terminalPosition)) {
                map.animateCamera(CameraUpdates.newLatLng(terminalPosition));
            }
        }
    }

    /**
     * With no terminal it centres on the phone fix. With a terminal it centres on the terminal
     * when there is no phone fix, frames both when both exist, and falls back to the phone fix
     * when the terminal position is invalid.
     */
    private void recenterMap() {
        if (terminal == null) {
            if (lastLocation == null) {
                return;
            }
            LatLng myLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (isValidLatLng(myLatLng)) {
                map.animateCamera(CameraUpdates.newLatLng(myLatLng));
            }

        } else {
            boolean validCoordinate = isValidCoordinates(terminal.getLatitude(), terminal.getLongitude());
            LatLng terminalPosition = toLatLng(terminal.getLatitude(), terminal.getLongitude());
            if (lastLocation == null) {
                if (validCoordinate) {
                    map.animateCamera(CameraUpdates.newLatLng(terminalPosition));
                }
            } else if (validCoordinate) {
                // The bounds include both points, with padding of a fifth of the screen width; for
                // example, 1080 px wide gives 216 px.
                LatLngBounds latLngBounds =
                        new LatLngBounds.Builder()
                                .include(terminalPosition)
                                .include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                                .build();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                map.animateCamera(CameraUpdates.newLatLngBounds(latLngBounds, metrics.widthPixels / 5));
                // The info window is closed and any pending POI window dropped, so neither pulls
                // the view off the framed pair.
                myMarker.hideInfoWindow();
                pendingGeocodeId = null;
            } else {
                map.animateCamera(CameraUpdates.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
            }
        }

    }

    private void recenterIfLocated() {
        if (terminal != null) {
            // Recentering on broadcast is skipped when the terminal has no valid position; the
            // user gets an offline toast instead.
            if (isValidCoordinates(terminal.getLatitude(), terminal.getLongitude())) {
                recenterMap();
            } else {
                showToast(R.string.terminal_offline_no_position, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Toggles the terminal's trace. An existing trace is cleared locally without a server call,
     * and an offline terminal is refused. Otherwise TrackTask is sent, and the trace starts
     * locally only in the success callback.
     */
    private void toggleFavorite() {
        if (terminal != null) {
            // tid is captured as a final local so the callback starts the trace for the terminal
            // that was tapped, even if the field changes before the reply.
            final String tid = terminal.getTid();
            if (dataStore.hasTrace(tid)) {
                dataStore.clearTrace(tid);
                favoriteButton.setSelected(false);
                showToast(R.string.trace_cleared, Toast.LENGTH_SHORT);
            } else if (terminal.getLogin() == 0) {
                showToast(R.string.trace_terminal_offline, Toast.LENGTH_SHORT);
            } else {
                showToast(R.string.trace_starting, Toast.LENGTH_SHORT);
                TrackTask request = new TrackTask(getHostContext());
                request.setDeviceId(tid);
                // The flag follows the button's selected state: 2 when selected, 1 otherwise.
                request.setFlag(favoriteButton.isSelected() ? 2 : 1);
                request.execute(new ApiCallback(getHostContext()) {

                    public void onResult(CommonResult result) {
                        dataStore.startTrace(tid);
                        favoriteButton.setSelected(true);
                        showToast(R.string.trace_started, Toast.LENGTH_SHORT);

                    }

                    @Override
                    public void onSuccess(Object o) {
                        onResult((CommonResult) o);
                    }
                });
            }
        }
    }

    private void toggleTraffic() {
        // The button's selected state is the source of truth; it is flipped and then pushed to the
        // map.
        boolean isEnabled = !trafficButton.isSelected();
        trafficButton.setSelected(isEnabled);
        map.setTrafficEnabled(isEnabled);
    }

    /**
     * Does nothing without a terminal. Turning tracking off disconnects, clears lastLocation and
     * resets the filter before recenterMap, so the camera returns to the terminal alone.
     */
    private void toggleTracking() {
        if (terminal != null) {
            if (tracking) {
                tracking = false;
                trackButton.setSelected(false);
                apiClient.disconnect();
                map.setMyLocationEnabled(false);
                historyLine.setVisible(false);
                lastLocation = null;
                positionFilter.reset();
                recenterMap();
            } else {
                // When GPS and network are both off, a dialog offers the settings screen;
                // onActivityResult finishes turning tracking on after the user returns.
                if (isLocationEnabled()) {
                    tracking = true;
                    trackButton.setSelected(true);
                    // connect leads to onConnected, which registers for location updates.
                    apiClient.connect();
                    map.setMyLocationEnabled(true);
                } else {
                    ConfirmDialog.Callback callback = new ConfirmDialog.Callback() {
                        @Override
                        public void onResult(ConfirmDialog dialog, boolean confirmed) {
                            if (confirmed) {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        }
                    };
                    new ConfirmDialog.Builder(getHostContext())
                            .setMessageRes(R.string.location_disabled_prompt).setPositiveRes(R.string.open_location_settings).setListener(callback)
                            .build()
                            .show();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix after tracking starts recenters, and lastLocation is set first
        // because recenterMap reads it; later fixes are just stored.
        if (tracking && lastLocation == null) {
            lastLocation = location;
            recenterMap();
        }
        lastLocation = location;
    }

    /**
     * The GPS or the network provider must be on; the passive one gives no location of its own.
     */
    private boolean isLocationEnabled() {
        // Uses the host context's system service, so it needs the fragment to be attached.
        LocationManager locManager = (LocationManager) getHostContext()
                .getSystemService(
                        Context.LOCATION_SERVICE);
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Closest degree stepped on 45 degree
     */
    private int snapDegree(float degree) {
        // Without this check, 350 would round to 8 × 45 = 360; it returns 0 instead. Other values
        // round to the nearest multiple of 45, for example 200 / 45 = 4.44, which rounds to 4 and
        // gives 180.
        if (degree > 337) return 0;
        return Math.round(degree / 45f) * 45;
    }

    @Override
    public void onTerminalUpdate(LastinfoResult.Terminal terminal, boolean terminalUpdate) {
        super.onTerminalUpdate(terminal, terminalUpdate);

        // If terminal has valid coordinate, update markers
        LatLng coord = toLatLng(terminal.getLatitude(), terminal.getLongitude());
        boolean validLatLng = isValidLatLng(coord);
        if (validLatLng) {
            // Captured before the icon and position are changed, so an info window that was open
            // is reopened, showing the incoming terminal, once the updates below are done.
            boolean infoWindowShown = myMarker.isInfoWindowShown();

            // Update heading marker
            if (terminal.isMoving() && terminal.getLogin() != 0) {
                headingMarker.setPosition(coord);
                headingMarker.setRotation(snapDegree(terminal.getDegree()));
                headingMarker.setVisible(true);
                headingMarker.setIcon(
                        BitmapDescriptorUtil.fromResource(terminal.isMovingSlow(dataStore.getUnits()) ? R.mipmap.ic_heading_slow
                                : R.mipmap.ic_heading));
            } else {
                headingMarker.setVisible(false);
            }

            int iconRes = terminal.getIconRes(dataStore.getUnits());
            // Update icon depending on type and terminal states
            if (terminal.isZJ300()) {
                int iconType;
                if (terminal.getEmergency().status == 0) {
                    iconType = R.mipmap.marker_zj300_normal;
                    emergencyBadge.setVisibility(View.GONE);
                } else {
                    iconType = R.mipmap.marker_zj300_emergency;
                    if (terminal.getEmergency().status == 1) {
                        emergencyBadge.setVisibility(View.VISIBLE);
                    } else {
                        emergencyBadge.setVisibility(View.GONE);
                    }
                }
                // lastIconRes and lastIconType start at 0, which no Android resource id uses, so
                // the first ZJ300 update always builds the bitmap.
                if (iconRes != lastIconRes || iconType != lastIconType) {
                    lastIconRes = iconRes;
                    lastIconType = iconType;
                    iconBitmap = createDualIconBitmap(iconRes, iconType);
                }

                myMarker.setIcon(BitmapDescriptorUtil.fromBitmap(iconBitmap));

                // While status is 1, enterTime is in seconds; once it is past, the state is
                // refetched. For example, enterTime 1000 at now 1010 gives −10, which triggers
                // refreshTrackers.
                if (terminal.getEmergency().status == 1) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    long timeDiff = terminal.getEmergency().enterTime - currentTime;
                    if (timeDiff < 0) {
                        refreshTrackers();
                    }
                }
            } else {
                myMarker.setIcon(BitmapDescriptorUtil.fromResource(iconRes));
            }
            myMarker.setPosition(coord);
            myMarker.setVisible(true);

            accuracyCircle.setCenter(coord);
            accuracyCircle.setRadius(terminal.getAccuracy());
            accuracyCircle.setVisible(true);
            // The field is set before showInfoWindow because getInfoContents binds from
            // this.terminal, not from the parameter.
            if (infoWindowShown) {
                this.terminal = terminal;
                myMarker.showInfoWindow();
            }
        } else {
            myMarker.setVisible(false);
            myMarker.hideInfoWindow();
            accuracyCircle.setVisible(false);
            headingMarker.setVisible(false);
            // The toast appears only for an explicit refresh or a new terminal, so routine updates
            // without a position stay silent.
            if (terminalUpdate) {
                if (terminal.getLogin() == 0) {
                    showToast(R.string.terminal_offline_no_position, Toast.LENGTH_LONG);
                } else {
                    showToast(R.string.terminal_no_position_yet, Toast.LENGTH_LONG);
                }
            }
        }

        // Each update reasserts the track button and my-location layer from the static flag; an
        // explicit update while tracking also resets the filter.
        if (tracking) {
            if (terminalUpdate) {
                positionFilter.reset();
                historyLine.setVisible(false);
            }
            trackButton.setSelected(true);
            map.setMyLocationEnabled(true);
        } else {
            trackButton.setSelected(false);
            historyLine.setVisible(false);
        }

        // A first or explicit update adopts the terminal before recenterMap, which reads the
        // field. It then opens the info window, shows the emergency button only for ZJ300
        // terminals, and drops the cached cooldown.
        if (this.terminal == null || terminalUpdate) {
            this.terminal = terminal;
            recenterMap();
            myMarker.showInfoWindow();
            if (terminal.isZJ300()) {
                emergencyButton.setVisibility(View.VISIBLE);
            } else {
                emergencyButton.setVisibility(View.GONE);
            }
            nextTime = null;
        } else {
            this.terminal = terminal;
        }
        // The favourite button mirrors dataStore.hasTrace; a trace id with no stored points still
        // hides the line.
        if (dataStore.hasTrace(terminal.getTid())) {
            favoriteButton.setSelected(true);
            List<LatLng> trackCoord = dataStore.getTrace(terminal.getTid());
            if (trackCoord == null) {
                trackLine.setVisible(false);
            } else {
                trackLine.setPoints(trackCoord);
                trackLine.setVisible(true);
            }
        } else {
            favoriteButton.setSelected(false);
            trackLine.setVisible(false);
        }

        // pendingGeocodeId is set when a POI info window is built, and the POI window is reopened
        // if the marker updates above closed it.
        if (pendingGeocodeId != null) {
            MapMarker poiMarker = poiMarkers.get(pendingGeocodeId);
            if (poiMarker != null && !poiMarker.isInfoWindowShown()) {
                poiMarker.showInfoWindow();
            }
        }

        if (validLatLng) {
            // The camera pans only when the terminal has left the visible area, so the user's own
            // panning is otherwise kept.
            if (!isVisibleOnMap(coord)) {
                map.animateCamera(CameraUpdates.newLatLng(coord));
            }
        }

        if (terminalUpdate) {
            refreshPois(true);
        }

        // With no network, hint 1 shows; with the socket setting off, hint 2 shows. When both are
        // fine and a hint was showing, it is hidden and refreshTrackers runs once. The hint is
        // gone on the next update, so that refresh does not repeat.
        if (!CacheProvider.isNetworkAvailable(getActivity())) {
            showHint(1);
        } else if (!SettingsStore.isSocketEnabled()) {
            showHint(2);
        } else {
            if (hintView.isShown()) {
                hintView.setVisibility(View.GONE);
                refreshTrackers();
            }
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    private boolean isVisibleOnMap(LatLng coord) {
        // The bounds test is inclusive of the fragment view's measured edges; with a width of
        // 1080, x = 1080 counts as visible and x = −1 does not.
        Point local = map.getProjection().toScreenLocation(coord);
        return local.x >= 0 && local.x <= getView().getMeasuredWidth() && local.y >= 0 &&
                local.y <= getView().getMeasuredHeight();
    }

    private void showHint(int type) {
        if (!hintView.isShown())
            hintView.setVisibility(View.VISIBLE);
        // Type 1 is no network and type 2 is real-time off; any other value shows the bar with
        // whatever text it already had.
        if (type == 1) {
            hintText.setText(R.string.hint_no_network);
        }
        if (type == 2) {
            hintText.setText(R.string.hint_realtime_off);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Registers this fragment as the listener, so fixes arrive in onLocationChanged at the
        // rate set in locationRequest.
        LocationServiceApi.PROVIDER.requestUpdates(apiClient, locationRequest, this);
    }

    @Override
    public View getInfoWindow(MapMarker marker) {
        // Supplies no custom frame for any marker; the content comes from getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(MapMarker marker) {
        View view = null;
        // Cleared first, so a terminal window or an unknown POI leaves no POI pending reopening.
        pendingGeocodeId = null;
        String tag = marker.getTitle();
        if (tag != null && tag.equals("poi")) {
            // POI markers carry the title "poi" and their numeric POI id in the snippet; a snippet
            // that is not a number makes parseInt throw.
            int poiId = Integer.parseInt(marker.getSnippet());
            LastinfoResult.Poi poi = dataStore.getPoi(poiId);
            if (poi != null) {
                pendingGeocodeId = poi.getId();
                view = showPoi(poi);
            }
        } else {
            // Every marker that is not a POI shows the terminal, since heading-marker taps are
            // forwarded to myMarker.
            infoView.bindTerminal(terminal);
            view = infoView;
        }
        return view;
    }

    @Override
    public void onConnectionFailed(ConnectionStatus status) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Clicking the map stops onTerminalUpdate from reopening the POI info window.
        pendingGeocodeId = null;
    }

    @Override
    public void onInfoWindowClick(MapMarker marker) {

        String tag = marker.getTitle();
        // A POI window tap loads that POI's address; a terminal window tap switches the main
        // activity to the sensor menu.
        if (tag != null && tag.equals("poi")) {
            loadPoiAddress(marker);
        } else {
            if (terminal != null) {
                getMainActivity().selectMenu(R.string.menu_sensor);
            }
        }
    }

    @Override
    public boolean onMarkerClick(MapMarker marker) {
        // "poi_text" label taps are swallowed and clear the pending POI, and "degree" taps open
        // the terminal's window. Every branch returns true, marking the tap as handled here.
        String tag = marker.getTitle();
        if (tag != null && tag.equals("poi_text")) {
            pendingGeocodeId = null;
            return true;
        } else if (tag != null && tag.equals("degree")) {
            myMarker.showInfoWindow();
            return true;
        }
        marker.showInfoWindow();
        return true;
    }

    private void reverseGeocode(boolean showProgress) {
        long latitude = terminal.getLatitude();
        long longitude = terminal.getLongitude();
        // Runs only for valid coordinates. On a reply with an address, the address is saved in the
        // store and on the terminal, then the info window is reopened so the view rebinds with it.
        if (isValidCoordinates(latitude, longitude)) {

            final LatLng coord = toLatLng(latitude, longitude);
            ApiCallback callback = new ApiCallback(getHostContext(),
                    showProgress) {

                public void onResult(GeocodeResult result) {
                    if (result != null && result.getAddress() != null) {
                        dataStore.setTerminalAddress(terminal.getTid(), result.getAddress(),
                                result.getAddressType());
                        terminal.setAddress(result.getAddress());
                        terminal.setAddressType(result.getAddressType());
                        myMarker.showInfoWindow();
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    onResult((GeocodeResult) o);
                }
            };
            ReverseGeocodeRequest request = new ReverseGeocodeRequest(getHostContext());
            request.setLatitude(coord.latitude);
            request.setLongitude(coord.longitude);
            request.execute(callback);
        }
    }

    /**
     * bindTerminal fires onRequest once per new terminal id without an address; the request shows
     * progress.
     */
    TerminalInfoView.InfoViewListener mInfoListener = new TerminalInfoView.InfoViewListener() {

        @Override
        public void onRequest() {
            reverseGeocode(true);
        }
    };

    MapController.CameraChangeListener mCameraListener = new MapController.CameraChangeListener() {

        @Override
        public void onCameraChanged(CameraPosition cameraPosition) {
            // Recording zoom here is what lets onDestroy persist it; the parent's scale bar is
            // updated from the same event.
            zoomLevel = cameraPosition.zoom;
            scaleBar.onCameraChanged(cameraPosition);
        }

    };

    /**
     * Content view for the terminal info window. A single instance is rebound on every show, so
     * each field must be fully set on every bind.
     */
    public static class TerminalInfoView extends FrameLayout {

        private final Context context;
        private final TextView statusText;
        private final TextView nameText;
        private final TextView updateText;
        private final TextView speedText;
        private final TextView addressText;
        private final TextView gpsText;
        private final TextView gsmText;
        private final TextView batteryText;
        private final TextView speedStateText;
        private final TextView temperatureText;
        private final TextView ecoText;
        private final TextView snText;
        private final LinearLayout detailRow;
        private final TextView emergencyText;
        private final TerminalStore settings;
        private InfoViewListener listener;
        private String lastTid;

        public TerminalInfoView(Context context) {
            super(context);
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true, inflate returns this view itself, so the lookups below
            // search this view's own children.
            View contentView = inflater.inflate(R.layout.view_terminal_info, this, true);
            statusText = (TextView) contentView.findViewById(R.id.infowindow_status);
            nameText = (TextView) contentView.findViewById(R.id.infowindow_name);
            snText = (TextView) contentView.findViewById(R.id.infowindow_sn);
            batteryText = (TextView) contentView.findViewById(R.id.infowindow_battery);
            speedText = (TextView) contentView.findViewById(R.id.infowindow_speed);
            detailRow = (LinearLayout) contentView.findViewById(R.id.infowindow_detail_row);
            speedStateText = (TextView) contentView.findViewById(R.id.infowindow_speed_state);
            updateText = (TextView) contentView.findViewById(R.id.infowindow_update);
            ecoText = (TextView) contentView.findViewById(R.id.infowindow_eco);
            gpsText = (TextView) contentView.findViewById(R.id.infowindow_gps);
            gsmText = (TextView) contentView.findViewById(R.id.infowindow_gsm);
            temperatureText = (TextView) contentView.findViewById(R.id.infowindow_temperature);
            addressText = (TextView) contentView.findViewById(R.id.infowindow_address);
            emergencyText = (TextView) contentView.findViewById(R.id.infowindow_emergency);
            settings = TerminalStoreProvider.getInstance(context);
        }

        @SuppressLint("StringFormatMatches")
        public void bindTerminal(LastinfoResult.Terminal terminal) {

            // Update status
            if (terminal.getLogin() == 1) {
                if (terminal.isMoving()) {
                    statusText.setText(R.string.status_moving);
                    statusText.setBackgroundResource(R.drawable.bg_status_moving);
                } else {
                    statusText.setText(R.string.status_stopped);
                    statusText.setBackgroundResource(R.drawable.bg_status_stopped);
                }
            } else {
                statusText.setText(R.string.status_offline);
                statusText.setBackgroundResource(R.drawable.bg_status_offline);
            }
            int status = terminal.getStatus();
            switch (status) {
                case 0:
                    statusText.setText(R.string.status_offline);
                    statusText.setBackgroundResource(R.drawable.bg_status_offline);
                    break;
                case 1:
                    statusText.setText(R.string.status_battery_low);
                    statusText.setBackgroundResource(R.drawable.bg_status_offline);
                    break;
                case 2:
                    statusText.setText(R.string.status_eco);
                    statusText.setBackgroundResource(R.drawable.bg_status_eco);
                    break;
                case 4:
                    statusText.setText(R.string.status_stopped);
                    statusText.setBackgroundResource(R.drawable.bg_status_stopped);
                    break;
                case 5:
                    statusText.setText(R.string.status_moving);
                    statusText.setBackgroundResource(R.drawable.bg_status_moving);
                    break;
                case 3:
                    statusText.setText(R.string.status_idle);
                    statusText.setBackgroundResource(R.drawable.bg_status_idle);
                    break;
                default:
                    break;
            }
            // Update terminal
            if (terminal.isOwner()) {
                nameText.setText(terminal.getName());
            } else {
                nameText.setText(getResources().getString(R.string.share_with_me,
                        terminal.getName()));
            }
            snText.setText(terminal.getSn());

            float speed = terminal.getSpeed();

            String address = terminal.getAddress();

            // A null or empty address shows unknown; otherwise address type 0 uses the street
            // format and any other type the area format.
            if (address == null || address.length() == 0) {
                addressText.setText(R.string.address_uknown);
            } else {
                addressText.setText(getResources().getString(
                        terminal.getAddressType() == 0 ? R.string.lastinfo_address_street
                                : R.string.lastinfo_address_area, address));
            }
            // updateTime is in seconds and is multiplied by 1000 for the formatter.
            String dateTime = TimeFormatter.createDateFormat(settings.getTimeFormat(), SettingsStore.getDateFormat())
                    .format(terminal.getUpdateTime() * 1000L);
            int units = settings.getUnits();
            // The detail row and eco line are hidden first, so a view reused from another terminal
            // does not keep them; each branch reveals what it needs.
            detailRow.setVisibility(View.GONE);
            ecoText.setVisibility(View.GONE);
            if (terminal.getLogin() == 1) {
                // Status 5 shows speed. Below 0.001 it shows stopped with 0. Units 0 use km/h, and
                // other units use mph at 0.621, so 100 km/h shows 62.1. A disabled profile
                // replaces the speed text.
                if (status == 5) {
                    detailRow.setVisibility(View.VISIBLE);
                    updateText.setText(getResources().getString(R.string.lastinfo_updated,
                            dateTime));

                    if (speed < 0.001F) {
                        speedStateText.setText(R.string.lastinfo_speed_stopped);
                        speedText.setText(getResources().getString(R.string.speed_kph_format, 0f));
                    } else {
                        if (units == 0) {
                            speedText.setText(getResources().getString(R.string.speed_kph_format, speed));
                        } else {
                            // km/h to mph
                            speedText.setText(getResources().getString(R.string.speed_mph_format, speed * 0.621F));
                        }
                        if (!SettingsStore.isUserProfileEnabled()) {
                            speedText.setText(R.string.disabled_string);
                        }
                    }

                } else if (status == 4) {
                    // Stopped-for time is now minus pvtTime in seconds; a pvtTime of 0 shows "-".
                    if (terminal.getPvtTime() != 0) {
                        updateText.setText(getResources().getString(R.string.lastinfo_stopped_for, TimeFormatter.formatDuration((System.currentTimeMillis() / 1000) - terminal.getPvtTime()), TimeFormatter.format(terminal.getPvtTime(), TimeFormatter.createDateFormat(settings.getTimeFormat(), SettingsStore.getDateFormat()))));
                    } else {
                        updateText.setText("-");
                    }
                } else {
                    ecoText.setVisibility(View.VISIBLE);
                    updateText.setText(getResources().getString(
                            R.string.lastinfo_last_report, TimeFormatter.formatDuration((System
                                    .currentTimeMillis() / 1000) - terminal.getUpdateTime()), dateTime));

                    // The next eco report is expected ecoModeTime hours after the last report. For
                    // example, ecoModeTime 6 gives updateTime + 21600 s, and the duration goes
                    // negative once that moment has passed.
                    long modeEndTime = terminal.getUpdateTime()
                            + terminal.getEcoModeTime() * 3600;
                    String endTimeText = TimeFormatter.createDateFormat(settings.getTimeFormat(), SettingsStore.getDateFormat()).format(
                            modeEndTime * 1000L);
                    long duration = modeEndTime - (System.currentTimeMillis() / 1000);
                    ecoText.setText(getResources().getString(R.string.lastinfo_next_report,
                            TimeFormatter.formatDuration(duration), endTimeText));
                }
            } else {
                updateText.setText(getResources().getString(R.string.lastinfo_updated, dateTime));
            }

            // For ZJ300 terminals a nonzero pvtTime replaces the update line, and the speed text
            // is always hidden.
            if (terminal.isZJ300()) {
                if (terminal.getPvtTime() != 0) {
                    updateText.setText(getResources().getString(R.string.lastinfo_time_format, TimeFormatter.createDateFormat(settings.getTimeFormat(), SettingsStore.getDateFormat()).format(terminal.getPvtTime() * 1000L)));
                }
                speedText.setVisibility(View.GONE);
            } else {

                speedText.setVisibility(View.VISIBLE);
            }


            int gpsCount = terminal.getGps();
            int gpsRes;
            // Bands: below 1 gives ic_gps_0, 1–24 gives ic_gps_1, 25–35 gives ic_gps_2, and 36 or
            // more gives ic_gps_3; for example, 30 gives ic_gps_2.
            if (gpsCount < 1) {
                gpsRes = R.mipmap.ic_gps_0;
            } else if (gpsCount >= 1 && gpsCount <= 24) {
                gpsRes = R.mipmap.ic_gps_1;
            } else if (gpsCount >= 25 && gpsCount <= 35) {
                gpsRes = R.mipmap.ic_gps_2;
            } else {
                gpsRes = R.mipmap.ic_gps_3;
            }
            Drawable gpsDrawable = ContextCompat.getDrawable(context, gpsRes);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon would not appear at its intended size.
            gpsDrawable.setBounds(0, 0, gpsDrawable.getMinimumWidth(),
                    gpsDrawable.getMinimumHeight());
            gpsText.setCompoundDrawables(null, gpsDrawable, null, null);

            // Battery shows as a plain percentage, for example 85 becomes "85%".
            batteryText.setText(String.format("%1$d%%", terminal.getBattery()));

            int batteryRes;
            int chgSta = terminal.getChargingStatus();
            int battery = terminal.getBattery();
            // Charging status 0 picks the band at or above the level, so 45 gives ic_battery_50
            // and 95 gives ic_battery_100. Status 1 shows charging, and any other status shows
            // unknown.
            if (chgSta == 0) {
                if (battery <= 10) {
                    batteryRes = R.mipmap.ic_battery_10;
                } else if (battery <= 20) {
                    batteryRes = R.mipmap.ic_battery_20;
                } else if (battery <= 30) {
                    batteryRes = R.mipmap.ic_battery_30;
                } else if (battery <= 50) {
                    batteryRes = R.mipmap.ic_battery_50;
                } else if (battery <= 70) {
                    batteryRes = R.mipmap.ic_battery_70;
                } else if (battery <= 90) {
                    batteryRes = R.mipmap.ic_battery_90;
                } else {
                    batteryRes = R.mipmap.ic_battery_100;
                }
            } else if (chgSta == 1) {
                batteryRes = R.mipmap.ic_battery_charging;
            } else {
                batteryRes = R.mipmap.ic_battery_unknown;
            }

            Drawable batteryDrawable = ContextCompat.getDrawable(context, batteryRes);
            batteryDrawable.setBounds(0, 0, batteryDrawable.getMinimumWidth(),
                    batteryDrawable.getMinimumHeight());
            batteryText.setCompoundDrawables(null, batteryDrawable, null, null);

            int gsmValue = terminal.getGsm();
            int gsmRes;
            // A negative gsm value takes the weakest signal icon.
            if (gsmValue >= 0 && gsmValue <= 10) {
                gsmRes = R.mipmap.ic_gsm_weak;
            } else if (gsmValue >= 11 && gsmValue <= 25) {
                gsmRes = R.mipmap.ic_gsm_medium;
            } else if (gsmValue >= 26) {
                gsmRes = R.mipmap.ic_gsm_strong;
            } else {
                gsmRes = R.mipmap.ic_gsm_weak;
            }
            Drawable signalDrawable = ContextCompat.getDrawable(context, gsmRes);
            signalDrawable.setBounds(0, 0, signalDrawable.getMinimumWidth(),
                    signalDrawable.getMinimumHeight());
            gsmText.setCompoundDrawables(null, signalDrawable, null, null);

            if (units == 0) {
                temperatureText.setText(getResources().getString(R.string.lastinfo_temperature_c, terminal.getTemperature()));
            } else {
                // Celsius to Fahrenheit
                double fah = (terminal.getTemperature() * 1.8 + 32);
                temperatureText.setText(getResources().getString(R.string.lastinfo_temperature_f, (int) fah));
            }

            // This runs after every branch, so a disabled profile hides speed whatever was set
            // above.
            if (!SettingsStore.isUserProfileEnabled()) {

                speedText.setText(R.string.disabled_string);
            }

            // Only ZJ300 terminals with nonzero emergency status show this line. Offline shows the
            // offline text, and status 1 counts down to enterTime. Any other status shows
            // calRestBattery's estimate and the rest of a 24 h window from enterTime, floored to
            // 60 s; for example, enterTime an hour ago gives 82800 s.
            if (terminal.isZJ300() && terminal.getEmergency().status != 0) {
                emergencyText.setVisibility(View.VISIBLE);
                if (terminal.getLogin() == 0) {
                    emergencyText.setText(R.string.lastinfo_emergency_offline);
                } else if (terminal.getEmergency().status == 1) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    long totalDuration = terminal.getEmergency().enterTime - currentTime;
                    emergencyText.setText(getResources().getString(R.string.lastinfo_emergency_on,
                            TimeFormatter.formatDuration(totalDuration)));
                } else {
                    long currentTime = System.currentTimeMillis() / 1000;
                    long remainTime = (long) (terminal.getEmergency().enterTime + 24 * 60 * 60
                            - currentTime);
                    String emergencyTime = TimeFormatter.formatDuration(LastinfoResult.Terminal.calRestBattery(
                            terminal.getBattery(), terminal.getEmergency().gpsSwitch == 1, true));
                    emergencyText.setText(getResources().getString(R.string.lastinfo_emergency_remaining,
                            emergencyTime, TimeFormatter.formatDuration(remainTime > 0 ? remainTime : 60)));
                }

            } else {
                emergencyText.setVisibility(View.GONE);
            }
            // lastTid starts null, so the first bind always counts as a new terminal. Rebinding
            // the same terminal never re-requests its address.
            if (!terminal.getTid().equals(lastTid)) {
                lastTid = terminal.getTid();
                if (terminal.getAddress() == null || "".equals(terminal.getAddress())) {
                    if (listener != null) {
                        listener.onRequest();
                    }
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Width is forced to the screen width minus 40 dp; for example, 1080 px at density 3
            // gives 960 px.
            int width = (int) (metrics.widthPixels - metrics.density * 40.0F);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }

        public void setListener(InfoViewListener listener) {
            this.listener = listener;
        }

        /**
         * Implemented by the fragment's mInfoListener to start reverse geocoding.
         */
        public interface InfoViewListener {
            void onRequest();
        }
    }

    /**
     * The flag blocks overlapping calls. The tracker reply looks up the current terminal id in the
     * store and replays it as an explicit update. The POI list request starts in the same call,
     * and its reply replaces the store's POIs.
     */
    public void refreshTrackers() {
        if (!refreshing) {
            refreshing = true;
            ApiCallback callback = new ApiCallback(getHostContext()) {

                public void onResult(JSONObject result) {
                    // Reads terminal.getTid() when the reply arrives, so it needs a bound terminal
                    // by then.
                    LastinfoResult.Terminal tempTerminal = dataStore.getTerminal(terminal.getTid());
                    if (tempTerminal != null) {
                        onTerminalUpdate(tempTerminal, true);
                    }
                    // Reset after onTerminalUpdate; a refresh that the update itself asks for
                    // (hint cleared, emergency expired) is therefore ignored while this one is
                    // still marked in flight.
                    refreshing = false;
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    refreshing = false;
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    refreshing = false;
                }

                @Override
                public void onSuccess(Object o) {
                    onResult((JSONObject) o);
                }
            };
            TrackersRequest request = new TrackersRequest(getHostContext());
            request.execute(callback);
            ApiCallback poiCallback = new ApiCallback(getHostContext(), false) {

                public void onResult(JSONObject result) {
                    // "data" holds a JSON array of POIs; the TypeToken keeps the list's element
                    // type for Gson.
                    String dataString = result.optString("data");
                    Gson gson = new Gson();
                    TypeToken<List<LastinfoResult.Poi>> typeToken = new TypeToken<List<LastinfoResult.Poi>>() {
                    };
                    List<LastinfoResult.Poi> poiList = gson.fromJson(dataString, typeToken.getType());
                    dataStore.replacePois(mContext, poiList);
                }

                @Override
                public void onSuccess(Object o) {
                    onResult((JSONObject) o);
                }
            };
            PoiListTask task = new PoiListTask(getHostContext());
            task.execute(poiCallback);
        }
    }

    /**
     * Holds a position, per-axis velocities, a last-update time and an initialized flag. The
     * fragment resets it when tracking stops and on explicit terminal updates while tracking.
     */
    static class PositionFilter {

        private double latitude = 0;
        private double longitude = 0;
        private double latVelocity = 0;
        private double lngVelocity = 0;
        private long lastUpdate = 0L;
        private boolean initialized = false;
        private final float[] scratch = new float[1];

        /**
         * Private, but the enclosing fragment can still construct it because nested-class members
         * are accessible to their outer class.
         */
        private PositionFilter() {
        }

        /**
         * Synchronized, so a reset is not interleaved with another synchronized use of the same
         * filter; it returns every value to zero and marks the filter uninitialized.
         */
        public synchronized void reset() {
            this.latitude = 0;
            this.longitude = 0;
            this.latVelocity = 0;
            this.lngVelocity = 0;
            this.lastUpdate = 0L;
            this.initialized = false;
        }

    }

}
