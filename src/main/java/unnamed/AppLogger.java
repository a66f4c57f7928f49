/*
 * Wraps Android's Log and Toast. log passes the message through String.valueOf, so a null message
 * is logged as "null", and showToast shows a string resource briefly.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug log and short notices to the user.
 */
public class AppLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
