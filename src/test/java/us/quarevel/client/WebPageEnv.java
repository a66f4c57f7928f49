/*
 * Calls a page's bridge plugins the way the page script does and reads the replies from the
 * scripts the WebView evaluates. send finds the plugin object registered under INTERFACE_PREFIX
 * plus its name and passes it a {method, params} JSON string. reply waits until the callback
 * script for that id appears in Scripts.all. ok combines the two and checks that the reply carries
 * no error. The Scripts shadow must be in the test's shadows, or replies are never recorded and
 * reply times out.
 */
package us.quarevel.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import unnamed.BridgeWebView;

/**
 * Web-page tests: calls to a page's bridge made the way the page makes them. Robolectric's WebView keeps only the last script it was given, and a
 * reply runs two, so {@link Scripts} (add it to the test's shadows) keeps them all.
 */
public final class WebPageEnv {
    private WebPageEnv() {
    }

    /** Records every script a WebView evaluates. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Static and never cleared here, so it grows over the JVM run. Tests compare its size, or
         * look for scripts by their callback ids.
         */
        public static final List<String> all = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            all.add(script);
            // The script is recorded and then passed on, so the shadow's last-evaluated script
            // stays queryable.
            super.evaluateJavascript(script, callback);
        }
    }

    /** Calls window.APPBridges.&lt;plugin&gt;({method, params}) as the page does; returns the callback id. */
    public static String send(WebView page, String plugin, String method, String params) {
        BridgeWebView.ExportedPlugin bridge = (BridgeWebView.ExportedPlugin) shadowOf(page)
                .getJavascriptInterface(BridgeWebView.INTERFACE_PREFIX + plugin);
        // params is inserted as raw JSON, so callers pass an object literal such as "{}" and not a
        // quoted string.
        return bridge.call("{\"method\":\"" + method + "\",\"params\":" + params + "}");
    }

    /** Waits for the reply to callback id and returns its arguments: "null" or "{}", then ",value" if any. */
    public static String reply(String id) {
        // Every reply script starts with this call to the stored callback. The "||function(){}"
        // fallback keeps a missing callback from throwing in the page.
        String head = "(window.APPBridges.__callbackCollections__['" + id + "']||function(){})(";
        StubEnv.waitFor(() -> find(head) != null);
        String script = find(head);
        // The reply must also remove the callback from the collection.
        assertTrue(Scripts.all.contains("delete window.APPBridges.__callbackCollections__['" + id + "'];"));
        // The head and the closing two characters are cut off, leaving the arguments: for example,
        // a script ending "(null,\"1.0\");" gives null,"1.0".
        return script.substring(head.length(), script.length() - 2);
    }

    /** A call answered OK: returns its value (empty for a bare OK). */
    public static String ok(WebView page, String plugin, String method, String params) {
        String reply = reply(send(page, plugin, method, params));
        assertTrue(reply, reply.startsWith("null"));
        // Cutting five characters removes "null,", so "null,\"1.0\"" gives "\"1.0\"". A bare
        // "null" has only four characters, and min(4, 5) cuts it to "".
        return reply.substring(Math.min(reply.length(), 5));
    }

    private static String find(String head) {
        // A synchronized list must be locked by hand while it is iterated; evaluateJavascript may
        // add to it at the same time.
        synchronized (Scripts.all) {
            for (String script : Scripts.all) {
                if (script.startsWith(head)) {
                    return script;
                }
            }
        }
        return null;
    }
}
