/*
 * Tests the two activities that host a WebView page: the user profile opened from the main screen,
 * and the sensor report opened with tid, name, type and code extras. The page side is played
 * through WebPageEnv. Its ok and send helpers deliver a bridge call (bridge, method, JSON
 * arguments) as if the page had made it. The Scripts shadow records the JavaScript the activity
 * evaluates back into the page. Profile changes are checked against the StubServer account JSON,
 * which the test edits and then resets in a finally block so later tests start from the same
 * values.
 */
package us.quarevel.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.quarevel.client.WebPageEnv.ok;
import static us.quarevel.client.WebPageEnv.send;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import unnamed.SettingsStore;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import us.quarevel.client.R;
import us.quarevel.client.StubEnv;
import us.quarevel.client.WebPageEnv;

/** The activities that host a page of their own: the user profile and the sensor report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageEnv.Scripts.class)
public class WebViewActivityTest {

    /**
     * The WebView has to be the first child of the first child of the content frame. If the
     * hosting layout nests it differently, this path must change with it.
     */
    private static WebView page(Activity host) {
        return (WebView) ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void profilePageReadsAndSavesProfileEmailAndPassword() throws Exception {
        StubServer server = StubEnv.setUp();
        MainActivity main = StubEnv.openMainScreen("860001");
        StubEnv.poll();
        main.findViewById(R.id.edit_profile).performClick();
        // The profile button only records an intent, so the activity is built from that recorded
        // intent.
        WebViewActivity profile = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = page(profile);
        assertEquals("file:///android_asset/userProfile.html", shadowOf(page).getLastLoadedUrl());
        // This is the server's live account object, so the server's writes appear in it directly
        // and the finally block can undo them in place.
        JsonObject account = server.account("driver@example.com");
        try {
            // ok returns the page-facing reply to the bridge call as a JSON string, and
            // fetchUserProfile takes empty arguments.
            assertEquals("Dana", new JSONObject(ok(page, "network", "fetchUserProfile", "{}")).getString("first_name"));
            ok(page, "network", "updateUserProfile", "{\"first_name\":\"Dana\",\"last_name\":\"Miller\",\"units\":1,"
                    + "\"time_format\":1,\"date_format\":1,\"timezone_city\":\"America/Denver\"}");
            // One updateUserProfile call has to reach three places: units and time format in
            // TerminalStore, date format in the static SettingsStore, and the time zone on the
            // server account.
            TerminalStore store = TerminalStoreProvider.getInstance(profile);
            assertEquals(1, store.getUnits());
            assertEquals(1, store.getTimeFormat());
            assertEquals(1, SettingsStore.getDateFormat());
            assertEquals("America/Denver", account.getAsJsonObject("profile").get("timezone_city").getAsString());

            // The email change carries the current password. The password change that follows
            // names that same value as old_password, because the account password has not changed
            // yet.
            ok(page, "network", "updateEmail", "{\"email\":\"dana@example.com\",\"password\":\"secret123\"}");
            assertEquals("dana@example.com", account.get("username").getAsString());
            ok(page, "network", "updatePassword", "{\"old_password\":\"secret123\",\"password\":\"secret789\"}");
            assertEquals("secret789", account.get("password").getAsString());
            ok(page, "pushView", "showToast", "{\"label\":\"Saved\"}");
            assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion above failed, restoring the login and profile fields
            // that other tests sign in with and read.
            account.addProperty("username", "driver@example.com");
            account.addProperty("password", "secret123");
            JsonObject profileData = account.getAsJsonObject("profile");
            profileData.addProperty("units", 0);
            profileData.addProperty("time_format", 0);
            profileData.addProperty("date_format", 0);
            profileData.addProperty("timezone_city", "America/Chicago");
        }

        // Back with no page history left asks the bridge to close the page.
        profile.onBackPressed();
        // Back does not finish the activity by itself. It evaluates a script asking the page to go
        // back, and the activity finishes only once the page answers through pushView back.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window.APPBridges.pushView({ method: 'back' })"));
        ok(page, "pushView", "back", "{}");
        assertTrue(profile.isFinishing());
    }

    @Test
    public void sensorReportPageSurvivesACancelledTimeSelector() {
        StubEnv.setUp();
        // The extras identify the terminal and sensor that the report page is opened for.
        Intent intent = new Intent().putExtra("tid", "860002").putExtra("name", "Reefer")
                .putExtra("type", "Temperature").putExtra("code", "T1");
        SensorReportWebViewActivity report = Robolectric.buildActivity(SensorReportWebViewActivity.class, intent).setup().get();
        WebView page = page(report);

        // The selector closed without a choice brings no data; the page's call stays unanswered.
        send(page, "pushView", "showTimeSelectPage", "{\"isInAlert\":false,\"start_time\":-1}");
        // showTimeSelectPage starts the selector for a result. That recorded intent is what the
        // cancelled result is matched against.
        Intent selector = shadowOf(report).getNextStartedActivityForResult().intent;
        // The script count is taken before the result arrives, so an unchanged count afterwards
        // shows no reply reached the page.
        int scripts = WebPageEnv.Scripts.all.size();
        // A cancelled result with null data must be absorbed without a crash and without answering
        // the page.
        shadowOf(report).receiveResult(selector, Activity.RESULT_CANCELED, null);
        StubEnv.waitFor(() -> true);
        assertEquals(scripts, WebPageEnv.Scripts.all.size());
    }
}
