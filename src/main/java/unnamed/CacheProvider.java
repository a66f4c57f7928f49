/*
 * Reads addresses from the private preferences file "tracmanager_preference" and falls back to
 * built-in defaults, and also checks connectivity. getApiBaseUrl and getPushAddress both build on
 * getBaseUrl. Changing the server preference therefore moves the REST base and, unless
 * push_address is set, the push server too.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import us.quarevel.client.R;

/**
 * The server's address and the network check. The address is the string resource
 * server_address unless the preference "server_address" holds another one.
 */
public class CacheProvider {
    public static final String SERVER_ADDRESS = "server_address";
    public static final String PUSH_ADDRESS = "push_address";

    /** Host root, without a trailing slash. */
    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences("tracmanager_preference", Context.MODE_PRIVATE)
                .getString(SERVER_ADDRESS, context.getString(R.string.server_address));
    }

    /** Base URL for the REST client. */
    public static String getApiBaseUrl(Context context) {
        // The stored address must not end in "/", or the base ends in "//".
        return getBaseUrl(context) + "/";
    }

    /** Address of the push server: the preference "push_address", else the server's address. */
    public static String getPushAddress(Context context) {
        return context.getSharedPreferences("tracmanager_preference", Context.MODE_PRIVATE)
                .getString(PUSH_ADDRESS, getBaseUrl(context));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network and an active but unconnected network
        // all count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
