/*
 * Robolectric tests of the main screen's two slide-out panels, opened through their toolbar icons.
 * The profile test checks the header's name and avatar, and that editing the profile opens a web
 * view only while the profile setting allows it. It also checks the name built from the account
 * when no name is set. The terminal test checks the row count, the shared label, picking a row,
 * recentring on a repeat tap and the add button. The helpers find a row by tracker id and build it
 * through the adapter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import us.quarevel.client.R;
import us.quarevel.client.StubEnv;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.TrackerSearchActivity;
import us.quarevel.client.activity.WebViewActivity;
import us.quarevel.client.net.result.LastinfoResult;

/** The main screen's two sliding menus: the profile header and the terminal list. */
@RunWith(RobolectricTestRunner.class)
public class SideMenusTest {

    @Test
    public void profileHeaderShowsTheNameAndAvatarAndEditsTheProfile() {
        MainActivity main = StubEnv.openMainScreen();
        main.findViewById(R.id.menu_ico).performClick();
        // Five simulated seconds let the header finish the name and avatar work posted to the
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Dana Miller", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.avatar)).getDrawable());

        main.findViewById(R.id.edit_profile).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), edit.intent.getComponent().getClassName());

        // With the profile setting at 0, the edit button starts nothing and shows a toast instead.
        SettingsStore.setUserProfile(0);
        main.findViewById(R.id.edit_profile).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.toast_default_eblog), ShadowToast.getTextOfLatestToast());

        // Without a name the account's part before the @ shows.
        TerminalStore store = TerminalStoreProvider.getInstance(main);
        UserInfo user = store.getUserInfo();
        user.setName("");
        user.setLastName("");
        // The open header picks up the change once the looper runs, without the menu being
        // reopened.
        store.updateUserInfo(user);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With both name parts empty, only the account's part before '@' is shown.
        assertEquals("driver", ((TextView) main.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void terminalListSelectsRecentresAndAddsTerminals() {
        MainActivity main = StubEnv.openMainScreen();
        main.findViewById(R.id.tracker_ico).performClick();
        ListView list = main.findViewById(R.id.panel_tracker_list);
        assertEquals(3, list.getAdapter().getCount());
        // The count text must end with the total of 3 rows; the part before the slash is not
        // checked.
        assertTrue(((TextView) main.findViewById(R.id.panel_tracker_count)).getText().toString().endsWith("/3"));
        // A shared tracker's row name gets a suffix after the tracker's name.
        assertEquals("Shared Trailer (shared)", rowName(list, "860003"));

        tapRow(list, "860002");
        // Picking a row closes the panel at once, before the looper runs.
        assertFalse(list.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("860002", main.getSelectedTerminal().getTid());
        assertEquals("Van 2", ((TextView) main.findViewById(R.id.infowindow_name)).getText().toString());

        // Tapping the selected terminal again brings the map back to it.
        MapController map = main.getMap();
        // Moves the camera far away first, so the recentre on the second tap shows up in the
        // projection.
        map.moveCamera(CameraUpdates.newLatLng(new LatLng(0, 0)));
        main.findViewById(R.id.tracker_ico).performClick();
        tapRow(list, "860002");
        StubEnv.waitFor(() -> true);
        View mapView = main.getSupportFragmentManager().findFragmentById(R.id.map_support).getView();
        // 118033200 / 3600000 = 32.787 and -348476400 / 3600000 = -96.799 is the van's position.
        // Its screen point must be within one pixel of the map view's centre.
        Point van = map.getProjection().toScreenLocation(new LatLng(118033200 / 3600000.0, -348476400 / 3600000.0));
        assertEquals(mapView.getWidth() / 2, van.x, 1);
        assertEquals(mapView.getHeight() / 2, van.y, 1);

        main.findViewById(R.id.panel_tracker_add).performClick();
        assertEquals(TrackerSearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Linear search for the adapter item with this tid; the test fails if none matches.
     */
    private static int position(ListView list, String tid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LastinfoResult.Terminal) list.getAdapter().getItem(i)).getTid().equals(tid)) {
                return i;
            }
        }
        throw new AssertionError(tid);
    }

    private static String rowName(ListView list, String tid) {
        View row = list.getAdapter().getView(position(list, tid), null, list);
        return ((TextView) row.findViewById(R.id.panel_tracker_name)).getText().toString();
    }

    private static void tapRow(ListView list, String tid) {
        int i = position(list, tid);
        // Passes the index as both position and id, so the adapter's own ids are never used here.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
