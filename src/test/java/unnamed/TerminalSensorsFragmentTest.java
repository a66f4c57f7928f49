/*
 * Drives the sensors screen of a signed-in main screen against a StubServer and checks what it
 * shows and what the sensor report page gets through its page bridges. Both tests start from
 * openSensors, which fills the server, main and store fields that every other helper reads, so it
 * must run first. The first test reads rows through the list adapter, changes server data, and
 * moves the selected tracker on the shared store. The second follows one row click into the report
 * activity and answers the page's bridge calls by hand. It routes the time-range request through a
 * real TimeSelectorActivity and ends with the page-driven back sequence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.quarevel.client.WebPageEnv.ok;
import static us.quarevel.client.WebPageEnv.reply;
import static us.quarevel.client.WebPageEnv.send;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;
import us.quarevel.client.StubEnv;
import us.quarevel.client.WebPageEnv;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.SensorReportWebViewActivity;
import us.quarevel.client.activity.TimeSelectorActivity;

/** The sensors screen of the selected terminal and the sensor report page opened from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageEnv.Scripts.class)
public class TerminalSensorsFragmentTest {

    /**
     * Set by openSensors; the tests mutate the tracker JSON it holds to change what the next
     * reload returns.
     */
    private StubServer server;
    /**
     * The store main reads from; changing its selected tid switches the terminal the sensors
     * screen polls.
     */
    private TerminalStore store;
    private MainActivity main;

    @Test
    public void showsEachSensorOfTheSelectedTerminalAndRefreshes() {
        // Tracker 860002 carries eight sensor rows and cargo data, so the cargo panel is filled
        // and the no-sensors label stays hidden.
        openSensors("860002");
        assertEquals(View.GONE, main.findViewById(R.id.no_sensors).getVisibility());
        assertEquals("75%", text(main.findViewById(R.id.cargo_info_panel), R.id.sensors_door_loadpct));
        assertEquals("8.00ft", text(main.findViewById(R.id.cargo_info_panel), R.id.sensors_door_footage));
        assertEquals(Arrays.asList("Tracker Unit 4.2°C", "Reefer 3.5°C", "Aux power 13.10 V", "Rear door Closed",
                "Side door Open", "Cab 30.0°C/40.0%", "Lift PTO ON", "Trailer door Open"), rows());
        // The server keeps updated_at in seconds, so it is scaled by 1000 before formatting; the
        // row must show the same text built from the store's time format and the settings date
        // format.
        long updated = server.tracker("860002").getAsJsonObject("exts").getAsJsonArray("temperature_sensor")
                .get(0).getAsJsonObject().get("updated_at").getAsLong();
        String time = TimeFormatter.createDateFormat(store.getTimeFormat(), SettingsStore.getDateFormat()).format(updated * 1000L);
        // Row 1 is the Reefer row, the first temperature_sensor entry whose updated_at was read
        // above.
        assertEquals(time, text(row(1), R.id.sensor_updated));
        assertEquals("Signal: Strong, battery: 80%", text(row(4), R.id.sensor_other));
        assertEquals("Out of range (5.0°C ~ 25.0°C)", text(row(5), R.id.sensor_temp_warning));
        // findViewById returns the first expand button in the hierarchy; clicking it shows that
        // sensor's zone list, whose first entry pairs a height with the same update time.
        main.findViewById(R.id.sensor_expand).performClick();
        ListView zones = main.findViewById(R.id.sensor_range_list);
        assertEquals(View.VISIBLE, zones.getVisibility());
        assertEquals("1.25ft (" + time + ")", text(zones.getAdapter().getView(0, null, zones), R.id.sensor_height));

        // The tool button reloads the terminal from the stand-in.
        JsonObject reefer = server.tracker("860002").getAsJsonObject("exts").getAsJsonArray("temperature_sensor")
                .get(0).getAsJsonObject();
        // Editing the server's JSON object in place changes what the next fetch returns, with no
        // request needed to push it.
        reefer.addProperty("temp", 9.5);
        main.findViewById(R.id.right_btn).performClick();
        // The reload answers asynchronously, so the test waits for row 1 to show the new reading
        // rather than asserting at once.
        StubEnv.waitFor(() -> rows().get(1).equals("Reefer 9.5°C"));
        // Puts the reading back to the value the first assertions were written against.
        reefer.addProperty("temp", 3.5);

        // A terminal without sensors, picked from the terminal list: the next poll shows "no sensors".
        store.setSelectedTid("860003");
        // Five seconds of main-looper time lets the periodic poll run and pick up the new
        // selection; tracker 860003 has no sensors, so the list empties and the no-sensors label
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_sensors).getVisibility());
    }

    @Test
    public void sensorReportPageGetsSensorTrackerAndReportOfAChosenRange() throws Exception {
        openSensors("860002");
        // Clicking the Reefer row starts the report activity; the intent it records is replayed
        // below to build that activity.
        row(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SensorReportWebViewActivity report = Robolectric.buildActivity(SensorReportWebViewActivity.class, open).setup().get();
        // The WebView sits two levels under the content frame, as the first child of its first
        // child.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("file:///android_asset/sensor.html", shadowOf(web).getLastLoadedUrl());

        // The page's calls, made the way window.APPBridges.<name>(message, callback) makes them.
        assertEquals("{\"name\":\"Reefer\",\"code\":\"T1\",\"type\":\"Temperature\"}", ok(web, "network", "fetchSensorNameAndType", "{}"));
        // The tid comes back JSON-encoded, so it is a quoted string.
        assertEquals("\"860002\"", ok(web, "network", "fetchTrackerId", "{}"));

        // send leaves the call pending and returns a handle, since showTimeSelectPage only answers
        // once a range comes back from the selector.
        String rangeCall = send(web, "pushView", "showTimeSelectPage", "{\"isInAlert\":false,\"start_time\":-1}");
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(TimeSelectorActivity.class, pick).setup().get();
        // The last-hour preset finishes the selector at once, with no confirm step.
        selector.findViewById(R.id.last_hour).performClick();
        assertTrue(selector.isFinishing());
        // Feeding the selector's result back to the report resolves the pending page call.
        shadowOf(report).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The reply text starts with "null," before the range object, so that prefix is cut off
        // before parsing.
        JSONObject range = new JSONObject(reply(rangeCall).substring("null,".length()));

        // The query pairs the tid and the code and type that fetchSensorNameAndType returned with
        // the chosen range, as the page would send them.
        JSONObject query = new JSONObject("{\"tid\":\"860002\",\"code\":\"T1\",\"type\":\"Temperature\"}")
                .put("start_time", range.getLong("start_time")).put("end_time", range.getLong("end_time"));
        JSONArray records = new JSONObject(ok(web, "network", "fetchSensorData", query.toString())).getJSONArray("records");
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            // Every record must lie at or after the range start; 3.4 and 3.5 are required among
            // the values, so the last hour must hold the reefer's readings.
            assertTrue(records.getJSONObject(i).getLong("timestamp") >= range.getLong("start_time"));
            values.add(records.getJSONObject(i).getDouble("value"));
        }
        assertTrue(values.toString(), values.containsAll(Arrays.asList(3.4, 3.5)));

        // Back: the page has one view, so the native script ends in the page's pushView 'back' call.
        report.onBackPressed();
        // The back press only asks the page to go back; the activity finishes once the page
        // answers with its own pushView back call and the looper runs.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.APPBridges.pushView({ method: 'back' })"));
        send(web, "pushView", "back", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.isFinishing());
    }

    // ---- helpers ----

    /**
     * Signs in the way LoginActivity does, opens MainActivity with its intent (Google packages installed),
     * selects the tracker and shows the sensors screen as the left menu does.
     */
    private void openSensors(String tid) {
        // Must come before openMainScreen, so the main screen signs in and loads from this
        // server's data.
        server = StubEnv.setUp();
        main = StubEnv.openMainScreen(tid);
        store = TerminalStoreProvider.getInstance(main);
        main.showFragment(R.string.menu_sensor);
        // One second of looper time lets the fragment's first load land before any row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds a fresh row view from the adapter with no view to reuse, so it reflects the adapter's
     * current data.
     */
    private View row(int position) {
        ListView list = main.findViewById(R.id.sensor_list);
        return list.getAdapter().getView(position, null, list);
    }

    /** Each sensor row as "name status". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = main.findViewById(R.id.sensor_list);
        // The count is read on each loop pass, so the list reflects the adapter at the moment
        // rows() runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(i);
            rows.add(text(row, R.id.sensor_name) + " " + text(row, R.id.sensor_status));
        }
        return rows;
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
     * id is missing under the parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
