/*
 * Robolectric tests of the POI list screen on a fixed 360x640 dp xhdpi configuration. Each test
 * opens the screen through openPoiScreen(), which resets the server and signs in a fresh main
 * activity. They cover loading and keyword filtering, picking a row to centre the map, placing a
 * marker and creating a POI through the name dialog, and deleting through a row's menu item. The
 * public static helpers sign in, read rows as "name | address" and tap row menu items. texts()
 * collects every TextView string in a view tree.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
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
import us.quarevel.client.R;
import us.quarevel.client.StubEnv;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.PoiActivity;
import us.quarevel.client.net.result.LastinfoResult;

/** The POI screen of the main map: list, filter, locate, place and create, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PoiListFragmentTest {
    /**
     * These three fields are set by openPoiScreen(); a test must call it before using them.
     */
    private StubServer server;
    private MainActivity main;
    private View screen;

    @Test
    public void listLoadsFromServerFiltersAndLocatesAPoi() throws Exception {
        // A returning user who turned the POI layer off: the sign-in skips the POIs, so the list loads them.
        TerminalStore saved = new TerminalStore();
        // saveUser writes this account to storage. signInAndOpenPoiScreen later clears the
        // provider's cached store, so the account is read back from there.
        saved.getUserInfo().setAccount("driver@example.com");
        saved.saveUser(RuntimeEnvironment.getApplication());
        SettingsStore.setPoiSwitch(false);
        openPoiScreen();

        // Filled by the list's own load, since the sign-in skipped the POIs.
        List<String> rows = rowTexts(main);
        assertTrue(rows.contains("Depot | 400 S Houston St, Dallas, TX 75202"));
        assertTrue(rows.contains("Customer A | 100 Main St, Dallas, TX 75201"));

        ((EditText) screen.findViewById(R.id.et_keyword)).setText("main st");
        assertEquals(List.of("Customer A | 100 Main St, Dallas, TX 75201"), rowTexts(main));

        ListView list = screen.findViewById(R.id.list);
        // After filtering, position 0 is the single remaining row; the id argument is 0 as well.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StubEnv.waitFor(() -> true);
        // Converts the row's stored position to degrees: 118011600 / 3600000 = 32.781 and
        // -348472800 / 3600000 = -96.798. This point is expected at the map centre.
        Point center = main.getMap().getProjection().toScreenLocation(new LatLng(118011600 / 3600000.0, -348472800 / 3600000.0));
        View mapView = main.getSupportFragmentManager().findFragmentById(R.id.map_support).getView();
        // A delta of 1 pixel absorbs the projection's rounding to whole pixels.
        assertEquals(mapView.getWidth() / 2, center.x, 1);
        assertEquals(mapView.getHeight() / 2, center.y, 1);
        assertTrue(texts(mapView).contains("Customer A"));
        // Picking a row also leaves the info panel hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.panel_info).getVisibility());
        // Switches the POI layer back on for later tests.
        SettingsStore.setPoiSwitch(true);
    }

    @Test
    public void placeAMarkerNameItAndCreateThePoi() throws Exception {
        openPoiScreen();
        // Counted first, so the new POI is found at index before and the count can be checked to
        // grow by exactly one.
        int before = server.state().getAsJsonArray("pois").size();
        // A POI's window first, then the list again and the map panned back: the placed spot's
        // window shows no POI's name.
        ViewGroup mapView = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.map_support).getView();
        // The map centre before the row tap moves the camera, kept so the camera can be returned
        // there later.
        LatLng centre = main.getMap().getProjection().fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        String shown = ((LastinfoResult.Poi) list.getAdapter().getItem(0)).getName();
        assertTrue(texts(mapView).contains(shown));
        screen.findViewById(R.id.btn_choose).performClick();
        main.getMap().moveCamera(CameraUpdates.newLatLng(centre));
        screen.findViewById(R.id.btn_search).performClick();
        // A tap at the map view's centre places a marker at the remembered centre. Its window
        // first shows the unknown-address text and not the earlier POI's name.
        tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
        assertTrue(texts(mapView).contains(main.getString(R.string.address_uknown)));
        assertFalse(texts(mapView).contains(shown));
        // Clicking the map view's first child starts the address lookup for the placed spot. The
        // wait ends once the found address appears anywhere in the view tree.
        mapView.getChildAt(0).performClick();
        String address = "3000 Oak Lawn Ave, Dallas, TX 75219";
        StubEnv.waitFor(() -> texts(mapView).contains(address));

        View pin = screen.findViewById(R.id.btn_add_poi);
        pin.performClick();
        // Cancel closes the name dialog; pressing the pin again opens a new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pin.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty name shows a hint toast and keeps the dialog open.
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals(main.getString(R.string.poi_add_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("Warehouse");
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // Two waits: first the server gaining the POI, then the screen starting the next activity.
        StubEnv.waitFor(() -> server.state().getAsJsonArray("pois").size() > before);
        StubEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The new entry is appended, so it sits at the index equal to the old size.
        JsonObject poi = server.state().getAsJsonArray("pois").get(before).getAsJsonObject();
        assertEquals(before + 1, server.state().getAsJsonArray("pois").size());
        assertEquals("Warehouse", poi.get("name").getAsString());
        assertEquals(address, poi.get("address").getAsString());
        int id = poi.get("id").getAsInt();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), started.getComponent().getClassName());
        // The started PoiActivity receives the server-assigned id, and the local store already
        // holds the POI under that id.
        assertEquals(id, started.getIntExtra("id", 0));
        assertEquals("Warehouse", TerminalStoreProvider.getInstance(main).getPoi(id).getName());
        assertTrue(rowTexts(main).contains("Warehouse | " + address));
        // Removing the created POI brings the server list back to its starting size.
        server.state().getAsJsonArray("pois").remove(poi);
    }

    @Test
    public void deleteFromTheRowMenuAfterConfirming() throws Exception {
        server = StubEnv.setUp();
        // This POI is added to the server state before the screen loads, so it arrives with the
        // first list. Its coordinates are 118033200 / 3600000 = 32.787 and -348476400 / 3600000 =
        // -96.799.
        server.state().getAsJsonArray("pois").add(new Gson().fromJson("{\"id\":90,\"name\":\"Old Shed\",\"note\":\"\","
                + "\"address\":\"1500 Marilla St\",\"is_shared\":0,\"latitude\":118033200,\"longitude\":-348476400,"
                + "\"avatar\":\"\",\"avatar_time\":0,\"radius\":100.0,\"enter_alert\":0,\"out_alert\":0,\"tids\":[]}",
                JsonObject.class));
        openPoiScreen();
        // The delete item is found by its content description within the row's view tree.
        clickRowMenu(main, "Old Shed", "swipe_menu_icon_delete");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.poi_delete_confirm),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // The store dropping id 90 marks the end of the delete; the server and the list are
        // checked after it.
        StubEnv.waitFor(() -> TerminalStoreProvider.getInstance(main).getPoi(90) == null);

        assertNull(server.poi(90));
        assertFalse(rowTexts(main).contains("Old Shed | 1500 Marilla St"));
        // Other rows remain, so only the chosen POI was removed.
        assertTrue(rowTexts(main).contains("Depot | 400 S Houston St, Dallas, TX 75202"));
    }

    /**
     * Sends down and up at the same point 50 ms apart, well under the long-press timeout, then
     * lets pending work run.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        StubEnv.waitFor(() -> true);
    }

    private void openPoiScreen() throws Exception {
        // StubEnv.setUp() returns the server whose state the tests read and change.
        server = StubEnv.setUp();
        main = signInAndOpenPoiScreen();
        screen = main.getCurrentFragment().getView();
    }

    /** A fresh app signed in as LoginActivity does, the main screen opened as after sign-in, then the menu's POI entry. */
    public static MainActivity signInAndOpenPoiScreen() {
        // Clearing the provider's static store means a new TerminalStore is built, so nothing
        // cached by an earlier test carries over.
        ReflectionHelpers.setStaticField(TerminalStoreProvider.class, "store", null);
        MainActivity main = StubEnv.openMainScreen(null);
        main.showFragment(R.string.menu_poi);
        // Waits until the POI fragment is current, its view exists and the list has at least one
        // row, since the rows load after the fragment appears.
        StubEnv.waitFor(() -> main.getCurrentFragment() instanceof PoiListFragment
                && main.getCurrentFragment().getView() != null
                && ((ListView) main.getCurrentFragment().getView().findViewById(R.id.list)).getCount() > 0);
        return main;
    }

    /** Taps the menu item (named by its icon) of the row that shows the text, in the POI list of the main screen. */
    public static void clickRowMenu(MainActivity main, String rowText, String icon) {
        ListView list = main.getCurrentFragment().getView().findViewById(R.id.list);
        // Rows are built through the adapter's getView, not read from on-screen children, so rows
        // scrolled out of view are still searched.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(rowText)) {
                for (View view : allViews(row)) {
                    // Clicks the first view whose content description equals the icon name. A
                    // matching row without one falls through to the next row.
                    if (icon.equals(view.getContentDescription())) {
                        view.performClick();
                        return;
                    }
                }
            }
        }
        // Reached when no row shows the text, or when none of the matching rows has the icon.
        throw new AssertionError("no row " + rowText);
    }

    /** Each row of the main screen's POI list as "name | address". */
    public static List<String> rowTexts(MainActivity main) {
        ListView list = main.getCurrentFragment().getView().findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Joins the two TextViews with " | ". A row layout missing either id makes
            // findViewById return null and the cast's getText call throw.
            rows.add(((TextView) row.findViewById(R.id.text_username)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.text_info)).getText());
        }
        return rows;
    }

    /**
     * Depth-first, parent before its children, and the starting view itself is included.
     */
    private static List<View> allViews(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(allViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View each : allViews(view)) {
            if (each instanceof TextView) {
                // Every TextView subclass counts, so buttons and edit fields are collected too.
                texts.add(((TextView) each).getText().toString());
            }
        }
        return texts;
    }
}
