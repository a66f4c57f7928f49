/*
 * Checks the main screen's terminal watcher end to end: a selection set on the shared store
 * reaches the map's info window on the next five-second tick, and a store left empty ends the
 * session. The test drives time only through the main looper, so the watcher's ticks run inside
 * idleFor. It passes a Gson-parsed S3 message to the store, then follows the dialog's confirm
 * button to the LoginActivity start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.quarevel.client.R;
import us.quarevel.client.StubEnv;
import us.quarevel.client.activity.LoginActivity;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.push.entity.S3;

/** Every 5 s the selected terminal goes to the current screen; with none left the user signs in again. */
@RunWith(RobolectricTestRunner.class)
public class TerminalWatcherTest {

    @Test
    public void selectedTerminalReachesTheScreenAndNoTerminalLeadsToLogin() {
        MainActivity main = StubEnv.openMainScreen();
        TerminalStore store = TerminalStoreProvider.getInstance(main);
        // The selection is set after the screen is open; the watcher's next tick, within five
        // seconds, is what carries it to the info window.
        store.setSelectedTid("860001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Truck 1", ((TextView) main.findViewById(R.id.infowindow_name)).getText().toString());

        // This add/remove message lists all three tids with optype 2 and leaves the store with no
        // terminal, as the login-again dialog that follows shows.
        store.applyTerminalAddRemove(new Gson().fromJson("{\"res\":[{\"tid\":\"860001\",\"optype\":2},"
                + "{\"tid\":\"860002\",\"optype\":2},{\"tid\":\"860003\",\"optype\":2}]}", S3.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(main.getString(R.string.no_terminal_login_again),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // Confirming the dialog starts LoginActivity and finishes the main screen, so the session
        // cannot go on without a terminal.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
