/*
 * Checks the main screen opened through StubEnv.openMainScreen: the map screen at start, each
 * left-menu entry and the fragment it puts in info_container, log out and the back key. One test
 * builds the screen without that helper to reach the missing Google Play services path.
 * tapMenuEntry opens the menu and clicks an entry by position, and dialogText reads a view of the
 * latest dialog.
 */
package us.quarevel.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlertMapFragment;
import unnamed.HelpFragment;
import unnamed.PoiListFragment;
import unnamed.SettingsFragment;
import unnamed.SettingsStore;
import unnamed.TerminalMapFragment;
import unnamed.TerminalSensorsFragment;
import unnamed.TerminalStoreProvider;
import unnamed.TimelineFragment;
import unnamed.TripReplayFragment;
import unnamed.UserDao;
import us.quarevel.client.R;
import us.quarevel.client.StubEnv;
import us.quarevel.client.push.SocketIoService;

/** The main screen: Google services check, the left menu's screens, log out and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withGoogleServicesTheMapScreenOpensWithBothMenus() {
        MainActivity main = StubEnv.openMainScreen();

        assertTrue(main.getCurrentFragment() instanceof TerminalMapFragment);
        // The current fragment must also be the fragment the fragment manager holds in
        // info_container.
        assertEquals(main.getCurrentFragment(), main.getSupportFragmentManager().findFragmentById(R.id.info_container));
        main.findViewById(R.id.menu_ico).performClick();
        assertTrue(main.findViewById(R.id.menu_list).isShown());
        main.findViewById(R.id.tracker_ico).performClick();
        assertTrue(main.findViewById(R.id.panel_tracker_list).isShown());
    }

    @Test
    public void withoutPlayServicesTheDownloadIsOfferedAndTheScreenCloses() {
        // Only the stub environment is set up, without openMainScreen, so the screen reports
        // Google Play services as missing.
        StubEnv.setUp();
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();

        // Two dialogs follow in turn: the missing-services message, then, after confirming, the
        // download question.
        assertEquals("LACK_OF_GOOGLE_PLAY_SERVICES", dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("is download now ?", dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is read from the "Download" preferences; -1 means none was stored, and
        // the request lookup below would then fail.
        long id = app.getSharedPreferences("Download", 0).getLong("GooglePlayServices_id", -1);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
        assertEquals(app.getString(R.string.google_play_services_url_v6), request.getUri().toString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void leftMenuOpensEveryScreen() {
        MainActivity main = StubEnv.openMainScreen();
        // Menu positions 0 to 7 open these fragments in order; position 8 is log out and asks for
        // confirmation instead.
        Class<?>[] screens = {TerminalSensorsFragment.class, TripReplayFragment.class, HelpFragment.class,
                PoiListFragment.class, AlertMapFragment.class, TimelineFragment.class, SettingsFragment.class,
                TerminalMapFragment.class};
        for (int i = 0; i < screens.length; i++) {
            tapMenuEntry(main, i);
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.info_container).getClass());
            // Every entry also closes the menu.
            assertFalse(main.findViewById(R.id.menu_list).isShown());
        }
        tapMenuEntry(main, 8);
        assertEquals(main.getString(R.string.confirm_logout), dialogText(R.id.dialog_message));

        // A switched-off entry shows its toast and opens nothing.
        SettingsStore.setShowStateMileage(0);
        // With state mileage switched off, entry 0 only shows a toast, and the map stays the
        // current fragment.
        tapMenuEntry(main, 0);
        assertEquals(main.getString(R.string.toast_eblog_think_dsp), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof TerminalMapFragment);
    }

    @Test
    public void logOutFromTheMenuClearsTheCredentialAndShowsTheLoginScreen() throws Exception {
        MainActivity main = StubEnv.openMainScreen();
        // Another app's exit broadcast does not log out.
        StubEnv.otherApp().sendBroadcast(new Intent("us.quarevel.client.main").putExtra("action_exit", "relogin"));
        // The exit broadcast comes from another app; after the wait the screen must still be open.
        StubEnv.waitFor(() -> true);
        assertFalse(main.isFinishing());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted now so the test can check that logging out clears it.
        notifications.notify(7, new Notification());

        tapMenuEntry(main, 8);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        StubEnv.waitFor(main::isFinishing);

        // Logging out empties the stored password in the user database, stops the push service,
        // clears notifications and starts the login screen.
        assertEquals("", new UserDao(main).getUser().getPassword());
        assertEquals(SocketIoService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheMenuThenReturnsToTheMapThenMovesTheTaskBack() {
        MainActivity main = StubEnv.openMainScreen();
        // Opens the sensors screen and then reopens the menu, so the first back press has a menu
        // to close.
        tapMenuEntry(main, 0);
        main.findViewById(R.id.menu_ico).performClick();

        main.onBackPressed();
        assertFalse(main.findViewById(R.id.menu_list).isShown());
        assertTrue(main.getCurrentFragment() instanceof TerminalSensorsFragment);
        // The second press goes from the sensors screen back to the map, and the task stays in
        // front.
        main.onBackPressed();
        StubEnv.waitFor(() -> true);
        assertTrue(main.getCurrentFragment() instanceof TerminalMapFragment);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // On the map with no menu open, back moves the task to the background.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    private static void tapMenuEntry(MainActivity main, int position) {
        main.findViewById(R.id.menu_ico).performClick();
        ListView menu = main.findViewById(R.id.menu_list);
        // performItemClick with a freshly built row view calls the menu's item listener as a tap
        // at that position would.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
        StubEnv.waitFor(() -> true);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes a dialog has been shown and the id is a TextView; otherwise it throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
