package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;
import us.quarevel.client.R;
import us.quarevel.client.StubEnv;
import us.quarevel.client.activity.MainActivity;

/** The POI screen of the main map: list, filter, locate, place and create, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PoiMapFragment2Test {
    private StubServer server;
    private MainActivity main;
    private View screen;

    @Test
    public void listLoadsFromServerFiltersAndLocatesAPoi() throws Exception {
        // A returning user who turned the POI layer off: the sign-in skips the POIs, so the list loads them.
        TerminalStore saved = new TerminalStore();
        saved.getUserInfo().setAccount("driver@example.com");
        saved.saveUser(RuntimeEnvironment.getApplication());
        SettingsStore.setPoiSwitch(false);
        openPoiScreen();

        List<String> rows = rowTexts();
        assertTrue(rows.contains("Depot | 400 S Houston St, Dallas, TX 75202"));
        assertTrue(rows.contains("Customer A | 100 Main St, Dallas, TX 75201"));

        ((EditText) screen.findViewById(R.id.et_keyword)).setText("main st");
        assertEquals(List.of("Customer A | 100 Main St, Dallas, TX 75201"), rowTexts());

        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StubEnv.waitFor(() -> true);
        Point center = main.getMap().getProjection().toScreenLocation(new LatLng(118011600 / 3600000.0, -348472800 / 3600000.0));
        View mapView = main.getSupportFragmentManager().findFragmentById(R.id.map_support).getView();
        assertEquals(mapView.getWidth() / 2, center.x, 1);
        assertEquals(mapView.getHeight() / 2, center.y, 1);
        assertTrue(texts(mapView).contains("Customer A"));
        assertEquals(View.GONE, screen.findViewById(R.id.panel_info).getVisibility());
        SettingsStore.setPoiSwitch(true);
    }

    /** A fresh app signed in as LoginActivity does, the main screen opened as after sign-in, then the menu's POI entry. */
    private void openPoiScreen() throws Exception {
        server = StubEnv.setUp();
        Field store = TerminalStoreProvider.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"com.google.android.gms", "com.android.vending", "com.google.android.apps.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] signedIn = {false};
        new SyncManager(login, "driver@example.com", "secret123", () -> signedIn[0] = true).start();
        StubEnv.waitFor(() -> signedIn[0]);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(login, MainActivity.class)).setup().get();
        main.showFragment(R.string.menu_poi);
        StubEnv.waitFor(() -> main.getCurrentFragment() instanceof PoiMapFragment2
                && main.getCurrentFragment().getView() != null
                && ((ListView) main.getCurrentFragment().getView().findViewById(R.id.list)).getCount() > 0);
        screen = main.getCurrentFragment().getView();
    }

    /** Each row as "name | address". */
    private List<String> rowTexts() {
        ListView list = screen.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text_username)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.text_info)).getText());
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
