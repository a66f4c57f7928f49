/*
 * Robolectric test of the alert detail screen opened from a notification intent. It picks a
 * category-3 alert from the server state, wraps it as a pushed S11 action, and opens the main
 * screen with it. It then checks the selected terminal, the marker, the zoom, the info window
 * text, the address lookup on tap, the back button and two refused intents. Helpers on
 * TripReplayFragmentTest open the activity and read the map's fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static unnamed.TripReplayFragmentTest.marker;
import static unnamed.TripReplayFragmentTest.text;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import us.quarevel.client.StubEnv;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.push.entity.S11;

/** An alert opened from its notification: MainActivity started with the alert in the extra "data". */
@RunWith(RobolectricTestRunner.class)
public class ActionDetailFragmentTest {

    @Test
    public void showsTheAlertOfItsTerminalOnTheMapAndGoesBack() {
        // The stand-in's Disturbance alert of Truck 1, pushed without an address.
        JsonObject alert = null;
        // Goes through every alert and keeps the last one of category 3. If none match, alert
        // stays null and the next line throws.
        for (JsonElement each : StubEnv.setUp().state().getAsJsonArray("alerts")) {
            if (each.getAsJsonObject().get("category").getAsInt() == 3) {
                alert = each.getAsJsonObject();
            }
        }
        // The alert's own latitude is passed unchanged, so the pushed action keeps its position
        // and carries tid 860001.
        MainActivity main = TripReplayFragmentTest.openMain(notification(alert, "860001", alert.get("latitude").getAsLong()), "860002");
        // Runs the main looper for one simulated second so the fragment switch and map setup
        // posted by the intent can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getCurrentFragment() instanceof ActionDetailFragment);
        assertEquals("860001", TerminalStoreProvider.getInstance(main).getSelectedTerminal().getTid());
        // One index picks both the title label and the marker icon, so the two assertions below
        // read the same row of the two tables.
        int index = AlertMapFragment.categoryIndex(3);
        assertEquals(main.getString(AlertMapFragment.statusLabelIds[index]), text(R.id.menu_title));
        MapMarker marker = marker("action");
        assertEquals(AlertMapFragment.statusIconIds[index], (int) getField(getField(marker, "icon"), "resourceId"));
        TripReplayFragmentTest.assertAt(118030000, -348495000, marker.getPosition());
        assertEquals(15f, (float) getField(TripReplayFragmentTest.map(), "zoom"), 0);
        assertTrue(marker.isInfoWindowShown());
        assertEquals("Truck 1", text(R.id.text_name));
        assertEquals(main.getString(R.string.speed_kph_format, 110f), text(R.id.text_speed));
        String time = TimeFormatter.format(alert.get("event_time").getAsLong(),
                TimeFormatter.createDateFormat(TerminalStoreProvider.getInstance(main).getTimeFormat(), SettingsStore.getDateFormat()));
        assertEquals(main.getString(R.string.lastinfo_time_format, time), text(R.id.text_time));
        // The push set name to an empty string, so no address is known until the window is tapped.
        assertEquals(main.getString(R.string.lastinfo_address_unknown), text(R.id.text_address));
        // A tap on the window looks the address up.
        ReflectionHelpers.<View>getField(TripReplayFragmentTest.map(), "infoWindow").performClick();
        // The lookup finishes asynchronously, so the test polls until the address text changes
        // instead of asserting at once.
        StubEnv.waitFor(() -> text(R.id.text_address).startsWith("1500 Marilla St"));
        // The coordinates shown are the marker's position rounded to three places: 118030000 /
        // 3600000 ≈ 32.786 and -348495000 / 3600000 ≈ -96.804, with the signs turned into N and W.
        assertTrue(text(R.id.text_address).contains("(N 32.786°, W 96.804°)"));

        main.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof TerminalMapFragment);

        // Alerts without a position, or of a tracker the account lacks, are refused.
        TripReplayFragmentTest.mainController.newIntent(notification(alert, "860001", 0));
        assertEquals(main.getString(R.string.alarm_detail_empty), ShadowToast.getTextOfLatestToast());
        // A tid the account does not have gets a different toast. Neither refused intent leaves
        // the map screen.
        TripReplayFragmentTest.mainController.newIntent(notification(alert, "999999", 118030000));
        assertEquals(main.getString(R.string.select_error_truck), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof TerminalMapFragment);
    }

    /** The intent the alert notification opens (PushHandler): the pushed S11 action in "data". */
    private static Intent notification(JsonObject alert, String tid, long latitude) {
        // Gson's deepCopy keeps the added properties off the alert object held in the server
        // state.
        JsonObject push = alert.deepCopy();
        push.addProperty("tid", tid);
        // The alert's event_time becomes the push timestamp, which the time assertion in the test
        // formats.
        push.addProperty("timestamp", alert.get("event_time").getAsLong());
        push.addProperty("name", "");
        // Only the zero-latitude case zeroes the longitude, so a refused alert has both
        // coordinates at 0.
        if (latitude == 0) {
            push.addProperty("longitude", 0);
        }
        push.addProperty("latitude", latitude);
        // Gson maps the JSON into S11.Action. Because putExtra has no plain Object overload, that
        // type must be Serializable or Parcelable to go in as the "data" extra.
        return new Intent().putExtra("data", new Gson().fromJson(push, S11.Action.class));
    }
}
