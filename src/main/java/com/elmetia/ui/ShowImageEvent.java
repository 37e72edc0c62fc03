/*
 * Immutable request to show the image at url full size, with or without animation, and with an
 * already loaded bitmap as preview.
 */
package com.elmetia.ui;

import android.graphics.Bitmap;

/**
 * Asks to show an image full size; preview may be shown while it loads.
 */
public class ShowImageEvent {
    public final boolean animated;
    public final Bitmap preview;
    public final String url;

    public ShowImageEvent(boolean animated, Bitmap preview, String url) {
        this.animated = animated;
        this.preview = preview;
        this.url = url;
    }
}
