package us.quarevel.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import unnamed.BridgeWebView;
import unnamed.SyncManager;
import unnamed.TerminalStoreProvider;
import us.quarevel.client.activity.MainActivity;

/**
 * Web-page tests: the main screen signed in against the stand-in, and calls to a page's bridge made
 * the way the page makes them. Robolectric's WebView keeps only the last script it was given, and a
 * reply runs two, so {@link Scripts} (add it to the test's shadows) keeps them all.
 */
public final class WebPageEnv {
    private WebPageEnv() {
    }

    /** Records every script a WebView evaluates. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        public static final List<String> all = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            all.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** Signs in as LoginActivity does and opens MainActivity on tracker tid, Google's apps installed. */
    public static MainActivity startMain(String tid) {
        StubEnv.setUp();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"com.google.android.gms", "com.android.vending", "com.google.android.apps.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = {false};
        new SyncManager(login, "driver@example.com", "secret123", () -> done[0] = true).start();
        StubEnv.waitFor(() -> done[0]);
        TerminalStoreProvider.getInstance(app).getSelectedTerminal();
        TerminalStoreProvider.getInstance(app).setSelectedTid(tid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(login, MainActivity.class)).setup().get();
        poll();
        return main;
    }

    /** Lets the terminal watcher run its next poll. */
    public static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StubEnv.waitFor(() -> true);
    }

    /** Calls window.APPBridges.&lt;plugin&gt;({method, params}) as the page does; returns the callback id. */
    public static String send(WebView page, String plugin, String method, String params) {
        BridgeWebView.ExportedPlugin bridge = (BridgeWebView.ExportedPlugin) shadowOf(page)
                .getJavascriptInterface(BridgeWebView.INTERFACE_PREFIX + plugin);
        return bridge.call("{\"method\":\"" + method + "\",\"params\":" + params + "}");
    }

    /** Waits for the reply to callback id and returns its arguments: "null" or "{}", then ",value" if any. */
    public static String reply(String id) {
        String head = "(window.APPBridges.__callbackCollections__['" + id + "']||function(){})(";
        StubEnv.waitFor(() -> find(head) != null);
        String script = find(head);
        assertTrue(Scripts.all.contains("delete window.APPBridges.__callbackCollections__['" + id + "'];"));
        return script.substring(head.length(), script.length() - 2);
    }

    /** A call answered OK: returns its value (empty for a bare OK). */
    public static String ok(WebView page, String plugin, String method, String params) {
        String reply = reply(send(page, plugin, method, params));
        assertTrue(reply, reply.startsWith("null"));
        return reply.substring(Math.min(reply.length(), 5));
    }

    private static String find(String head) {
        synchronized (Scripts.all) {
            for (String script : Scripts.all) {
                if (script.startsWith(head)) {
                    return script;
                }
            }
        }
        return null;
    }

    /** A private field of a stand-in (the map keeps its markers to itself). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
