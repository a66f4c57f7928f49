/*
 * Concatenates seven Build fields, hashes them with UUID.nameUUIDFromBytes (a name-based version 3
 * UUID) and strips the dashes. Devices whose fields all match get the same id.
 */
package unnamed;

import android.os.Build;

import java.util.UUID;

/**
 * Device helpers that need no Context.
 */
public class DeviceUtil {

    /**
     * An id that stays the same on one device: 32 hex characters derived from the build's hardware fields.
     */
    public static String getDeviceId() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(hardware.getBytes()).toString().replace("-", "");
    }
}
