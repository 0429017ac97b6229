// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.BitmapDescriptor): an image for a marker or a
// ground overlay.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in only: the image, for the stand-in renderer. Null is the default marker (a dot). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
