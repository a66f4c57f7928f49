/*
 * Robolectric tests of the terminal map screen on a fixed configuration. Each test starts with
 * signInAndOpen(), which resets the server, opens the main activity with a tracker selected and
 * runs one poll. The map controller's markers, circles, polylines, camera target and info window
 * are read through reflection. Pushed positions go straight into the store through push(), and
 * poll() runs the screen's periodic update so they are drawn. Several tests change a tracker or
 * POI on the server and set it back at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static us.quarevel.client.StubEnv.poll;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;
import us.quarevel.client.StubEnv;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.push.entity.S5;

/** The terminal map, the first screen after login, read from the map stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TerminalMapFragmentTest {

    /**
     * All set by signInAndOpen(). pushes counts push() calls so that each packet gets a later
     * timestamp.
     */
    private StubServer server;
    private TerminalStore store;
    private MainActivity main;
    private MapController map;
    private int pushes;

    @Test
    public void showsTheSelectedTerminalWithItsInfoWindowAndFollowsIt() {
        signInAndOpen("860001");
        LastinfoResult.Terminal truck = store.getTerminal("860001");
        // Stored coordinates are integers in units of 1/3600000 degree, so dividing gives degrees.
        LatLng at = new LatLng(truck.getLatitude() / 3600000.0, truck.getLongitude() / 3600000.0);

        MapMarker marker = terminalMarker();
        assertTrue(marker.visible);
        assertEquals(at.latitude, marker.position.latitude, 1e-9);
        assertEquals(truck.getIconRes(0), (int) getField(marker.icon, "resourceId"));
        MapMarker heading = marker("degree");
        assertTrue(heading.visible);
        assertEquals(315f, heading.rotation, 0f);
        MapOverlay circle = accuracyCircle();
        assertTrue(circle.visible);
        assertEquals(truck.getAccuracy(), circle.radius, 0);

        assertEquals("Truck 1", windowText(R.id.infowindow_name));
        assertEquals("860001000017", windowText(R.id.infowindow_sn));
        assertEquals(main.getString(R.string.status_moving), windowText(R.id.infowindow_status));
        assertEquals("30.0 km/h", windowText(R.id.infowindow_speed));
        assertEquals("87%", windowText(R.id.infowindow_battery));
        assertEquals(truck.getAddress(), windowText(R.id.infowindow_address));
        // update_time is in seconds, so it is multiplied by 1000 and formatted with the store's
        // time format and the saved date format.
        assertEquals(main.getString(R.string.lastinfo_updated, TimeFormatter.createDateFormat(
                store.getTimeFormat(), SettingsStore.getDateFormat()).format(truck.getUpdateTime() * 1000L)),
                windowText(R.id.infowindow_update));

        // A position far away: the next poll moves the camera to it; the open window shows it.
        push("860001", "\"name\":\"Ardmore, OK\",\"location_type\":1,\"latitude\":122400000,\"longitude\":-349200000,\"speed\":50,\"degree\":350,\"gps\":9,\"gsm\":-1");
        // The poll applies the push above: 122400000 / 3600000 = 34.0 and -349200000 / 3600000 =
        // -97.0, which become the camera target.
        poll();
        LatLng target = getField(map, "target");
        assertEquals(34.0, target.latitude, 1e-6);
        assertEquals(-97.0, target.longitude, 1e-6);
        assertEquals("50.0 km/h", windowText(R.id.infowindow_speed));
        // A pushed degree of 350 leaves a rotation that is a multiple of 360, so the raw degree is
        // not copied onto the marker.
        assertEquals(0f, heading.rotation % 360, 0f);
        TextView gsm = ((View) getField(map, "infoWindow")).findViewById(R.id.infowindow_gsm);
        // The pushed gsm value of -1 decides the top compound drawable of the signal field, pinned
        // here by its raw resource id.
        assertEquals(2130903086, shadowOf(gsm.getCompoundDrawables()[1]).getCreatedFromResId());

        // A terminal with no valid position hides it all and says so.
        server.tracker("860003").addProperty("latitude", 0);
        server.tracker("860003").addProperty("longitude", 0);
        main.findViewById(R.id.btn_refresh).performClick();
        // Waits until the refresh has loaded the zeroed tracker into the store, and only then
        // selects it.
        StubEnv.waitFor(() -> store.getTerminal("860003").getLatitude() == 0);
        store.setSelectedTid("860003");
        poll();
        // Latitude 0 counts as no position: the marker and accuracy circle are hidden and a toast
        // is shown.
        assertFalse(terminalMarker().visible);
        assertFalse(accuracyCircle().visible);
        assertEquals(main.getString(R.string.terminal_offline_no_position), ShadowToast.getTextOfLatestToast());
        // Restores the tracker's coordinates in the server state.
        server.tracker("860003").addProperty("latitude", 118101600);
        server.tracker("860003").addProperty("longitude", -348498000);
    }

    @Test
    public void unknownAddressIsLookedUpStoredAndShown() {
        // An empty name field means the address is unknown. The screen looks it up and stores the
        // result on the terminal.
        StubEnv.setUp().tracker("860002").addProperty("name", "");
        signInAndOpen("860002");
        StubEnv.waitFor(() -> "1500 Marilla St, Dallas, TX 75201".equals(store.getTerminal("860002").getAddress()));
        assertEquals("1500 Marilla St, Dallas, TX 75201", windowText(R.id.infowindow_address));
        server.tracker("860002").addProperty("name", "1500 Marilla St, Dallas, TX 75201");
    }

    @Test
    public void refreshReloadsTrackersAndPoisAndRedraws() {
        signInAndOpen("860002");
        // 118036800 / 3600000 = 32.788 and 118015200 / 3600000 = 32.782 are the latitudes expected
        // after the refresh.
        server.tracker("860002").addProperty("latitude", 118036800);
        server.poi(2).addProperty("latitude", 118015200);
        main.findViewById(R.id.btn_refresh).performClick();
        // The exact comparison works because dividing the stored integer by 3600000.0 gives the
        // double nearest 32.788, which is also the literal's value.
        StubEnv.waitFor(() -> store.getPoi(2).getLatitude() == 118015200 && terminalMarker().position.latitude == 32.788);
        poll();
        assertEquals(32.782, poiMarker(2).position.latitude, 1e-9);
        // Puts the tracker and POI back at their earlier latitudes.
        server.tracker("860002").addProperty("latitude", 118033200);
        server.poi(2).addProperty("latitude", 118011600);
    }

    @Test
    public void traceStartsOnTheServerDrawsPushedPositionsAndClears() {
        signInAndOpen("860001");
        View trace = main.findViewById(R.id.btn_favorite);
        // The first tap asks the server to start tracing. The second toast and the selected state
        // come only after the server answers.
        trace.performClick();
        assertEquals(main.getString(R.string.trace_starting), ShadowToast.getTextOfLatestToast());
        StubEnv.waitFor(trace::isSelected);
        assertEquals(main.getString(R.string.trace_started), ShadowToast.getTextOfLatestToast());
        // The server now records tracing state 1 for this tracker.
        assertEquals(1, server.state().getAsJsonObject("tracing").get("860001").getAsInt());

        push("860001", "\"name\":\"A\",\"location_type\":0,\"latitude\":118049400,\"longitude\":-348519600");
        push("860001", "\"name\":\"B\",\"location_type\":0,\"latitude\":118053000,\"longitude\":-348523200");
        // The line holds three points: one earlier point and the two pushes. The last one is B, at
        // 118053000 / 3600000 = 32.7925.
        poll();
        MapPolyline line = traceLine();
        assertTrue(line.visible);
        assertEquals(3, line.points.size());
        assertEquals(32.7925, line.points.get(2).latitude, 1e-9);

        // The second tap is checked with no wait: the button is deselected and the cleared toast
        // is already shown.
        trace.performClick();
        assertFalse(trace.isSelected());
        assertEquals(main.getString(R.string.trace_cleared), ShadowToast.getTextOfLatestToast());
        // The next poll redraws with the trace line hidden.
        poll();
        assertFalse(line.visible);
    }

    @Test
    public void trafficButtonTogglesTheTrafficLayer() {
        signInAndOpen("860001");
        View traffic = main.findViewById(R.id.btn_traffic);
        traffic.performClick();
        assertTrue(map.isTrafficEnabled());
        assertEquals(main.getString(R.string.toast_traffic_toggled), ShadowToast.getTextOfLatestToast());
        traffic.performClick();
        assertFalse(map.isTrafficEnabled());
    }

    @Test
    public void locationButtonCentresOnTheTerminal() {
        signInAndOpen("860002");
        // A point far from the tracker, so a real recentre shows in the camera target.
        map.moveCamera(CameraUpdates.newLatLng(new LatLng(40, -100)));
        main.findViewById(R.id.btn_location).performClick();
        LatLng target = getField(map, "target");
        assertEquals(store.getTerminal("860002").getLatitude() / 3600000.0, target.latitude, 1e-9);
        assertEquals(store.getTerminal("860002").getLongitude() / 3600000.0, target.longitude, 1e-9);
    }

    @Test
    public void trackMyLocationShowsThePhoneBesideTheTerminal() {
        signInAndOpen("860002");
        View track = main.findViewById(R.id.btn_track);
        track.performClick();
        // The request asks for several permissions at once; index 1 is fine location. Without the
        // grant, the button stays off.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        assertFalse(track.isSelected());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS and network off: only the passive provider is left, which gives no location of its own.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With only the passive provider left, tracking is refused. Both providers are switched
        // back on afterwards for the next case.
        track.performClick();
        assertFalse(track.isSelected());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // With location services off, tracking opens a dialog whose confirm button starts the
        // system location settings for a result.
        shadowOf(locations).setLocationEnabled(false);
        track.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.location_disabled_prompt),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        shadowOf(locations).setLocationEnabled(true);
        track.performClick();
        assertTrue(track.isSelected());
        assertEquals(main.getString(R.string.toast_my_location_toggled), ShadowToast.getTextOfLatestToast());
        // Lets the location request register before the simulated fix is delivered.
        StubEnv.waitFor(() -> true);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(32.9);
        phone.setLongitude(-96.9);
        shadowOf(locations).simulateLocation(phone);
        StubEnv.waitFor(() -> true);
        assertTrue(getField(map, "myLocationEnabled"));
        MapProjection view = map.getProjection();
        // Both the phone and the terminal must fall within the screen width; the vertical position
        // is not checked.
        for (LatLng point : new LatLng[]{new LatLng(32.9, -96.9), terminalMarker().position}) {
            Point at = view.toScreenLocation(point);
            assertTrue(at.x > 0 && at.x < main.getResources().getDisplayMetrics().widthPixels);
        }
        LatLng target = getField(map, "target");
        // The camera centres midway. For the van at 32.787, (32.9 + 32.787) / 2 ≈ 32.84, accepted
        // within 0.01.
        assertEquals((32.9 + terminalMarker().position.latitude) / 2, target.latitude, 0.01);

        track.performClick();
        assertFalse(track.isSelected());
        assertFalse(getField(map, "myLocationEnabled"));
        target = getField(map, "target");
        // Turning tracking off recentres exactly on the terminal.
        assertEquals(terminalMarker().position.latitude, target.latitude, 1e-9);
    }

    @Test
    public void infoWindowTapOpensSensorsOrLooksUpThePoiAddress() {
        // POI 2's address is blanked, so tapping its window starts a lookup whose result is
        // written into the store.
        StubEnv.setUp().poi(2).addProperty("address", "");
        signInAndOpen("860001");
        // Tapping the marker opens its window, and clicking the window triggers the lookup.
        tap(poiMarker(2));
        ReflectionHelpers.<View>getField(map, "infoWindow").performClick();
        StubEnv.waitFor(() -> "100 Main St, Dallas, TX 75201".equals(store.getPoi(2).getAddress()));
        assertEquals("100 Main St, Dallas, TX 75201", windowText(R.id.reverse_geocode_result));
        // Puts the POI's address back in the server state.
        server.poi(2).addProperty("address", "100 Main St, Dallas, TX 75201");

        tap(terminalMarker());
        ReflectionHelpers.<View>getField(map, "infoWindow").performClick();
        StubEnv.waitFor(() -> true);
        // The terminal's window leads to the sensors screen instead of a lookup.
        assertTrue(main.getCurrentFragment() instanceof TerminalSensorsFragment);
    }

    @Test
    public void hintBarShowsWhileOfflineOrWithoutPushAndRefreshesWhenBack() {
        // The socket setting is turned off before sign-in, so push is off from the start.
        SettingsStore.setSocket(false);
        signInAndOpen("860002");
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network counts as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        poll();
        TextView hint = main.findViewById(R.id.hint_text);
        assertTrue(hint.isShown());
        assertEquals(main.getString(R.string.hint_no_network), hint.getText().toString());
        shadowOf(network).setActiveNetworkInfo(connected);
        poll();
        // Back online but still without push, the bar shows the realtime-off text.
        assertEquals(main.getString(R.string.hint_realtime_off), hint.getText().toString());

        SettingsStore.setSocket(true);
        server.tracker("860002").addProperty("latitude", 118036800);
        // With push back on the bar hides. A changed server latitude (118036800 / 3600000 =
        // 32.788) reaches the marker by the following update.
        poll();
        assertFalse(hint.isShown());
        StubEnv.waitFor(() -> terminalMarker().position.latitude == 32.788);
        server.tracker("860002").addProperty("latitude", 118033200);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void zoomIsRememberedMapTypeSwitchesAndScaleBarFollowsTheZoom() {
        // A wide mdpi screen replaces the class configuration for this test only.
        signInAndOpen("860002");
        map.moveCamera(CameraUpdates.toLevel(12f));
        TextView metric = main.findViewById(R.id.scalebar_metric_value);
        TextView imperial = main.findViewById(R.id.scalebar_imperial_value);
        // Each scale value is a whole number followed by a metric or imperial unit.
        assertTrue(metric.getText().toString().matches("\\d+ (m|km)"));
        assertTrue(imperial.getText().toString().matches("\\d+ (ft|mi)"));
        String metricAt12 = metric.getText().toString();
        map.moveCamera(CameraUpdates.toLevel(16f));
        assertFalse(metricAt12.equals(metric.getText().toString()));

        // The camera is moved to level 5 while the help screen is shown. Returning to the map must
        // restore the 16 remembered before leaving.
        main.selectMenu(R.string.menu_help);
        StubEnv.waitFor(() -> true);
        map.moveCamera(CameraUpdates.toLevel(5f));
        main.selectMenu(R.string.menu_map);
        poll();
        assertEquals(16f, (float) getField(map, "zoom"), 0f);

        main.findViewById(R.id.map_type_button).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.map_type_satellite).performClick();
        // The satellite entry sets map type 2 and closes the chooser.
        assertEquals(2, map.getMapType());
        assertFalse(menu.isShowing());

        // Zoomed out on a wide screen, a quarter of it spans thousands of kilometres: both bars keep their width.
        map.moveCamera(CameraUpdates.toLevel(2f));
        for (int bar : new int[]{R.id.scalebar_metric_bar, R.id.scalebar_imperial_bar}) {
            int width = main.findViewById(bar).getLayoutParams().width;
            // At mdpi, 1280 dp is 1280 px, so each bar must be positive and at most 320 px wide.
            assertTrue(width > 0 && width <= main.getResources().getDisplayMetrics().widthPixels / 4);
        }
    }

    @Test
    public void poisShowMarkerRadiusAndInfoWindow() {
        signInAndOpen("860001");
        MapMarker depot = poiMarker(1);
        assertEquals(R.drawable.mark_poi, (int) getField(depot.icon, "resourceId"));
        boolean circled = false;
        for (MapOverlay circle : ReflectionHelpers.<List<MapOverlay>>getField(map, "circles")) {
            // Looks through all circles for one of radius 200 centred on the depot's latitude.
            circled |= circle.radius == 200.0 && circle.center.latitude == depot.position.latitude;
        }
        assertTrue(circled);
        tap(depot);
        assertEquals("Depot", windowText(R.id.poi_name));
        assertEquals("400 S Houston St, Dallas, TX 75202", windowText(R.id.reverse_geocode_result));
        assertEquals("Gate code 4411", windowText(R.id.remark));
        assertNotNull(ReflectionHelpers.<View>getField(map, "infoWindow").findViewById(R.id.avatar));
    }

    // ---- helpers ----

    /** Taps the map just above the marker's anchor, on its icon. */
    private void tap(MapMarker marker) {
        Point at = map.getProjection().toScreenLocation(marker.position);
        View mapView = main.getSupportFragmentManager().findFragmentById(R.id.map_support).getView();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, form a tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        StubEnv.waitFor(() -> true);
    }

    /** Signs in the way LoginActivity does and opens MainActivity with its intent, the tracker selected. */
    private void signInAndOpen(String tid) {
        server = StubEnv.setUp();
        main = StubEnv.openMainScreen(tid);
        store = TerminalStoreProvider.getInstance(main);
        map = main.getMap();
        // One poll so the first draw and camera move are done before any assertion.
        poll();
    }

    /** Feeds the store a pushed position the way PushHandler parses and applies S5. */
    private void push(String tid, String fields) {
        // Seconds since the epoch plus the call count, so two pushes in the same second still get
        // increasing timestamps.
        long now = System.currentTimeMillis() / 1000 + pushes++;
        // fields is spliced in after update_time, so it must be valid JSON members with no leading
        // comma.
        S5 s5 = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson("{\"packet_type\":\"S5\",\"res\":"
                + "[{\"tid\":\"" + tid + "\",\"timestamp\":" + now + ",\"update_time\":" + now + "," + fields + "}]}", S5.class);
        // Applied straight to the store; the tests call poll() afterwards to see it drawn.
        store.applyLocation(s5.getActions().get(0));
    }

    private MapMarker marker(String title) {
        for (MapMarker marker : ReflectionHelpers.<List<MapMarker>>getField(map, "markers")) {
            // A null title matches the untitled marker, which the tests treat as the terminal's.
            if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private MapMarker terminalMarker() {
        return marker(null);
    }

    private MapMarker poiMarker(int id) {
        for (MapMarker marker : ReflectionHelpers.<List<MapMarker>>getField(map, "markers")) {
            // POI markers carry the title "poi" and their id as the snippet.
            if ("poi".equals(marker.getTitle()) && String.valueOf(id).equals(marker.getSnippet())) {
                return marker;
            }
        }
        return null;
    }

    private MapPolyline traceLine() {
        for (MapPolyline line : ReflectionHelpers.<List<MapPolyline>>getField(map, "polylines")) {
            // The trace line is told apart by its colour, compared against a raw resource id.
            if (line.color == main.getResources().getColor(2131427422)) {
                return line;
            }
        }
        return null;
    }

    private MapOverlay accuracyCircle() {
        for (MapOverlay circle : ReflectionHelpers.<List<MapOverlay>>getField(map, "circles")) {
            if (circle.strokeColor == main.getResources().getColor(2131427420)) {
                return circle;
            }
        }
        return null;
    }

    private String windowText(int id) {
        FrameLayout window = getField(map, "infoWindow");
        // The window must have a parent, meaning it is attached to the map, before its text is
        // read.
        assertNotNull(window.getParent());
        TextView text = window.findViewById(id);
        return text.getText().toString();
    }
}
