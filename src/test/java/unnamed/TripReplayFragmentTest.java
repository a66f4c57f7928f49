/*
 * Exercises the trip replay screen against StubServer data: the polylines and markers drawn on the
 * map, timed playback on the main looper, marker taps with address lookup, and the
 * TimeSelectorActivity that picks the range. Every test calls openReplay first, which sets the
 * static main and mainController that the static helpers read. openSelector must run before
 * finish, because it stores the pick intent that finish hands back with the selector's result.
 * settle waits out the loading dialog after each request, so map state is only read once the
 * server has answered. Map internals such as polylines, markers, zoom and the info window are read
 * by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import us.quarevel.client.StubEnv;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.TimeSelectorActivity;
import us.quarevel.client.view.DateTimePicker;

/** The trip replay screen: its track from the stand-in, playback, and the time range it is asked for. */
@RunWith(RobolectricTestRunner.class)
public class TripReplayFragmentTest {
    /**
     * Milliseconds per day; the picker works in milliseconds while the fragment's range is in
     * seconds.
     */
    private static final long DAY = 86400000L;

    /**
     * Static so the static helpers reach the same screen; openMain replaces both on each call.
     */
    static MainActivity main;
    static ActivityController<MainActivity> mainController;
    /**
     * Saved by openSelector; finish needs the same intent to deliver the selector's result to
     * main.
     */
    private Intent pickIntent;

    @Test
    public void drawsTheTripOfTheChosenRangeWithItsPois() {
        openReplay("860001");
        chooseWideRange();
        assertEquals(View.VISIBLE, main.findViewById(R.id.r_fragment_tripreplay_panel).getVisibility());
        // One line per segment (two runs of four moving rows) and the hidden "remaining" line.
        List<MapPolyline> lines = getField(map(), "polylines");
        // Two runs of four moving rows give eight trace points in all, which is the "/8" the
        // playback counter shows.
        assertEquals(3, lines.size());
        int active = main.getResources().getColor(R.color.active_trace);
        for (int i = 0; i < 2; i++) {
            assertEquals(4, lines.get(i).points.size());
            assertEquals(active, lines.get(i).color);
        }
        // The remaining-track line stays hidden until playback starts.
        assertFalse(lines.get(2).visible);
        assertEquals("[S, M, e]", titles().subList(pois(), titles().size()).toString());
        // The moving marker M exists before playback but only shows once play is pressed.
        assertFalse(marker("M").visible);
        assertAt(117995000, -348500000, marker("S").getPosition());
        assertAt(118045800, -348516000, marker("e").getPosition());
        // The camera fits the trip: both ends on screen, zoomed in from the country-wide start.
        assertTrue((float) getField(map(), "zoom") > 12);
        for (String end : new String[]{"S", "e"}) {
            Point p = map().getProjection().toScreenLocation(marker(end).getPosition());
            int w = main.getResources().getDisplayMetrics().widthPixels, h = main.getResources().getDisplayMetrics().heightPixels;
            assertTrue(p.x > 0 && p.x < w && p.y > 0 && p.y < h);
        }

        // A terminal whose only report has no position (0,0): no points, the toast says so.
        TerminalStoreProvider.getInstance(main).setSelectedTid("860003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The new selection triggers a fresh track request, so its loading dialog must close
        // before the toast is read.
        settle();
        assertEquals(main.getString(R.string.tripreplay_no_points), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.r_fragment_tripreplay_panel).getVisibility());
        // Only POI markers remain, so the track's S, M and e markers were removed.
        assertEquals(pois(), titles().size());

        // A range without any report: the server sends no segment.
        TimeSelectorActivity selector = openSelector();
        long now = System.currentTimeMillis();
        pick(selector, R.id.start_time, now - 3 * DAY);
        pick(selector, R.id.end_time, now - 2 * DAY);
        finish(selector, R.id.done);
        // The toast text is tripreplay_segment_trip formatted with "Shared Trailer".
        assertEquals(main.getString(R.string.tripreplay_segment_trip, "Shared Trailer"), ShadowToast.getTextOfLatestToast());
        assertEquals(pois(), titles().size());
    }

    @Test
    public void playsTheTripAndFetchesTheAddressOfATappedPoint() {
        openReplay("860001");
        chooseWideRange();
        View play = main.findViewById(R.id.b_fragment_tripreplay_playButton);
        MapMarker moving = marker("M");
        List<MapPolyline> lines = getField(map(), "polylines");
        int passed = main.getResources().getColor(R.color.passed_trace);
        int active = main.getResources().getColor(R.color.active_trace);

        play.performClick();
        // Play shows the moving marker with its info window at the start point, counter 1/8.
        assertTrue(play.isSelected() && moving.visible && moving.isInfoWindowShown());
        assertAt(117995000, -348500000, moving.getPosition());
        assertEquals("1/8", text(R.id.t_info_tripreplay_tracepoint_description));
        // After one frame the counter reads 2/8. The first segment's passed line holds points 1
        // and 2, and the now-visible remaining line holds points 2 to 4. Both lines share point 2,
        // where the marker stands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        assertEquals("2/8", text(R.id.t_info_tripreplay_tracepoint_description));
        assertEquals(passed, lines.get(0).color);
        assertEquals(2, lines.get(0).points.size());
        assertTrue(lines.get(2).visible);
        assertEquals(3, lines.get(2).points.size());
        assertAt(118000000, -348490000, moving.getPosition());
        assertEquals(moving.getPosition().latitude, lines.get(2).points.get(0).latitude, 0);

        // Pause holds the position; forward and backward step one point.
        play.performClick();
        // While paused, two seconds of looper time leave the counter at 2/8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2/8", text(R.id.t_info_tripreplay_tracepoint_description));
        main.findViewById(R.id.b_fragment_tripreplay_forward).performClick();
        main.findViewById(R.id.b_fragment_tripreplay_forward).performClick();
        main.findViewById(R.id.b_fragment_tripreplay_backward).performClick();
        // From 2/8, two forwards reach 4 and one backward returns to 3.
        assertEquals("3/8", text(R.id.t_info_tripreplay_tracepoint_description));
        main.findViewById(R.id.b_fragment_tripreplay_reset).performClick();
        // Reset hides the marker and paints the first segment in the active color again.
        assertFalse(moving.visible);
        assertEquals(active, lines.get(0).color);

        // At full speed a frame takes 100 ms: seven frames reach the end, which stops playback with its toast.
        ((SeekBar) main.findViewById(R.id.sb_fragment_tripreplay_speed)).setProgress(100);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // From point 1, seven 100 ms frames reach point 8 by 700 ms, inside the 1000 ms idled;
        // playback then stops on its own and both segments show as passed.
        assertEquals("8/8", text(R.id.t_info_tripreplay_tracepoint_description));
        assertFalse(play.isSelected());
        assertEquals(main.getString(R.string.tripreplay_finished), ShadowToast.getTextOfLatestToast());
        assertEquals(passed, lines.get(0).color);
        assertEquals(passed, lines.get(1).color);

        // The start point's window: its details, then (tapped) its address from the stand-in.
        tap(marker("S"));
        assertTrue(marker("S").isInfoWindowShown());
        assertEquals("Truck 1", text(R.id.t_info_tripreplay_tracepoint_title));
        assertEquals("1/8", text(R.id.t_info_tripreplay_tracepoint_description));
        // The speed line is tripreplay_speed_kn formatted with 35 for the start point.
        assertEquals(main.getString(R.string.tripreplay_speed_kn, 35f), text(R.id.t_info_tripreplay_tracepoint_speed));
        assertEquals(main.getString(R.string.status_pending_geocoded), text(R.id.t_info_tripreplay_tracepoint_address));
        // The address reads pending until the info window is clicked; the click starts the lookup,
        // and the test waits for its answer.
        ReflectionHelpers.<View>getField(map(), "infoWindow").performClick();
        StubEnv.waitFor(() -> text(R.id.t_info_tripreplay_tracepoint_address).startsWith("400 S Houston St"));

        // Playing while a range without any report comes back: the cleared track stops playback.
        play.performClick();
        TimeSelectorActivity selector = openSelector();
        pick(selector, R.id.start_time, System.currentTimeMillis() - 3 * DAY);
        pick(selector, R.id.end_time, System.currentTimeMillis() - 2 * DAY);
        finish(selector, R.id.done);
        // The empty range clears the track, and that stops playback, so the play button is no
        // longer selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(play.isSelected());
    }

    @Test
    public void timeSelectorKeepsAValidRangeAndItsPresetsReturnAtOnce() {
        openReplay("860001");
        TripReplayFragment replay = (TripReplayFragment) main.getCurrentFragment();
        TimeSelectorActivity selector = openSelector();
        // The selector opens with the fragment's current range, passed in seconds as the
        // start_time and end_time extras.
        assertEquals(replay.getFromTime(), pickIntent.getLongExtra("start_time", 0));
        assertEquals(replay.getToTime(), pickIntent.getLongExtra("end_time", 0));
        // The fragment's range is in seconds and the picker's in milliseconds, hence the factor of
        // 1000.
        long end = replay.getToTime() * 1000;
        String startText = text(selector, R.id.start_time);
        // A start one hour after the end is rejected with a toast, and the start field keeps its
        // old text.
        pick(selector, R.id.start_time, end + 3600000);
        assertEquals(selector.getString(R.string.warn_unmatch_start_time), ShadowToast.getTextOfLatestToast());
        assertEquals(startText, text(selector, R.id.start_time));
        // An end one hour before the start is rejected the same way.
        pick(selector, R.id.end_time, replay.getFromTime() * 1000 - 3600000);
        assertEquals(selector.getString(R.string.warn_unmatch_end_time), ShadowToast.getTextOfLatestToast());
        // A start ten days back keeps the start and pulls the end in to one week after it.
        pick(selector, R.id.start_time, end - 10 * DAY);
        // A start ten days before the end is kept, but the end is pulled to seven days after it;
        // done then stores exactly 7 * 86400 seconds of range.
        assertEquals(selector.getString(R.string.warn_max_week_range), ShadowToast.getTextOfLatestToast());
        finish(selector, R.id.done);
        assertEquals(7 * 86400, replay.getToTime() - replay.getFromTime());
        assertEquals((end - 10 * DAY) / 1000, replay.getFromTime());

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Calendar monday = (Calendar) midnight.clone();
        // Calendar numbers Sunday 1 and Monday 2: on a Monday (2+5)%7 is 0, so no days are taken
        // off, and on a Sunday (1+5)%7 is 6, which goes back to the Monday before.
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar yesterday = (Calendar) midnight.clone();
        yesterday.add(Calendar.DATE, -1);
        long now = System.currentTimeMillis() / 1000;
        // Each row is button id, expected start and expected end. A start of -1 means one hour
        // before the end. An end of 0 means up to now, and yesterday ends 60 seconds before
        // today's midnight.
        long[][] presets = {{R.id.last_hour, -1, 0}, {R.id.today, midnight.getTimeInMillis() / 1000, 0},
                {R.id.yesterday, yesterday.getTimeInMillis() / 1000, midnight.getTimeInMillis() / 1000 - 60},
                {R.id.last_week, monday.getTimeInMillis() / 1000, 0}};
        for (long[] preset : presets) {
            // These presets finish the selector at once, without the done button.
            finish(openSelector(), (int) preset[0]);
            assertEquals(preset[1] < 0 ? replay.getToTime() - 3600 : preset[1], replay.getFromTime());
            // 0: up to now, to the minute.
            assertTrue(preset[2] == 0 ? Math.abs(replay.getToTime() - now) <= 60 : preset[2] == replay.getToTime());
        }

        // With a category (as the alerts page asks): pick one from the popup, then clear the range.
        Intent alerts = new Intent(main, TimeSelectorActivity.class).putExtra("start_time", now - 3600)
                .putExtra("end_time", now).putExtra("type", 3);
        // Type 3 opens the selector with a category field, shown here as "Disturbance".
        selector = Robolectric.buildActivity(TimeSelectorActivity.class, alerts).setup().get();
        assertEquals("Disturbance", text(selector, R.id.category));
        selector.findViewById(R.id.choose_category).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picking item 8 shows "Speeding" and returns category 11, so the returned code is not the
        // list position.
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
        assertEquals("Speeding", text(selector, R.id.category));
        // Clear returns -1 for both start_time and end_time along with the chosen category.
        selector.findViewById(R.id.clear).performClick();
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(-1L, result.getLongExtra("start_time", 0));
        assertEquals(-1L, result.getLongExtra("end_time", 0));
        assertEquals(11, result.getIntExtra("category", 0));

        // The day wheel follows its calendar to the 31st after a date whose day range was 1..28.
        selector.findViewById(R.id.start_time).performClick();
        // The same picker is set twice, and the day wheel's upper bound must grow from 28 to 31
        // when the month changes.
        DateTimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.date_time_picker);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.FEBRUARY, 20, 10, 0);
        picker.setDate(day.getTimeInMillis());
        day.set(2026, Calendar.MARCH, 31);
        picker.setDate(day.getTimeInMillis());
        assertEquals(31, ((NumberPicker) picker.findViewById(R.id.date_picker_day)).getValue());
    }

    // ---- helpers ----

    /**
     * Signs in as LoginActivity does, opens MainActivity with its intent (Google packages installed),
     * selects the tracker and shows the replay screen as the left menu does.
     */
    static MainActivity openMain(Intent extras, String tid) {
        // Returns the controller so tests can drive the activity's lifecycle, and keeps the
        // activity in the static field.
        mainController = StubEnv.openMainScreen(tid, extras);
        main = mainController.get();
        return main;
    }

    private void openReplay(String tid) {
        openMain(new Intent(), tid);
        main.showFragment(R.string.menu_replay);
        // One second of looper time lets the fragment make its first track request; settle then
        // waits for the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** From a day back to the load time: holds the stand-in's trip whenever the test runs. */
    private void chooseWideRange() {
        // Only the start is moved, a day back; the end stays at the range the screen loaded with.
        TimeSelectorActivity selector = openSelector();
        pick(selector, R.id.start_time, System.currentTimeMillis() - DAY);
        finish(selector, R.id.done);
    }

    private TimeSelectorActivity openSelector() {
        main.findViewById(R.id.right_btn).performClick();
        pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TimeSelectorActivity.class, pickIntent).setup().get();
    }

    /** Opens a picker, sets the time on its wheels and confirms. */
    private static void pick(Activity selector, int field, long time) {
        // Clicking the field opens the date-time dialog. The activity may reject the confirmed
        // time with a toast and leave the field unchanged.
        selector.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DateTimePicker) dialog.findViewById(R.id.date_time_picker)).setDate(time);
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
    }

    private void finish(Activity selector, int button) {
        // The selector must finish on its own; the result is then fed back to main as if the
        // system returned it.
        selector.findViewById(button).performClick();
        assertTrue(selector.isFinishing());
        shadowOf(main).receiveResult(pickIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        settle();
    }

    /** Lets the stand-in answer until no request's loading dialog is left open. */
    static void settle() {
        // Only shown LoadingDialog.AnimatedDialog instances count; any other dialog that is shown
        // does not hold up the wait.
        StubEnv.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog.AnimatedDialog && d.isShowing()));
    }

    /** The position is the given one in 1/3,600,000 degree. */
    static void assertAt(long latitude, long longitude, LatLng position) {
        // 3,600,000 units make one degree, so 7,200,000 is 2.0; the 1e-9 tolerance allows for
        // double rounding.
        assertEquals(latitude / 3600000.0, position.latitude, 1e-9);
        assertEquals(longitude / 3600000.0, position.longitude, 1e-9);
    }

    static MapController map() {
        return main.getMap();
    }

    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MapMarker marker : ReflectionHelpers.<List<MapMarker>>getField(map(), "markers")) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The POIs held are drawn first, one "poi" marker each. */
    private static int pois() {
        // Fails if the store holds no POIs, so the index returned always separates POI markers
        // from trip markers.
        int count = TerminalStoreProvider.getInstance(main).copyPois().size();
        assertTrue(count > 0);
        assertEquals(Collections.nCopies(count, "poi"), titles().subList(0, count));
        return count;
    }

    static MapMarker marker(String title) {
        // Returns the first marker with that title, or null when none matches; callers that use
        // the result throw on null.
        for (MapMarker marker : ReflectionHelpers.<List<MapMarker>>getField(map(), "markers")) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** A finger tap on the marker's icon, on the map view. */
    static void tap(MapMarker marker) {
        View view = main.getSupportFragmentManager().findFragmentById(R.id.map_support).getView();
        Point p = map().getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        // The touch lands two pixels above the projected position, where the marker's icon is
        // drawn, and lifts 50 ms later so it reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
    }

    static String text(int id) {
        return text(main, id);
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
     * activity has no such view.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
