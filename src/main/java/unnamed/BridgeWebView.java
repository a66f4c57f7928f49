/*
 * Connects a page's JavaScript to native plugin objects in both directions. setPluginAndExport
 * stores each plugin in the shared map and registers an ExportedPlugin as its JavaScript
 * interface. After every page load, the export script wraps those interfaces as window.APPBridges
 * functions. A page call enters ExportedPlugin.call off the UI thread, gets its callback id at
 * once, and is posted to the UI thread. There, dispatch finds the plugin method by reflection and
 * either invokes it or sends an error reply. Plugins must be registered before the page loads,
 * because WebView exposes added interfaces only to pages loaded afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * WebView that hosts a local page and lets it call native plugins.
 * <p>
 * A bare page name ("help.html") is loaded from file:///android_asset/. Each plugin is exported to the
 * page as the JavaScript interface object "__APPBridge_&lt;name&gt;"; once the page has loaded, a small script
 * defines window.APPBridges.&lt;name&gt;(message, callback) on top of it and fires the document event
 * "APPBridgesReady". A message is {method, params}: the plugin method of that name taking
 * one CallRequest (private ones too) runs on the UI thread, and its reply reaches the callback through
 * ScriptTemplates' scripts. Every call gets a callback id; an unknown method, or one that throws, answers
 * ERROR with {"msg": ...}.
 */
public class BridgeWebView extends WebView {
    private static final String ASSET_BASE = "file:///android_asset/";
    public static final String INTERFACE_PREFIX = "__APPBridge_";

    /**
     * Static, so ids stay distinct across every view and plugin. It is atomic because call() runs
     * on WebView's JavaScript thread rather than the UI thread.
     */
    private static final AtomicInteger callbackCounter = new AtomicInteger();

    /**
     * Insertion order sets the order of names in the export script and the order in which activity
     * results are passed on. Registering a key again replaces the earlier plugin.
     */
    private final Map<String, JsBridge> plugins = new LinkedHashMap<>();
    /**
     * Used by ExportedPlugin.call to post work with runOnUiThread, and handed to every plugin.
     */
    private Activity activity;
    private boolean destroyed;

    public BridgeWebView(Context context) {
        super(context);
        // The view must be built with an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            // The export script skips names that are already defined, so running it twice on one
            // document keeps the existing functions, but APPBridgesReady is dispatched each time
            // it runs.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(buildExportScript(), null);
            }
        });
    }

    public WebView getWebView() {
        return this;
    }

    /**
     * Re-hands the new activity to every registered plugin. ExportedPlugin.call reads the field at
     * call time, so later calls post to the new activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        for (JsBridge plugin : plugins.values()) {
            plugin.setContextAndWebView(activity, this);
        }
    }

    /**
     * Hands each plugin this view and the host activity and exports it to the page under its key.
     */
    public void setPluginAndExport(Map<String, JsBridge> plugins) {
        // Each plugin is given this view and the activity before its interface is added, so it is
        // ready by the time a page can reach it.
        for (Map.Entry<String, JsBridge> entry : plugins.entrySet()) {
            this.plugins.put(entry.getKey(), entry.getValue());
            entry.getValue().setContextAndWebView(activity, this);
            addJavascriptInterface(new ExportedPlugin(entry.getKey()), INTERFACE_PREFIX + entry.getKey());
        }
    }

    @Override
    public void loadUrl(String url) {
        // A bare page name (no scheme) is one of the app's own pages.
        super.loadUrl(url.indexOf(':') < 0 ? ASSET_BASE + url : url);
    }

    /**
     * Passes an activity result to every plugin (a plugin may have started the activity).
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Every plugin sees every result, so each one must check the request code itself.
        for (JsBridge plugin : plugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void destroy() {
        // The hosts call destroy() through both getWebView() and this object.
        if (!destroyed) {
            // The flag is set before super.destroy(), so a second call returns without reaching
            // WebView again.
            destroyed = true;
            super.destroy();
        }
    }

    private String buildExportScript() {
        StringBuilder names = new StringBuilder();
        for (String name : plugins.keySet()) {
            // JSONObject.quote turns each name into a valid JavaScript string literal. For
            // example, the names pushView and network give ["pushView","network"].
            names.append(names.length() == 0 ? "" : ",").append(JSONObject.quote(name));
        }
        // The script creates window.APPBridges and its __callbackCollections__ only if they are
        // absent. For each name, it binds a function that sends JSON of the message (or {} when
        // the message is missing) to the interface's call. It then stores a function callback
        // under the id that call returns.
        return "(function(){var b=window.APPBridges=window.APPBridges||{};"
                + "b.__callbackCollections__=b.__callbackCollections__||{};"
                + "[" + names + "].forEach(function(name){if(b[name])return;"
                + "var n=window['" + INTERFACE_PREFIX + "'+name];"
                + "b[name]=function(message,callback){var id=n.call(JSON.stringify(message||{}));"
                + "if(typeof callback==='function')b.__callbackCollections__[id]=callback;return id;};});"
                + "document.dispatchEvent(new Event('APPBridgesReady'));})();";
    }

    private void dispatch(JsBridge plugin, CallRequest request) {
        // A null method name, from a bad or method-less message, also ends here as "unknown
        // method: null".
        Method method = findMethod(plugin.getClass(), request.getMethod());
        if (method == null) {
            replyError(plugin, request, "unknown method: " + request.getMethod());
            return;
        }
        try {
            // Lets private plugin methods be invoked as well as public ones.
            method.setAccessible(true);
            method.invoke(plugin, request);
        } catch (InvocationTargetException e) {
            // The exception thrown by the plugin method arrives wrapped, and its cause's toString
            // becomes the "msg" of the error reply.
            replyError(plugin, request, String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            replyError(plugin, request, e.toString());
        }
    }

    private static Method findMethod(Class<?> type, String name) {
        if (name == null) {
            return null;
        }
        // Walks from the concrete class upward and stops before JsBridge, so methods of JsBridge
        // and its superclasses are never reachable. The nearest declaration with exactly one
        // CallRequest parameter wins.
        for (Class<?> c = type; c != null && c != JsBridge.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, CallRequest.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static void replyError(JsBridge plugin, CallRequest request, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("msg", message);
        } catch (JSONException e) {
            // a plain string key and value cannot fail
        }
        // Every error reply is sent to the same callback id the page received from call().
        plugin.execJsCallbackFunctionByCallbackId(request.getCallbackId(), error, ResponseStatus.ERROR);
    }

    /**
     * The object a page sees for one plugin: call(message) queues the call and returns its callback id.
     */
    public class ExportedPlugin {
        private final String name;

        ExportedPlugin(String name) {
            this.name = name;
        }

        /**
         * Invalid JSON, or a missing or null "method", leaves method null. Missing "params"
         * becomes an empty object inside CallRequest.
         */
        @JavascriptInterface
        public String call(String message) {
            String method = null;
            JSONObject params = null;
            try {
                JSONObject json = new JSONObject(message);
                method = json.isNull("method") ? null : json.optString("method");
                params = json.optJSONObject("params");
            } catch (JSONException e) {
                // answered below as an unknown method
            }
            // For example, the third call overall to "network" gets "callback__network_3_"
            // followed by the current milliseconds. The time part keeps ids distinct across
            // process restarts that reset the counter.
            String callbackId = "callback__" + name + "_" + callbackCounter.incrementAndGet() + "_" + System.currentTimeMillis();
            final JsBridge plugin = plugins.get(name);
            final CallRequest request = new CallRequest(callbackId, method, params);
            // The call is posted rather than run here, so the id reaches the page, which stores
            // its callback, before the plugin method runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatch(plugin, request);
                }
            });
            return callbackId;
        }
    }
}
