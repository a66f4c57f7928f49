/*
 * Drives the main activity's web screens (help, settings, timeline, alert) through the bridge
 * objects their WebView exposes, calling plugins with the same JSON the pages send. Each test
 * checks the bridge replies and the side effects: the stub server's state, the terminal store,
 * started intents, the map and the page's visibility. open signs in with a tracker selected, shows
 * a screen by its menu key and keeps its WebView. Tests then call it through WebPageEnv's send,
 * reply and ok. chooseToday finishes a time selector that a bridge call or a button started, and
 * selectTracker switches the tracker from the right menu. The Scripts shadow records every
 * evaluated script, and reply depends on that record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static us.quarevel.client.StubEnv.poll;
import static us.quarevel.client.WebPageEnv.ok;
import static us.quarevel.client.WebPageEnv.reply;
import static us.quarevel.client.WebPageEnv.send;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;
import us.quarevel.client.StubEnv;
import us.quarevel.client.WebPageEnv;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.TimeSelectorActivity;

/** The web screens of the main activity, driven through their bridge the way their pages call it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageEnv.Scripts.class)
public class WebScreensTest {
    /**
     * Set by open; every test calls open before it uses main or page.
     */
    private MainActivity main;
    private WebView page;

    /** Opens a screen as its left-menu entry does. */
    private void open(int menuKey) {
        // The tracker is selected in the store before MainActivity is set up, so the screen starts
        // with that terminal.
        main = StubEnv.openMainScreen("860001");
        // Each poll moves the main looper five seconds ahead and then drains it while the stub
        // server answers. The startup work finishes before the fragment is switched, and the
        // fragment's own work finishes before its WebView is looked up.
        poll();
        main.showFragment(menuKey);
        poll();
        // Looked up by the shared id that WebPageFragment gives its WebView; this is null if the
        // fragment has not attached one.
        page = main.findViewById(WebPageFragment.webViewId);
    }

    /** Picks "today" in the time selector the screen started and hands its result back. */
    private void chooseToday() {
        // This takes the latest start-for-result from the shadow's queue, so call it once per
        // start; if nothing was started it yields null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The selector is built with the same intent main sent, so it sees the extras the screen
        // gave it.
        TimeSelectorActivity selector = Robolectric.buildActivity(TimeSelectorActivity.class, started.intent).setup().get();
        selector.findViewById(R.id.today).performClick();
        // This delivers the selector's result to main's onActivityResult, as the system would
        // after the selector finished.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        // An always-true condition only drains the main looper, so whatever the result posted runs
        // before the test goes on.
        StubEnv.waitFor(() -> true);
    }

    @Test
    public void helpPageShowsLinksContactsAndVersionAndOpensALink() throws Exception {
        open(R.string.menu_help);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());

        // The help URLs come back as a JSON array; index 2 must be the app's privacy-policy string
        // and index 0 is the link opened below.
        JSONArray urls = new JSONArray(ok(page, "network", "fetchHelpTabUrl", "{}"));
        assertEquals(main.getString(R.string.privacy_policy), urls.getString(2));
        assertEquals("+1 800 555 0199", new JSONObject(ok(page, "network", "fetchContacts", "{}")).getString("phone"));
        // Values are returned as JSON text, so a string reply keeps its quotes.
        assertEquals("\"1.0\"", ok(page, "network", "fetchAppVersion", "{}"));

        // openBrowser must turn the url param into an ACTION_VIEW intent whose data is exactly
        // that url.
        ok(page, "pushView", "openBrowser", "{\"url\":\"" + urls.getString(0) + "\"}");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(urls.getString(0), browser.getDataString());
    }

    @Test
    public void settingsPageReadsAndSavesSettingsOfTheSelectedTerminal() throws Exception {
        // The server is kept so its state can be inspected. open calls setUp again through signIn,
        // which reuses the same server.
        StubServer server = StubEnv.setUp();
        open(R.string.menu_setting);
        assertEquals("file:///android_asset/setting.html", shadowOf(page).getLastLoadedUrl());

        assertEquals(100, new JSONObject(ok(page, "network", "fetchNotifications", "{}")).getInt("speed_limit"));
        // The server is static and shared by every test in the JVM, so each change made here is
        // undone right after it is checked.
        ok(page, "network", "updateNotifications", "{\"speed_limit\":80}");
        assertEquals(80, server.account("driver@example.com").getAsJsonObject("notifications").get("speed_limit").getAsInt());
        server.account("driver@example.com").getAsJsonObject("notifications").addProperty("speed_limit", 100);

        // Switching the POIs on loads them when the store has none.
        TerminalStore store = TerminalStoreProvider.getInstance(main);
        // Marking the POIs as not loaded makes switching them on take the loading path.
        ReflectionHelpers.setField(store, "poisLoaded", false);
        // The name is changed on the server only for this load and restored afterwards, so the
        // store holding "Customer B" proves it fetched during updatePOIStatus.
        server.poi(2).addProperty("name", "Customer B");
        ok(page, "network", "updatePOIStatus", "{\"poiStatus\":true}");
        StubEnv.waitFor(store::isPoisLoaded);
        server.poi(2).addProperty("name", "Customer A");
        assertEquals("Customer B", store.getPoi(2).getName());
        // The status comes back as a bare JSON boolean, without quotes.
        assertEquals("true", ok(page, "network", "getPOIStatus", "{}"));

        assertEquals("\"860001\"", ok(page, "network", "fetchTrackerId", "{}"));
        assertEquals("Freightliner", new JSONObject(ok(page, "network", "fetchAssetData", "{\"trackerTid\":\"860001\"}")).getString("make"));
        ok(page, "network", "updateAssetData", "{\"trackerTid\":\"860001\",\"data\":{\"plate\":\"TX 1AB-234\"}}");
        assertEquals("TX 1AB-234", server.state().getAsJsonObject("assets").getAsJsonObject("860001").get("plate").getAsString());
        server.state().getAsJsonObject("assets").getAsJsonObject("860001").addProperty("plate", "TX 7PK-017");
        assertTrue(ok(page, "network", "fetchSensorSettings", "{\"trackerTid\":\"860001\"}").contains("voltage_sensor"));
        // The method name updatedSensorSettings is the one the bridge exposes; the remove on the
        // next line both checks the write and undoes it.
        ok(page, "network", "updatedSensorSettings", "{\"trackerTid\":\"860001\",\"data\":{\"door_sensor\":[]}}");
        assertTrue(server.tracker("860001").getAsJsonObject("exts").remove("door_sensor") != null);

        // A terminal shared with the user says its settings can't be changed.
        selectTracker("860003");
        // The dialog text is setting_disable formatted with the shared terminal's name.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(main.getString(R.string.setting_disable, "Shared Trailer"), message.getText().toString());
    }

    @Test
    public void timelinePageFetchesTheChosenRangeAndResolvesAnAddress() throws Exception {
        open(R.string.menu_timeline);
        assertEquals("file:///android_asset/timeLine.html", shadowOf(page).getLastLoadedUrl());

        // The tool button's range was asked for by no page call: nothing is sent to the page.
        int scripts = WebPageEnv.Scripts.all.size();
        main.findViewById(R.id.right_btn).performClick();
        chooseToday();
        assertEquals(scripts, WebPageEnv.Scripts.all.size());

        // send returns as soon as the call is made; the reply only arrives after the selector it
        // started is finished, which is why chooseToday comes before reply.
        String id = send(page, "pushView", "showTimeSelectPage", "{\"isInAlert\":false,\"start_time\":-1}");
        chooseToday();
        // The reply reads "null,{…}"; dropping the first five characters removes "null," and
        // leaves the chosen range.
        JSONObject range = new JSONObject(reply(id).substring(5));
        assertFalse(range.has("category"));

        // The range carries no tid, so the test adds the selected tracker's tid before fetching.
        range.put("tid", "860001");
        JSONObject timeline = new JSONObject(ok(page, "network", "fetchTimeLine", range.toString()));
        assertEquals(2, timeline.getJSONArray("segments").length());
        JSONObject stop = timeline.getJSONArray("stops").getJSONObject(1);
        // Resolving the second stop must return that stop's own address as a quoted JSON string.
        assertEquals("\"" + stop.getString("address") + "\"", ok(page, "network", "getAlertAddress", stop.toString()));
    }

    @Test
    public void alertPageListsAlertsAndShowsOneOnTheMap() throws Exception {
        open(R.string.menu_alert);
        assertEquals("file:///android_asset/alert.html", shadowOf(page).getLastLoadedUrl());

        // With isInAlert true, the category passed in must come back in the query the selector
        // returns.
        String id = send(page, "pushView", "showTimeSelectPage", "{\"isInAlert\":true,\"start_time\":-1,\"category\":3}");
        chooseToday();
        JSONObject query = new JSONObject(reply(id).substring(5));
        assertEquals(3, query.getInt("category"));
        query.put("tid", "860001");
        JSONArray alerts = new JSONObject(ok(page, "network", "fetchAlerts", query.toString())).getJSONArray("data");
        assertEquals(1, alerts.length());

        JSONObject alert = alerts.getJSONObject(0);
        // The map call reads update_time, so it is filled from the alert's event_time.
        alert.put("update_time", alert.getLong("event_time"));
        ok(page, "pushView", "goToMapViewController", alert.toString());
        StubEnv.waitFor(() -> true);
        // The info window's address line is expected to contain the alert's name field.
        assertShownOnMap(3, alert.getString("name"));

        // The show-map button switches back from the map to the page, which must be visible again.
        main.findViewById(R.id.alert_show_map).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void alertWithoutAddressIsGeocodedThenShown() throws Exception {
        open(R.string.menu_alert);
        // An empty name means the alert has no address, so the map must look one up before it
        // shows the alert.
        ok(page, "pushView", "goToMapViewController", "{\"alias\":\"Truck 1\",\"tid\":\"860001\",\"name\":\"\",\"category\":10,"
                + "\"latitude\":118011600,\"longitude\":-348472800,\"speed\":0,\"update_time\":1700000000}");
        // The page is hidden only once the alert is shown on the map, so the test waits on that
        // instead of on the lookup itself.
        StubEnv.waitFor(() -> page.getVisibility() == View.GONE);
        assertShownOnMap(10, "100 Main St, Dallas, TX 75201");
    }

    private void assertShownOnMap(int category, String address) {
        // The private markers list of the main activity's map is read by reflection.
        List<MapMarker> markers = getField(main.getMap(), "markers");
        // There must be exactly one marker.
        assertEquals(1, markers.size());
        // The marker's icon resource must be the status icon that AlertMapFragment maps the
        // category to.
        int icon = getField(markers.get(0).icon, "resourceId");
        assertEquals(AlertMapFragment.statusIconIds[AlertMapFragment.categoryIndex(category)], icon);
        assertTrue(markers.get(0).isInfoWindowShown());
        assertEquals("Truck 1", ((TextView) main.findViewById(R.id.info_view_alert_name)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.info_view_alert_address)).getText().toString().contains(address));
        assertEquals(View.GONE, page.getVisibility());
    }

    /**
     * Covers three ways the open timeline page reacts to the app: a tracker switch, the back key
     * and a push message.
     */
    @Test
    public void pageFollowsTerminalSwitchBackKeyAndPushes() throws Exception {
        open(R.string.menu_timeline);

        selectTracker("860002");
        // Switching the tracker must make the page refetch the current tid, which the bridge then
        // reports as the new one.
        assertTrue(WebPageEnv.Scripts.all.contains("window.CHInstance.$store.dispatch('fetchCurrentTrackerId');"));
        assertEquals("\"860002\"", ok(page, "network", "fetchTrackerId", "{}"));

        // Back goes back in the page's own history and keeps the screen.
        main.onBackPressed();
        // Back is handed to the page's own view history, so the activity stays on the timeline
        // fragment instead of leaving it.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window.CHInstance.f7.getCurrentView().back()"));
        assertTrue(main.getCurrentFragment() instanceof TimelineFragment);

        Intent push = new Intent("us.quarevel.client.push").setPackage(main.getPackageName())
                .putExtra("us.quarevel.client.push_data", "{\"packet_type\":\"S8\",\"res\":{\"isLock\":1}}");
        // Exactly one receiver must be registered for the push action in this package before the
        // broadcast is sent.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).size());
        main.sendBroadcast(push);
        StubEnv.waitFor(() -> true);
        // After the push is handled, the same WebView instance is still in place, so the screen
        // was not rebuilt.
        assertSame(page, main.findViewById(WebPageFragment.webViewId));
    }

    /** Picks a tracker in the right menu's list. */
    private void selectTracker(String tid) {
        // The right menu must be open before the tracker list is found by its id.
        main.showSecondaryMenu();
        ListView list = main.findViewById(R.id.panel_tracker_list);
        // Every adapter item whose tid matches is clicked. If none matches, nothing is clicked and
        // the selection stays as it was.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tid.equals(((us.quarevel.client.net.result.LastinfoResult.Terminal) list.getAdapter().getItem(i)).getTid())) {
                list.performItemClick(null, i, i);
            }
        }
        // The poll lets the selection's follow-up work, such as dialogs or scripts sent to the
        // page, run before the caller checks for it.
        poll();
    }
}
