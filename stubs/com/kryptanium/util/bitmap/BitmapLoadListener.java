// Stand-in for the Kryptanium SDK's bitmap load listener (not served by any registry).
package com.kryptanium.util.bitmap;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
    void onLoadStarted();

    /** bitmap is null when the image could not be had. */
    void onLoaded(Bitmap bitmap);
}
