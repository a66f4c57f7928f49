/*
 * Signs in, opens the refuel records screen and compares its rows with the fuel_records array of
 * the stub server's state, which records reads afresh on every call. One test checks the newest
 * row's device, state, litres, time and default avatar. The other deletes the oldest row through
 * its swipe menu and checks both the server's array and the list.
 */
package us.quarevel.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.quarevel.client.activity.EelogHistoryActivityTest.text;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.quarevel.client.R;
import us.quarevel.client.StubEnv;

/** Refuel records from the stand-in: the list and a row's delete. */
@RunWith(RobolectricTestRunner.class)
public class FuelRecordsActivityTest {

    private static JsonArray records() {
        // Read on each call, so a count taken after the delete sees the server's change.
        return StubEnv.setUp().state().getAsJsonArray("fuel_records");
    }

    @Test
    public void listsTheAccountsRecordsNewestFirstInLitres() {
        StubEnv.signIn();
        Activity activity = Robolectric.buildActivity(FuelRecordsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_fuel_records);
        // The list has one blank header row before the records, so its count is the record count
        // plus one.
        StubEnv.waitFor(() -> list.getCount() == 1 + records().size()); // the blank header and the records

        // Record 1 (refuelled 6900 s ago) is the newest.
        long time = records().get(0).getAsJsonObject().get("refuel_time").getAsLong();
        // Child 0 is the header, so the newest record is child 1.
        View row = list.getChildAt(1);
        assertEquals("Device: Truck 1", text(row, R.id.tv_device_name));
        assertEquals("State: TX", text(row, R.id.tv_state));
        assertEquals("42.5 L", text(row, R.id.tv_fuel));
        // This format has no time zone set, so it uses the JVM default zone.
        assertEquals("Time: " + new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(time * 1000L),
                text(row, R.id.tv_time));
        ImageView avatar = row.findViewById(R.id.iv_avatar);
        assertEquals(R.mipmap.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipeMenuDeleteRemovesTheRecordOnTheServerAndFromTheList() {
        StubEnv.signIn();
        Activity activity = Robolectric.buildActivity(FuelRecordsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_fuel_records);
        int before = records().size();
        StubEnv.waitFor(() -> list.getCount() == 1 + before);

        // The oldest record (id 3) is the last row; its menu item carries the delete icon.
        ArrayList<View> delete = new ArrayList<>();
        // Child index before is the last row because the header takes index 0; its delete item is
        // found by the content description "ic_delete".
        list.getChildAt(before).findViewsWithText(delete, "ic_delete", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        delete.get(0).performClick();
        StubEnv.waitFor(() -> list.getCount() == before);

        assertEquals(before - 1, records().size());
        for (JsonElement record : records()) {
            assertNotEquals(3, record.getAsJsonObject().get("id").getAsInt());
        }
        // With record 3 gone, the last row now shows the next oldest record's device.
        assertEquals("Device: Van 2", text(list.getChildAt(before - 1), R.id.tv_device_name));
    }
}
