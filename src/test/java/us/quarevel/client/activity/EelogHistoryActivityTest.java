/*
 * Opens the e-log history for one device name after signing in. It checks the first page, each
 * row's texts and type colour, and that a slow drag to the list's end loads a shorter second page
 * that ends paging. Row texts are read through text, which the fuel records test also imports.
 */
package us.quarevel.client.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.quarevel.client.R;
import us.quarevel.client.StubEnv;

/** E-log history: pages from the stand-in, newest first, in the account's time zone. */
@RunWith(RobolectricTestRunner.class)
public class EelogHistoryActivityTest {

    /**
     * Package-visible so FuelRecordsActivityTest can import it; throws ClassCastException if the
     * id is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsPagesNewestFirstAndLoadsTheNextPageAtTheEnd() {
        StubEnv.signIn(); // the store holds the account (units, time zone, formats)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EelogHistoryActivity.class)
                .putExtra("name", "Truck 1");
        Activity activity = Robolectric.buildActivity(EelogHistoryActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_elog_list);
        StubEnv.waitFor(() -> list.getCount() == 7); // a full page of 6 and the footer

        assertEquals("E-log of Truck 1", ((TextView) activity.findViewById(R.id.tv_sub_title)).getText().toString());
        // The stand-in's third e-log (3700 s ago) is the newest.
        long newest = StubEnv.setUp().state().getAsJsonArray("elogs").get(2).getAsJsonObject().get("timestamp").getAsLong();
        SimpleDateFormat chicago = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        // The expected time is formatted in America/Chicago, not the JVM zone, so the check does
        // not depend on the machine running it.
        chicago.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        View row = list.getChildAt(0);
        assertEquals("Time: " + chicago.format(newest * 1000L), text(row, R.id.tv_time));
        assertEquals("Device: Truck 1", text(row, R.id.tv_device_name));
        assertEquals("Address: 100 Main St, Dallas, TX 75201", text(row, R.id.tv_address));
        assertEquals("Illegal power cut", text(row, R.id.tv_type));
        // The type text's colour depends on the kind of e-log: yellow for the power cut, state_red
        // for the move in the next row.
        assertEquals(activity.getColor(R.color.yellow), ((TextView) row.findViewById(R.id.tv_type)).getCurrentTextColor());
        TextView moveType = list.getChildAt(1).findViewById(R.id.tv_type);
        assertEquals("Illegal move", moveType.getText().toString());
        assertEquals(activity.getColor(R.color.state_red), moveType.getCurrentTextColor());

        // The user drags the list up to its end and holds still before letting go (no fling);
        // the short second page ends the paging.
        float x = 50, y = list.getHeight() - 5;
        // Twenty moves of 30 px each, 50 ms apart, reach 600 px above the start at t+1000. The
        // still move at t+1500 and the release at t+1600 leave no speed for a fling.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y - 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y - 600, 0));
        // Nine rows: the six of the first page, the two of the second page and the footer.
        StubEnv.waitFor(() -> list.getCount() == 9);
        // The footer is built from the adapter rather than read from the list's children, since it
        // may lie below the visible rows.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals("No more items", ((TextView) footer).getText().toString());
    }
}
