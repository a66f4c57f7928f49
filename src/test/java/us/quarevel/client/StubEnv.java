/*
 * Gives the tests one shared stub server and points the app's preferences at it. It also provides
 * waitFor and poll, which drain the main looper so the app's server calls can finish, plus sign-in
 * and main-screen helpers that build state the way LoginActivity does. openMainScreen(tid, extras)
 * is the core path: it installs Google's packages, signs in through SyncManager, selects the
 * tracker and then sets up MainActivity. setUp is called again on every sign-in, so each test's
 * preferences point at the server.
 */
package us.quarevel.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;
import unnamed.CacheProvider;
import unnamed.SyncManager;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import us.quarevel.client.activity.MainActivity;

/**
 * Shared test setup: one server stand-in on a free loopback port, the app's server-address setting
 * pointed at it, a wait that lets the main looper run while the stand-in answers, Google's packages,
 * and the sign-in and main screen as LoginActivity leaves them.
 */
public final class StubEnv {
    /**
     * Created once and kept for the JVM's life, so server state changed by one test is seen by
     * later ones unless that test restores it.
     */
    private static StubServer server;

    private StubEnv() {
    }

    public static synchronized StubServer setUp() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port; getBaseUrl then reports the one
                // actually bound.
                server = new StubServer().start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the addresses are stored before any activity or manager
        // reads them.
        context.getSharedPreferences("tracmanager_preference", Context.MODE_PRIVATE).edit()
                .putString(CacheProvider.SERVER_ADDRESS, server.getBaseUrl())
                .putString(CacheProvider.PUSH_ADDRESS, server.push().getUrl()).commit();
        return server;
    }

    /**
     * Drains the main looper and sleeps 10 ms per round until done holds, giving the server
     * threads time to answer. It fails after 60 seconds. The last idle runs whatever was posted on
     * the round that made done true; waitFor(() -> true) just drains once.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the terminal watcher run its next 5-second poll. */
    public static void poll() {
        // idleFor moves the looper clock forward, so delayed tasks due within five seconds run;
        // the waitFor that follows drains what they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> true);
    }

    /** Google Play services, the Play Store and Google Maps on the device, as a real phone has them. */
    public static void installGooglePackages() {
        for (String name : new String[] {"com.google.android.gms", "com.android.vending", "com.google.android.apps.maps"}) {
            // Only the package name is set; installing it is enough for the app to see the package
            // as present.
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Another app installed on the device, to send broadcasts from outside this one. */
    public static Context otherApp() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The context belongs to the other package, so broadcasts sent with it come from outside
        // this app.
        return app.createPackageContext(info.packageName, 0);
    }

    /** Signed in as driver@example.com through SyncManager, as LoginActivity does; returns the signing-in activity. */
    public static Activity signIn() {
        setUp();
        // A plain Activity hosts SyncManager in place of LoginActivity.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the callback set a flag that the lambda cannot reassign as a
        // local variable.
        boolean[] signedIn = {false};
        new SyncManager(login, "driver@example.com", "secret123", () -> signedIn[0] = true).start();
        waitFor(() -> signedIn[0]);
        return login;
    }

    /**
     * Signed in as driver@example.com and on the main screen, opened with the intent LoginActivity uses;
     * the phone-state permission it asks for is already granted.
     */
    public static MainActivity openMainScreen() {
        // The permission is granted before the activity is created, so it is already granted when
        // the activity asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A null tid leaves the tracker selection as sign-in left it.
        MainActivity main = openMainScreen(null, new Intent()).get();
        waitFor(() -> true);
        return main;
    }

    /** Signed in, tracker tid selected, and MainActivity opened with LoginActivity's intent. */
    public static MainActivity openMainScreen(String tid) {
        return openMainScreen(tid, new Intent()).get();
    }

    /**
     * Google's packages installed, signed in, tracker tid (if not null) selected, and MainActivity set up
     * with LoginActivity's intent plus the extras (as a notification adds them); returns its controller.
     */
    public static ActivityController<MainActivity> openMainScreen(String tid, Intent extras) {
        installGooglePackages();
        Activity login = signIn();
        if (tid != null) {
            TerminalStore store = TerminalStoreProvider.getInstance(login);
            // The selected terminal is read before the tid is set, in that order.
            store.getSelectedTerminal();
            store.setSelectedTid(tid);
        }
        // setup runs create, start and resume. Returning the controller lets callers drive later
        // lifecycle steps themselves.
        return Robolectric.buildActivity(MainActivity.class, new Intent(login, MainActivity.class).putExtras(extras)).setup();
    }
}
