// Stand-in (stubs/android) for Google Maps SDK class BitmapDescriptorFactory; not the real library.
package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Stand-in for Google Maps' {@code BitmapDescriptorFactory}: marker images from an app resource
 * or from a bitmap.
 */
public class BitmapDescriptorUtil {

    private BitmapDescriptorUtil() {
    }

    /**
     * Works before any map exists, unlike Google's, which needs initializing.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }
}
