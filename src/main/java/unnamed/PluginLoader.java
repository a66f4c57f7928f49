/*
 * Fills a LinkedHashMap once in the constructor, so BridgeWebView exports "pushView" and then
 * "network" in that order. getPlugins returns the live map rather than a copy, so changing it
 * changes what later exports see. Each loader holds its own instances, so two hosts do not share
 * plugin state.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import us.quarevel.client.plugins.HiNavigationBridgeHandler;
import us.quarevel.client.plugins.HiNetworkBridgeHandler;

/**
 * Creates the bridge plugins of one page host, keyed by the name a page calls them under
 * (window.APPBridges.&lt;name&gt;). The same instances are returned on every call, so a plugin keeps its
 * state (a pending callback) for as long as the page lives.
 */
public class PluginLoader {
    private final Map<String, JsBridge> plugins = new LinkedHashMap<>();

    public PluginLoader(Context context) {
        plugins.put("pushView", new HiNavigationBridgeHandler());
        plugins.put("network", new HiNetworkBridgeHandler());
    }

    public Map<String, JsBridge> getPlugins() {
        return plugins;
    }
}
