/*
 * Static helpers for an Android app: decimal rounding, dp-to-pixel conversion, decoding an image
 * from a content URI, random ids, finding the foreground package, reading a manifest meta-data
 * string, and requesting missing runtime permissions. The helpers share no state. Each one that
 * takes a Context or Activity reads what it needs from that argument on every call.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AndroidUtils {
    /**
     * Rounds half-up on the exact binary value of the double. So round(1.005, 2) gives 1.0,
     * because 1.005 is stored slightly below that value, while round(0.125, 2) gives 0.13. A
     * precision of zero or less skips rounding and only narrows to float, so round(3.7, 0) returns
     * 3.7.
     */
    public static float round(double value, int precision) {
        return precision <= 0 ? (float) value :
                new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds a positive result to the nearest pixel: 8dp at
        // density 2.75 is 22.0 + 0.5, giving 22, and 1dp at density 1.5 is 1.5 + 0.5, giving 2.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Bitmap decodeUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        // Returns null when the URI cannot be opened (the stack trace is printed) or when
        // decodeStream cannot decode the stream. The stream is closed either way.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static String randomId() {
        // A random UUID string has 36 characters, four of them hyphens, so the result is 32
        // hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    @SuppressWarnings("deprecation")
    public static String getForegroundPackage(Context context) {
        String packageName = "";
        // 5.0系统以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for only the most recent task; the package of that task's base activity is
            // taken as the foreground one.
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks != null && runningTasks.size() > 0) {

                packageName = am.getRunningTasks(1).get(0).baseActivity.getPackageName();
            }
        }
        // 5.0系统（包括）以上
        else {
            try {
                // The processState field is read by reflection. If it cannot be found or read, the
                // empty catch below leaves the empty default to be returned.
                Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses(); /** All running processes*/
                for (ActivityManager.RunningAppProcessInfo process : pids) {
                    // Skips processes less important than foreground (a larger importance value)
                    // or with any nonzero importance reason code.
                    if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                            process.importanceReasonCode != 0) {
                        continue;
                    }
                    int procstate = processStateField.getInt(process);
                    if (procstate != 2) {
                        continue;
                    }
                    // The first process that passes all three checks wins, and its first listed
                    // package is returned. If none passes, the empty string is returned.
                    return process.pkgList[0];
                }
            } catch (Exception e) {
            }
        }

        return packageName;
    }


    /**
     * 获取meta属性
     */
    public static final String getMetaData(Context context, String keyName) {
        String value = "";
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle nBundle = app.metaData;
            // Yields null when the key is absent or its value is not a String. It stays empty when
            // the lookup throws, which includes an application with no meta-data bundle.
            value = nBundle.getString(keyName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }



    /**
     * Returns true only when every listed permission is already granted, and returns true with no
     * arguments. Otherwise it requests just the denied ones under request code 0 and returns false
     * at once. The user's answer arrives later in the activity's permission-result callback for
     * that code.
     */
    public static boolean checkPermissions(Activity activity, String... permissions) {
        boolean granted = true;
        List<String> permissionLists = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionLists.add(permission);
            }
        }

        if (permissionLists.size() > 0) { // 申请权限
            granted = false;
            String[] permissionStrings = permissionLists.toArray(new String[permissionLists.size()]);
            ActivityCompat.requestPermissions(activity, permissionStrings, 0);
        }
        return granted;
    }
}
