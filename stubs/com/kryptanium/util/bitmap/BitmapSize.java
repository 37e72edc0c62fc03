// Stand-in for the Kryptanium SDK's bitmap size (not served by any registry): a width and a height in pixels.
package com.kryptanium.util.bitmap;

public class BitmapSize {
    public final int width;
    public final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
