/*
 * Runs SocketIoService against the StubServer and checks what each kind of push does to the app. A
 * TestScheduler replaces RxJava's computation scheduler, so the service's 10-second timer advances
 * only when tick moves it. call makes REST requests as a second client that is signed in to the
 * same account, which makes the server emit pushes. The tests then wait for the effects to show up
 * in TerminalStore, SettingsStore, recorded broadcasts or posted notifications. setUp snapshots
 * the server state and tearDown writes the changed parts back and destroys the service, so each
 * test sees the same trackers, POIs, alerts and account.
 */
package us.quarevel.client.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.StubServer;
import unnamed.AlertMapFragment;
import unnamed.CacheProvider;
import unnamed.PoiListFragmentTest;
import unnamed.PushHandler;
import unnamed.SettingsStore;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import us.quarevel.client.R;
import us.quarevel.client.StubEnv;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.net.result.LastinfoResult.Terminal;
import us.quarevel.client.push.entity.S11;

/** The push service against the stand-in: connection, and what each kind of push does to the app. */
@RunWith(RobolectricTestRunner.class)
public class SocketIoServiceTest {
    private static final String USER = "driver@example.com";
    private StubServer server;
    /**
     * Deep copy of the server state, taken before any test changes it, that tearDown restores
     * from.
     */
    private JsonObject saved;
    private TerminalStore store;
    private ServiceController<SocketIoService> service;
    /**
     * Stays null until the first non-stub call signs in, then holds the session cookie's
     * name=value pair.
     */
    private String cookie;
    /**
     * Copy-on-write so that iterating it inside a wait condition cannot throw
     * ConcurrentModificationException while the receiver adds to it.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        server = StubEnv.setUp();
        saved = server.state().deepCopy();
        // The service's 10-second timer then runs on this clock (tick).
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        store = TerminalStoreProvider.getInstance(StubEnv.signIn());
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // One receiver records both actions into the same list, so tests check extras without
        // caring which action carried them.
        app.registerReceiver(receiver, new IntentFilter("us.quarevel.client.main"));
        app.registerReceiver(receiver, new IntentFilter("us.quarevel.client.push"));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // Holds the server's monitor while its state is put back, serialising the restore with any
        // code that locks the same object.
        synchronized (server) {
            for (String key : new String[]{"trackers", "alerts", "pois"}) {
                server.state().add(key, saved.get(key));
            }
            JsonObject account = server.account(USER);
            account.remove("features");
            // The saved copy's first account is taken as USER's. The profile and tracker list come
            // back from it, and any features set during the test are removed.
            account.add("profile", saved.getAsJsonArray("accounts").get(0).getAsJsonObject().get("profile"));
            account.add("trackers", saved.getAsJsonArray("accounts").get(0).getAsJsonObject().get("trackers"));
        }
    }

    private void tick(int ticks) {
        // Each tick is one 10-second timer period; tick(3) moves the clock 30 s. Idling the main
        // looper afterwards runs whatever the timer posted to the main thread.
        clock.advanceTimeBy(10L * ticks, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    private void connect() {
        // Creating the service starts nothing until the first tick fires its timer. The wait then
        // lasts until SettingsStore reports the socket connected.
        service = Robolectric.buildService(SocketIoService.class).create();
        tick(1);
        StubEnv.waitFor(SettingsStore::isSocketEnabled);
    }

    /** A call to the stand-in from elsewhere (a tracker device, the web portal), signed in as USER. */
    private void call(String method, String path, String body) {
        try {
            // The first non-stub request signs in before going out. The cookie is set to an empty
            // string first, so the nested login call skips this branch. The login reply's
            // Set-Cookie header then replaces it. Paths under /stub/ go out with an empty Cookie
            // header.
            if (cookie == null && !path.startsWith("/stub/")) {
                cookie = "";
                call("POST", "/api/v1/login", "{\"username\":\"" + USER + "\",\"password\":\"secret123\"}");
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Cookie", cookie == null ? "" : cookie);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // An HTTP error status makes getInputStream throw an IOException, which is rethrown
            // unchecked. A reply body without "status":200 fails with that body as the message.
            String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.contains("\"status\":200"));
            if (c.getHeaderField("Set-Cookie") != null) {
                // Keeps only the part before the first ';' so that cookie attributes are not sent
                // back.
                cookie = c.getHeaderField("Set-Cookie").split(";")[0];
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private boolean broadcast(String extra) {
        return broadcasts.stream().anyMatch(intent -> intent.hasExtra(extra));
    }

    @Test
    public void pushConnectsWithTheHandedOutPairAndSendsHeartbeats() {
        connect();
        // Every third connected tick of the 10 s timer sends C0.
        StubEnv.waitFor(() -> {
            tick(1);
            return server.push().clientPackets().contains("C0");
        });
    }

    @Test
    public void refusedPushConnectionMarksThePushOffline() {
        // No push address: the app tries the REST server, which serves no Socket.IO.
        RuntimeEnvironment.getApplication().getSharedPreferences("tracmanager_preference", Context.MODE_PRIVATE)
                .edit().remove(CacheProvider.PUSH_ADDRESS).commit();
        SettingsStore.setSocket(true);
        service = Robolectric.buildService(SocketIoService.class).create();
        StubEnv.waitFor(() -> {
            tick(1);
            return !SettingsStore.isSocketEnabled();
        });
    }

    @Test
    public void trackerReportMovesTheTerminalAndUpdatesItsStatus() {
        connect();
        // Tracing has to start before the report so that the moved position joins the trace. After
        // this one report the trace holds two points.
        store.startTrace("860001");
        call("POST", "/stub/report", "{\"tid\":\"860001\",\"latitude\":118076400,\"longitude\":-348508800,\"speed\":25,"
                + "\"login\":0,\"pbat\":55,\"temp\":30.5,\"alias\":\"Truck One\",\"icon\":4}");
        // The report arrives as several packets (S5, S4, S6, S7), each applied when it comes.
        StubEnv.waitFor(() -> store.getTerminal("860001").getLatitude() == 118076400L
                && "Truck One".equals(store.getTerminal("860001").getName())
                && store.getTerminal("860001").getLogin() == 0 && store.getTerminal("860001").getBattery() == 55
                && store.getTerminal("860001").getIcon() == 4);
        Terminal terminal = store.getTerminal("860001");
        assertEquals("Uptown, Dallas, TX", terminal.getAddress());
        assertEquals(30.5, terminal.getTemperature(), 0.01);
        assertEquals(2, store.getTrace("860001").size());
    }

    @Test
    public void trackerRemovedAndAddedAgainReachesTheStoreAndTheTrackerList() {
        // While Places is shown, not the map.
        MainActivity main = PoiListFragmentTest.signInAndOpenPoiScreen();
        // This test signs in through the Places screen, so the store is fetched again for that
        // activity's context.
        store = TerminalStoreProvider.getInstance(main);
        connect();
        // optype 0 removes the tracker for that user and optype 1 adds it back. The later wait for
        // a positive icon shows the re-added terminal has full data, not just its id.
        call("POST", "/stub/tracker", "{\"username\":\"" + USER + "\",\"tid\":\"860002\",\"optype\":0}");
        StubEnv.waitFor(() -> !store.hasTerminal("860002"));
        call("POST", "/stub/tracker", "{\"username\":\"" + USER + "\",\"tid\":\"860002\",\"optype\":1}");
        StubEnv.waitFor(() -> store.hasTerminal("860002") && broadcast("action_add_terminal")
                && store.getTerminal("860002").getIcon() > 0);
        // Opening the tracker panel lets its list adapter render the rows whose names are
        // collected below.
        main.findViewById(R.id.tracker_ico).performClick();
        ListView list = main.findViewById(R.id.panel_tracker_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.panel_tracker_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("Van 2"));
    }

    @Test
    public void poiAddedChangedAndDeletedOnTheServerReachesTheStore() {
        connect();
        // The new POI is expected to be given id 3, and the PUT and DELETE address that same id.
        call("POST", "/api/v1/pois", "{\"name\":\"Yard\",\"latitude\":118076400,\"longitude\":-348508800,\"address\":\"Uptown\"}");
        StubEnv.waitFor(() -> store.getPoi(3) != null && broadcast("action_update_poi_image"));
        call("PUT", "/api/v1/pois/3", "{\"name\":\"North yard\"}");
        StubEnv.waitFor(() -> "North yard".equals(store.getPoi(3).getName()));
        call("DELETE", "/api/v1/pois/3", null);
        StubEnv.waitFor(() -> store.getPoi(3) == null);
    }

    @Test
    public void profileAndFeatureChangesReachTheStoreAndReloginAsksForExit() {
        connect();
        // The fields land in different stores: the name in the user info, the date format in
        // SettingsStore, and units and time format in TerminalStore.
        call("PUT", "/api/v1/profile", "{\"first_name\":\"Dee\",\"units\":1,\"time_format\":1,\"date_format\":2}");
        StubEnv.waitFor(() -> "Dee".equals(store.getUserInfo().getName()) && SettingsStore.getDateFormat() == 2);
        assertEquals(1, store.getUnits());
        assertEquals(1, store.getTimeFormat());
        call("POST", "/stub/account", "{\"username\":\"" + USER + "\",\"features\":{\"profile_enable\":0,\"show_elog\":0}}");
        StubEnv.waitFor(() -> !SettingsStore.isUserProfileEnabled() && !SettingsStore.isElogPermissionEnabled());
        // Features left out of the push keep their previous value, so state mileage is still
        // enabled.
        assertTrue(SettingsStore.isShowStateMileageEnabled());
        call("POST", "/stub/account", "{\"username\":\"" + USER + "\",\"relogin\":1}");
        StubEnv.waitFor(() -> broadcast("action_exit"));
    }

    @Test
    public void alertPostsANotificationThatOpensTheMainScreen() {
        connect();
        call("POST", "/stub/report", "{\"tid\":\"860002\",\"category\":5}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StubEnv.waitFor(() -> shadowOf(manager).size() > 0);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("default", notification.getChannelId());
        assertTrue(manager.getNotificationChannel("default") != null);
        assertEquals("Van 2", notification.extras.getString(Notification.EXTRA_TITLE));
        // The expected text is the status label that AlertMapFragment maps category 5 to, followed
        // by " @" and the alert's location, matched as a regular expression.
        String label = RuntimeEnvironment.getApplication().getString(AlertMapFragment.statusLabelIds[AlertMapFragment.categoryIndex(5)]);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).matches(label + " @1500 Marilla St.*"));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the notification opens MainActivity with the alert's S11.Action parcelled under
        // "data".
        assertEquals("860002", ((S11.Action) intent.getParcelableExtra("data")).getTid());
    }

    @Test
    public void alertBatchNotifiesAKnownTrackerAfterAnUnknownOneAndWithoutATime() {
        // Goes straight to PushHandler.dispatch with no service or socket. The first entry names a
        // tid absent from the store and neither entry has a time, yet the known tracker must still
        // be notified.
        new PushHandler(RuntimeEnvironment.getApplication()).dispatch("S11", "{\"packet_type\":\"S11\",\"res\":["
                + "{\"tid\":\"999999\",\"category\":5,\"name\":\"Nowhere\"},{\"tid\":\"860002\",\"category\":5,\"name\":\"1500 Marilla St\"}]}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StubEnv.waitFor(() -> shadowOf(manager).size() > 0);
        assertEquals("Van 2", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void sensorChangeRefreshesTheTerminalFromTheServer() {
        connect();
        // Polled once beforehand so earlier changes are cleared. The wait then needs a non-null
        // poll together with the door sensor reading open.
        store.pollChangedTerminals();
        call("POST", "/stub/report", "{\"tid\":\"860002\",\"exts\":{\"door_sensor\":[{\"name\":\"Rear door\",\"code\":\"D1\","
                + "\"open\":1,\"open_alert\":1,\"close_alert\":0}]}}");
        StubEnv.waitFor(() -> {
            List<Terminal> changed = store.pollChangedTerminals();
            return changed != null && store.getTerminal("860002").getExtension().doorSensors.get(0).open == 1;
        });
    }

    @Test
    public void slowPushPairRequestsBuildOnlyOneSocket() {
        service = Robolectric.buildService(SocketIoService.class).create();
        // Three ticks before the first push pair arrives: three requests.
        tick(3);
        StubEnv.waitFor(SettingsStore::isSocketEnabled);
        call("POST", "/stub/report", "{\"tid\":\"860001\",\"login\":1}");
        StubEnv.waitFor(() -> broadcasts.stream().anyMatch(intent -> intent.hasExtra("us.quarevel.client.push_data")));
        try {
            // Gives a second socket, if one had been built, time to deliver its own copy of the
            // report before the broadcasts are counted.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        StubEnv.waitFor(() -> true);
        // One report must produce exactly one push_data broadcast; two sockets would deliver it
        // twice.
        assertEquals(1, broadcasts.stream().filter(intent -> intent.hasExtra("us.quarevel.client.push_data")).count());
    }
}
