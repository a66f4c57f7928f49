/*
 * Builds the edit-one-value screen with title, content and type extras, types a value and clicks
 * the abort view, which is what submits here. It then reads the toast, the finishing state and the
 * result intent. Type 1 is checked for its cap and its two decimal places, type 0 for plain text,
 * and the last test checks that a new screen finishes the previous one.
 */
package us.quarevel.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import us.quarevel.client.R;

/** Edit one value: the edited text goes back to the caller; type 1 takes a small decimal only. */
@RunWith(RobolectricTestRunner.class)
public class ModifyActivityTest {

    private static Activity start(String content, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyActivity.class)
                .putExtra("title", "Fuel").putExtra("content", content).putExtra("type", type);
        return Robolectric.buildActivity(ModifyActivity.class, intent).setup().get();
    }

    /**
     * Returns the field's text after the click, so a test sees whatever the screen wrote back into
     * the field.
     */
    private static String done(Activity activity, String typed) {
        EditText input = activity.findViewById(R.id.input);
        input.setText(typed);
        activity.findViewById(R.id.abort).performClick();
        return input.getText().toString();
    }

    @Test
    public void decimalTypeRefusesOver999AndReturnsTwoPlaces() {
        Activity activity = start("12.5", 1);
        assertEquals("Fuel", ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());
        assertEquals("12.5", ((EditText) activity.findViewById(R.id.input)).getText().toString());

        // 1000 is above the cap, so the precision toast appears and the screen stays open.
        done(activity, "1000");
        assertEquals(activity.getString(R.string.precision_input), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 12.345 comes back as 12.34 both in the field and in the result's "content" extra, with
        // RESULT_OK.
        assertEquals("12.34", done(activity, "12.345"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("12.34", shadowOf(activity).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void plainTextTypeReturnsTextThatIsNoNumber() {
        Activity activity = start("Truck 1", 0);
        // Text that is not a number is returned unchanged for type 0.
        done(activity, "Truck One");
        assertEquals("Truck One", shadowOf(activity).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void aNewScreenFinishesTheOneBeforeItAfterAnOlderOneIsDestroyed() {
        // The first screen has no extras; starting a second finishes it, and after the first is
        // destroyed a third start still finishes the second.
        ActivityController<ModifyActivity> first = Robolectric.buildActivity(ModifyActivity.class).setup();
        Activity second = start("Truck 1", 0);
        assertTrue(first.get().isFinishing());
        first.destroy();
        start("Truck 1", 0);
        assertTrue(second.isFinishing());
    }
}
