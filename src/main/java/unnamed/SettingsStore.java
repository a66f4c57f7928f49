/*
 * Keeps app settings as static getters and setters over one private `SharedPreferences` file.
 * `init` must run before any other method, because every method reads the static `prefs` field.
 * Feature switches are stored as ints, where 1 turns a feature on and any other value turns it
 * off. A missing key counts as on. `putValue` picks the editor method from the runtime type of the
 * value and commits right away.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private static SharedPreferences prefs;
    /**
     * POI 开关
     */
    private static final String POI_SWITCH = "poi_switch";
    /**
     * 用户资料 enable or disable
     */
    private static final String USER_PROFILE = "user_profile";
    /**
     * 电子日志 enable or disable
     */
    private static final String ELOG_PERMISSION = "elog_permission";
    /**
     * 状态里程 enable or disable
     */
    private static final String SHOW_STATE_MILEAGE = "show_state_mileage";
    /**
     * 显示日期格式
     */
    private static final String DATE_FORMAT = "date_format";
    /**
     * Read as a float that defaults to 15.0 when the key is missing.
     */
    private static final String LEVEL = "level";

    private static final String USER_ACCOUNT = "user_account";
    private static final String SOCKET = "socket";

    public static void init(Context context) {
        // `MODE_PRIVATE` means only this app can read the file.
        prefs = context.getSharedPreferences("tracmanager_preference", Context.MODE_PRIVATE);
    }

    public static String getUserAccount() {
        // Returns the empty string if no account has been saved.
        return prefs.getString(USER_ACCOUNT, "");
    }

    /**
     * POI 开关控制
     *
     * @param onOff 是否显示
     */
    public static void setPoiSwitch(boolean onOff) {
        putValue(POI_SWITCH, onOff);
    }

    /**
     * 用户资料控制
     *
     * @param mode 1 开启，其他值关闭
     */
    public static void setUserProfile(int mode) {
        // Stored as an `Integer`, because `putValue` boxes the int and calls `putInt`.
        putValue(USER_PROFILE, mode);
    }

    /**
     * 电子日志权限控制
     *
     * @param mode 1 开启电子日志，其他值关闭
     */
    public static void setElogPermission(int mode) {
        putValue(ELOG_PERMISSION, mode);
    }

    public static void setShowStateMileage(int mode) {
        putValue(SHOW_STATE_MILEAGE, mode);
    }

    public static void setDateFormat(int format) {
        putValue(DATE_FORMAT, format);
    }

    /**
     * 用户资料是否允许使用
     *
     * @return 用户资料是否允许使用
     */
    public static boolean isUserProfileEnabled() {
        // Example: a stored 0 or 2 gives false; a missing key falls back to 1 and gives true.
        return prefs.getInt(USER_PROFILE, 1) == 1;
    }

    /**
     * 电子日志是否允许使用
     *
     * @return 电子日志是否允许使用
     */
    public static boolean isElogPermissionEnabled() {
        return prefs.getInt(ELOG_PERMISSION, 1) == 1;
    }

    /**
     * 状态、里程是否显示
     */
    public static boolean isShowStateMileageEnabled() {
        return prefs.getInt(SHOW_STATE_MILEAGE, 1) == 1;
    }

    /**
     * 判断 POI 开关是否打开
     * 参考{@link #POI_SWITCH}
     */
    public static boolean isPoiSwitchOn() {
        // A missing key counts as on, like the int switches.
        return prefs.getBoolean(POI_SWITCH, true);
    }

    /**
     * @return 日期格式
     */
    public static int getDateFormat() {
        // Returns 0 when no format has been saved.
        return prefs.getInt(DATE_FORMAT, 0);
    }

    public static boolean isSocketEnabled() {
        // Unlike the feature switches, the socket flag is off when the key is missing.
        return prefs.getBoolean(SOCKET, false);
    }

    public static void setUserAccount(String account) {
        putValue(USER_ACCOUNT, account);
    }

    public static void setSocket(boolean socket) {
        putValue(SOCKET, socket);
    }

    /**
     * Any value that is not a `Boolean`, `Float`, `Integer` or `Long` is cast to `String`, so a
     * `Double` throws `ClassCastException`, and null is stored through `putString`. `commit`
     * writes to disk before returning; its boolean result is ignored.
     */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    public static float getLevel() {
        return prefs.getFloat(LEVEL, 15.0F);
    }

    public static void setLevel(float level) {
        // The float is boxed to `Float`, so `putValue` takes the `putFloat` branch, which
        // `getLevel` needs.
        putValue(LEVEL, level);
    }
}
