// Stand-in (stubs/android) for Google Maps SDK class BitmapDescriptor; not the real library.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Maps' {@code BitmapDescriptor}: the image of a marker, either an app
 * resource or a bitmap. Made by {@code unnamed.BitmapDescriptorUtil}.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    private final Bitmap bitmap;

    public BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image as a drawable, for the map to measure and draw. */
    public Drawable getDrawable(Context context) {
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return context.getResources().getDrawable(resourceId);
    }
}
