// Stand-in (stubs/android) for Google Maps SDK class MapsInitializer; not the real library.
package unnamed;

import android.content.Context;

/**
 * Stand-in for Google Maps' {@code MapsInitializer}. The stand-in map needs no native library or
 * service, so there is nothing to prepare.
 */
public class MapsLoader {

    private MapsLoader() {
    }

    public static void initialize(Context context) {
    }
}
