/*
 * Exercises one POI's screen and the editors it starts. Each test adds POI 91 to the stub server's
 * pois array, signs in through PoiListFragmentTest, opens the POI from its row's settings item and
 * builds PoiActivity from the recorded intent. Editors are built from the intents PoiActivity
 * starts for result, and returnResult hands their result back so the POI screen updates.
 * Assertions compare the screen, the server's POI and the terminal store's POI. The picture tests
 * register MediaStoreStandIn under the media authority and write 300 x 300 pictures where the
 * camera and crop steps expect them.
 */
package us.quarevel.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;
import unnamed.PoiListFragmentTest;
import unnamed.StorageUtils;
import unnamed.TerminalStoreProvider;
import us.quarevel.client.R;
import us.quarevel.client.StubEnv;

/** One POI's screen, opened from the POI list's edit item, and the editors it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PoiActivityTest {
    /**
     * The current test's stub server, set in addPoiToServer.
     */
    private StubServer server;
    /**
     * main and poi are filled by openPoi; the helpers read them, so openPoi must run first in
     * every test.
     */
    private MainActivity main;
    private PoiActivity poi;

    @Before
    public void addPoiToServer() {
        server = StubEnv.setUp();
        // POI 91 starts with an empty note and avatar, enter_alert 0, out_alert 1, radius 100 and
        // tracker 860001, which the first test reads back from the screen.
        server.state().getAsJsonArray("pois").add(new Gson().fromJson("{\"id\":91,\"name\":\"Yard\",\"note\":\"\","
                + "\"address\":\"Uptown, Dallas, TX\",\"is_shared\":0,\"latitude\":118076400,\"longitude\":-348508800,"
                + "\"avatar\":\"\",\"avatar_time\":0,\"radius\":100.0,\"enter_alert\":0,\"out_alert\":1,\"tids\":[\"860001\"]}",
                JsonObject.class));
    }

    @After
    public void removePoiFromServer() {
        // Removes POI 91 after every test, whatever the test changed, so later tests do not find
        // it.
        server.state().getAsJsonArray("pois").remove(server.poi(91));
    }

    @Test
    public void editShowsThePoiAndPullDownReloadsIt() throws Exception {
        openPoi(0);
        assertEquals("Yard", text(R.id.poi_name));
        assertEquals("Uptown, Dallas, TX", text(R.id.poi_address));
        // Option 3 matches enter_alert 0 with out_alert 1; option 2, used later, gives enter 1 and
        // out 0.
        assertEquals(poi.getResources().getStringArray(R.array.poi_alert_options)[3], text(R.id.poi_alerts));
        assertEquals(poi.getString(R.string.poi_radius_formatter, 100.0), text(R.id.poi_radius));
        // poi_tags shows the number of trackers: 1 here, and 2 after a tracker is added.
        assertEquals("1", text(R.id.poi_tags));

        // The address changes on the server after the screen has loaded, so only a reload can show
        // it.
        server.poi(91).addProperty("address", "3000 Oak Lawn Ave, Dallas, TX 75219");
        View content = poi.findViewById(R.id.poi_content);
        // Drawn as the phone draws each frame; that ends the view's settle scroll after the first load.
        View screen = poi.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // A drag downward from y 100 to 1000 in 50 px steps, all at one timestamp, is the
        // pull-down that reloads the POI.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1000; y += 50) {
            content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
        StubEnv.waitFor(() -> text(R.id.poi_address).startsWith("3000"));
        // The reload also writes the new address into the terminal store.
        assertEquals("3000 Oak Lawn Ave, Dallas, TX 75219", TerminalStoreProvider.getInstance(poi).getPoi(91).getAddress());
    }

    @Test
    public void renameSavesOnServerStoreAndScreen() throws Exception {
        openPoi(0);
        poi.findViewById(R.id.poi_button_name).performClick();
        ShadowActivity.IntentForResult request = shadowOf(poi).getNextStartedActivityForResult();
        PoiNameActivity editor = Robolectric.buildActivity(PoiNameActivity.class, request.intent).setup().get();
        TextView count = editor.findViewById(R.id.user_name_count);
        // The counter shows length over a limit of 20: "Yard" gives 4/20, the 34-character name
        // gives 20/20 and "Yard North" gives 10/20.
        assertEquals("4/20", count.getText().toString());
        EditText edit = editor.findViewById(R.id.user_name_edit);
        edit.setText("Yard by the river bank, north gate");
        assertEquals("20/20", count.getText().toString());
        edit.setText("Yard North");
        assertEquals("10/20", count.getText().toString());
        editor.findViewById(R.id.common_confirm).performClick();
        // The server and the store already hold the new name before the editor's result reaches
        // the POI screen.
        StubEnv.waitFor(editor::isFinishing);

        assertEquals("Yard North", server.poi(91).get("name").getAsString());
        assertEquals("Yard North", TerminalStoreProvider.getInstance(poi).getPoi(91).getName());
        returnResult(request, editor);
        assertEquals("Yard North", text(R.id.poi_name));
        StubEnv.poll();
        // After StubEnv.poll, the list row must show the new name next to the unchanged address.
        assertTrue(PoiListFragmentTest.rowTexts(main).contains("Yard North | Uptown, Dallas, TX"));
    }

    @Test
    public void radiusInFeetKeepsItsLimitsAndSaves() throws Exception {
        openPoi(1);
        // With units 1, the radius of 100 is shown through the miles formatter times
        // 3.2799999713897705, which is the float 3.28f widened to double.
        assertEquals(poi.getString(R.string.poi_radius_formatter_miles, 100.0 * 3.2799999713897705), text(R.id.poi_radius));
        poi.findViewById(R.id.poi_button_radius).performClick();
        ShadowActivity.IntentForResult request = shadowOf(poi).getNextStartedActivityForResult();
        PoiRadiusActivity editor = Robolectric.buildActivity(PoiRadiusActivity.class, request.intent).setup().get();
        assertEquals(editor.getString(R.string.ft), ((TextView) editor.findViewById(R.id.unit)).getText().toString());
        us.quarevel.client.view.EditText radius = editor.findViewById(R.id.radius);
        // The editor shows the radius in feet as a whole number: 100 × 3.28 = 328.
        assertEquals("328", radius.getText().toString());
        radius.setText("200");
        // Tapping the panel submits; 200 ft is below the lower limit, so the field shows an error
        // and nothing is saved.
        editor.findViewById(R.id.poi_radius_panel).performClick();
        assertEquals(editor.getString(R.string.too_small_300ft), errorOf(radius));
        // Laid out narrower than its error icon, the field still draws its error.
        radius.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Drawing into a 10 px wide bitmap must not throw while the error is shown.
        radius.draw(new Canvas(Bitmap.createBitmap(10, radius.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        radius.setText("70000000");
        editor.findViewById(R.id.poi_radius_panel).performClick();
        // 70000000 ft is above the upper limit; 1000 ft is then in range and saves.
        assertEquals(editor.getString(R.string.too_large_65616800ft), errorOf(radius));
        radius.setText("1000");
        editor.findViewById(R.id.poi_radius_panel).performClick();
        StubEnv.waitFor(editor::isFinishing);

        // The radius is saved in metres: 1000 / 3.28f ≈ 304.88, compared within 0.01.
        double metres = 1000 / 3.28f;
        assertEquals(metres, server.poi(91).get("radius").getAsDouble(), 0.01);
        assertEquals(metres, TerminalStoreProvider.getInstance(poi).getPoi(91).getRadius(), 0.01);
        returnResult(request, editor);
        // Back on the POI screen the metres are multiplied by the same factor again, so the shown
        // value is about 1000.
        assertEquals(poi.getString(R.string.poi_radius_formatter_miles, metres * 3.2799999713897705), text(R.id.poi_radius));
    }

    @Test
    public void notesEditorSavesTheNote() throws Exception {
        openPoi(0);
        poi.findViewById(R.id.poi_button_notes).performClick();
        ShadowActivity.IntentForResult request = shadowOf(poi).getNextStartedActivityForResult();
        // The notes editor is started with request code 3, which returnResult hands back
        // unchanged.
        assertEquals(3, request.requestCode);
        PoiNotesActivity editor = Robolectric.buildActivity(PoiNotesActivity.class, request.intent).setup().get();
        View confirm = editor.findViewById(R.id.common_confirm);
        // The confirm button stays hidden until the note's text changes.
        assertEquals(View.GONE, confirm.getVisibility());
        ((EditText) editor.findViewById(R.id.user_name_edit)).setText("Ring at the back gate");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        StubEnv.waitFor(editor::isFinishing);

        assertEquals("Ring at the back gate", server.poi(91).get("note").getAsString());
        assertEquals("Ring at the back gate", TerminalStoreProvider.getInstance(poi).getPoi(91).getNote());
        returnResult(request, editor);
        poi.findViewById(R.id.poi_button_notes).performClick();
        // Reopening the notes editor passes the saved note in its "data" extra.
        assertEquals("Ring at the back gate", shadowOf(poi).getNextStartedActivityForResult().intent.getStringExtra("data"));
    }

    @Test
    public void alertModeAndTerminalsUpdateServerAndScreen() throws Exception {
        openPoi(0);
        String[] options = poi.getResources().getStringArray(R.array.poi_alert_options);
        poi.findViewById(R.id.poi_button_alert).performClick();
        // clickListItem picks from the dialog's list; option 1 turns the alerts off.
        clickListItem(1);
        StubEnv.waitFor(() -> text(R.id.poi_alerts).equals(options[1]));
        // No alerts hides the radius and trackers; the other edits stay.
        assertFalse(poi.findViewById(R.id.poi_button_radius).isShown() || poi.findViewById(R.id.poi_button_tags).isShown());
        // These four edit buttons stay visible with alerts off.
        for (int button : new int[]{R.id.poi_button_avatar, R.id.poi_button_name, R.id.poi_button_notes, R.id.poi_button_alert}) {
            assertTrue(poi.findViewById(button).isShown());
        }
        poi.findViewById(R.id.poi_button_alert).performClick();
        clickListItem(2);
        StubEnv.waitFor(() -> text(R.id.poi_alerts).equals(options[2]));
        assertEquals(1, server.poi(91).get("enter_alert").getAsInt());
        assertEquals(0, server.poi(91).get("out_alert").getAsInt());

        poi.findViewById(R.id.poi_button_tags).performClick();
        // Picking tracker row 0 and confirming adds 860002 after 860001 in tids.
        clickListItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        StubEnv.waitFor(() -> text(R.id.poi_tags).equals("2"));
        assertEquals("[\"860001\",\"860002\"]", server.poi(91).getAsJsonArray("tids").toString());
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndShown() throws Exception {
        openPoi(0);
        // Registers MediaStoreStandIn for the "media" authority that MediaStore URIs use, so the
        // inserts and queries below reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Granted before any tap, so the run does not depend on a permission prompt.
        shadowOf(poi.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        poi.findViewById(R.id.poi_button_avatar).performClick();
        // Option 1 of the avatar dialog is the camera; 0 is the gallery and 2 is the default
        // avatar, as the other tests show.
        clickListItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(poi).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written into the private directory under the output URI's last segment,
        // as a camera would do before returning.
        writePicture(new File(StorageUtils.getPrivateDir(poi), photo.getLastPathSegment()));
        shadowOf(poi).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A camera result starts the crop step, and the second picture is written to its output
        // path.
        ShadowActivity.IntentForResult crop = shadowOf(poi).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        shadowOf(poi).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Waits first for the upload to set the server's avatar, then until the avatar view is
        // hidden or shows a bitmap.
        StubEnv.waitFor(() -> server.poi(91).get("avatar").getAsString().length() > 0);
        StubEnv.waitFor(() -> !poi.findViewById(R.id.poi_avatar).isShown() || shownAvatar() != null);

        assertEquals(server.poi(91).get("avatar").getAsString(), TerminalStoreProvider.getInstance(poi).getPoi(91).getAvatarPath());
        // The shown bitmap keeps the 300-pixel width of the written picture.
        assertEquals(300, shownAvatar().getWidth());
        // The screen also broadcasts an intent carrying the action_update_poi_image extra.
        assertTrue(shadowOf(poi.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.hasExtra("action_update_poi_image")));
    }

    @Test
    public void galleryPickGoesToTheCropStep() throws Exception {
        openPoi(0);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(poi.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picked = new File(StorageUtils.getPrivateDir(poi), "picked.jpeg");
        writePicture(picked);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picked.getPath());
        // The insert registers the file with MediaStoreStandIn and returns a URI ending in its row
        // number, 1 for the first file.
        Uri pick = poi.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        poi.findViewById(R.id.poi_button_avatar).performClick();
        clickListItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(poi).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(poi).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(pick));

        ShadowActivity.IntentForResult crop = shadowOf(poi).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop step receives the picked URI itself as its data.
        assertEquals(pick, crop.intent.getData());
    }

    @Test
    public void defaultAvatarUploadedAfterAReloginIsShown() throws Exception {
        openPoi(0);
        shadowOf(poi.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Sessions are dropped before the default avatar is chosen, so the upload needs a new
        // login first.
        server.dropSessions();
        poi.findViewById(R.id.poi_button_avatar).performClick();
        clickListItem(2);
        StubEnv.waitFor(() -> TerminalStoreProvider.getInstance(poi).getPoi(91).getAvatarPath().length() > 0);
        // After the relogin and upload, the view's bitmap is still usable.
        assertFalse(shownAvatar().isRecycled());
    }

    private Bitmap shownAvatar() {
        Drawable shown = ((ImageView) poi.findViewById(R.id.poi_avatar)).getDrawable();
        // Null when the view has no drawable or one that is not bitmap-backed.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    /** What the camera or crop app writes: a 300 x 300 picture. */
    private static void writePicture(File file) throws Exception {
        // Solid blue and saved as JPEG at quality 90; only its 300 x 300 size is checked.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream stream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }

    /** The phone's media store as the crop step uses it: picture rows (_id, _data). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Paths in insert order; row id i + 1 is the path at index i, so ids start at 1.
         */
        private final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A row matches by its id as the URI's last segment or by its path as the first
            // selection argument; with no match the cursor is empty, never null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < files.size(); i++) {
                if (String.valueOf(i + 1).equals(uri.getLastPathSegment()) || (args != null && files.get(i).equals(args[0]))) {
                    cursor.addRow(new Object[]{i + 1, files.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the list size after the add, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as JPEG.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void clickListItem(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Clicks the row view built at that position in the latest dialog's list, then waits once
        // before returning.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        StubEnv.waitFor(() -> true);
    }

    private static String errorOf(us.quarevel.client.view.EditText edit) {
        // Fails unless the field is in error, then reads its private errorText by reflection.
        assertTrue(edit.isInError());
        return String.valueOf(ReflectionHelpers.<Object>getField(edit, "errorText"));
    }

    /** Signs in, opens the POI list and the row's edit item, and starts the screen it asks for; units 1 = feet. */
    private void openPoi(int units) throws Exception {
        main = PoiListFragmentTest.signInAndOpenPoiScreen();
        // Units are set after sign-in but before the POI screen is built: 0 in most tests, 1 for
        // the feet test.
        TerminalStoreProvider.getInstance(main).setUnits(units);
        // Clicks the swipe_menu_icon_setting item of the "Yard" row in the POI list.
        PoiListFragmentTest.clickRowMenu(main, "Yard", "swipe_menu_icon_setting");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PoiActivity.class.getName(), request.intent.getComponent().getClassName());
        poi = Robolectric.buildActivity(PoiActivity.class, request.intent).setup().get();
        // Tests read the screen only after poi_layout has turned visible.
        StubEnv.waitFor(() -> poi.findViewById(R.id.poi_layout).getVisibility() == View.VISIBLE);
    }

    private void returnResult(ShadowActivity.IntentForResult request, Activity editor) {
        // Hands the editor's result code and intent to the POI screen as if the editor had
        // returned to it.
        shadowOf(poi).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private String text(int id) {
        return ((TextView) poi.findViewById(id)).getText().toString();
    }
}
