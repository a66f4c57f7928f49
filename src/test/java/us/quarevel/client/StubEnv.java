package us.quarevel.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import unnamed.CacheProvider;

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
}
