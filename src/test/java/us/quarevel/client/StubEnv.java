package us.quarevel.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import unnamed.CacheProvider;
import unnamed.SyncManager;
import us.quarevel.client.activity.MainActivity;

/**
 * Shared test setup: one server stand-in on a free loopback port, the app's server-address setting
 * pointed at it, and a wait that lets the main looper run while the stand-in answers.
 */
public final class StubEnv {
    private static StubServer server;

    private StubEnv() {
    }

    public static synchronized StubServer setUp() {
        if (server == null) {
            try {
                server = new StubServer().start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("tracmanager_preference", Context.MODE_PRIVATE).edit()
                .putString(CacheProvider.SERVER_ADDRESS, server.getBaseUrl())
                .putString(CacheProvider.PUSH_ADDRESS, server.push().getUrl()).commit();
        return server;
    }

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

    /** Google Play services, the Play Store and Google Maps on the device, as a real phone has them. */
    public static void installGooglePackages() {
        for (String name : new String[] {"com.google.android.gms", "com.android.vending", "com.google.android.apps.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Signed in as driver@example.com (SyncManager, as LoginActivity does) and on the main screen, opened
     * with the intent LoginActivity uses; the phone-state permission it asks for is already granted.
     */
    public static MainActivity openMainScreen() {
        setUp();
        installGooglePackages();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] signedIn = {false};
        new SyncManager(login, "driver@example.com", "secret123", () -> signedIn[0] = true).start();
        waitFor(() -> signedIn[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(login, MainActivity.class))
                .setup().get();
        waitFor(() -> true);
        return main;
    }
}
