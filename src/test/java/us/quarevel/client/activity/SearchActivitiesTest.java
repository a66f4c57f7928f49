/*
 * Drives the tracker search screen and SearchActivity through Robolectric. The tracker search is
 * reached from the main screen's tracker panel. SearchActivity is opened with flag 1 to pick a
 * terminal or flag 2 to pick a state. Each test types a query, reads the first row the list
 * adapter renders, taps a row and then checks the outcome: either the selected terminal in the
 * TerminalStoreProvider store or the result intent handed back for a state. The firstRow and tap
 * helpers take the screen's own input and list ids, so one pair of helpers serves both layouts.
 */
package us.quarevel.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StateDao;
import unnamed.TerminalStoreProvider;
import us.quarevel.client.R;
import us.quarevel.client.StubEnv;

/** Picking a terminal (TrackerSearchActivity, SearchActivity flag 1) and a US state (flag 2). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivitiesTest {

    @Test
    public void trackerSearchFindsByNameSerialOrLabelAndRemembersThePick() {
        MainActivity main = StubEnv.openMainScreen();
        main.findViewById(R.id.tracker_ico).performClick();
        main.findViewById(R.id.panel_tracker_add).performClick();
        // The add button starts TrackerSearchActivity by intent, and Robolectric only records that
        // intent. The test builds the activity from it here and reuses the same intent for the
        // second instance below.
        Intent open = shadowOf(main).getNextStartedActivity();
        TrackerSearchActivity search = Robolectric.buildActivity(TrackerSearchActivity.class, open).setup().get();

        // The three queries match by serial, by label with different letter case, and by name. The
        // shared tracker's row text is the share_with_me string formatted with its name, not the
        // bare name.
        assertEquals(search.getString(R.string.share_with_me, "Shared Trailer"), firstRow(search, R.id.search_input, R.id.result_list, "0000860003"));
        assertEquals("Truck 1", firstRow(search, R.id.search_input, R.id.result_list, "fleet a"));
        assertEquals("Van 2", firstRow(search, R.id.search_input, R.id.result_list, "VAN"));
        tap(search, R.id.result_list, 0);
        // The condition is already true, so this call matters only for whatever pending work
        // StubEnv.waitFor runs before it returns.
        StubEnv.waitFor(() -> true);
        assertTrue(search.isFinishing());
        assertEquals("860002", TerminalStoreProvider.getInstance(main).getSelectedTerminal().getTid());

        // A fresh instance with an empty query must list the last pick first, which shows the pick
        // outlives the activity that made it.
        TrackerSearchActivity again = Robolectric.buildActivity(TrackerSearchActivity.class, open).setup().get();
        assertEquals("Van 2", firstRow(again, R.id.search_input, R.id.result_list, ""));
    }

    @Test
    public void searchActivityPicksATerminalOrAState() {
        MainActivity main = StubEnv.openMainScreen();
        SearchActivity terminals = Robolectric.buildActivity(SearchActivity.class,
                new Intent(main, SearchActivity.class).putExtra("flag", 1)).setup().get();
        assertEquals("Truck 1", firstRow(terminals, R.id.search_edit, R.id.list, "truck"));
        tap(terminals, R.id.list, 0);
        StubEnv.waitFor(() -> true);
        assertTrue(terminals.isFinishing());
        assertEquals("860001", TerminalStoreProvider.getInstance(main).getSelectedTerminal().getTid());

        Intent byState = new Intent(main, SearchActivity.class).putExtra("flag", 2);
        SearchActivity states = Robolectric.buildActivity(SearchActivity.class, byState).setup().get();
        // The state list fills in asynchronously, so the test waits for all six rows before
        // filtering. The StateDao count confirms that the same six rows are stored.
        StubEnv.waitFor(() -> ((ListView) states.findViewById(R.id.list)).getAdapter().getCount() == 6);
        assertEquals(6, new StateDao(states).getAllStates().size());
        assertEquals("Texas", firstRow(states, R.id.search_edit, R.id.list, "tex"));
        tap(states, R.id.list, 0);
        // A state pick goes back to the caller as RESULT_OK with a "state" extra; nothing is
        // written to the terminal store.
        assertEquals(Activity.RESULT_OK, shadowOf(states).getResultCode());
        assertEquals("Texas", shadowOf(states).getResultIntent().getStringExtra("state"));
    }

    /**
     * Setting the text triggers the screen's filtering. Row 0 is then rendered with a null
     * convertView and its label is read. Rows of R.id.list carry the label in R.id.text; every
     * other list uses R.id.vehicle_name.
     */
    private static String firstRow(Activity activity, int input, int list, String query) {
        ((EditText) activity.findViewById(input)).setText(query);
        ListView view = activity.findViewById(list);
        return ((TextView) view.getAdapter().getView(0, null, view).findViewById(
                list == R.id.list ? R.id.text : R.id.vehicle_name)).getText().toString();
    }

    /**
     * Hands performItemClick the rendered row and uses the position as both position and id. This
     * reaches the list's item click listener the same way a touch would.
     */
    private static void tap(Activity activity, int list, int position) {
        ListView view = activity.findViewById(list);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }
}
