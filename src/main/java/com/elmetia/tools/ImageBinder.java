/*
 * Binds image URLs to ImageViews through an ImageLoader. load shows the placeholder, records the
 * URL for the view and, unless the list is flinging, starts a load. A static WeakHashMap holds the
 * view-to-URL record, so collected views drop out of it, and a late bitmap for an old row never
 * overwrites a newer binding.
 */
package com.elmetia.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.kryptanium.util.bitmap.BitmapLoadListener;
import com.elmetia.core.BaseItem;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts images from an ImageLoader into a row's image views, with a placeholder until they arrive.
 */
public class ImageBinder {
    /** The URL each view shows last, shared by all binders since rows reuse views. */
    private static final Map<View, String> viewUrls = new WeakHashMap<View, String>();
    private final ImageLoader loader;
    private int placeholder;

    /** item is the row the images belong to. */
    public ImageBinder(BaseItem item, ImageLoader loader) {
        this.loader = loader;
    }

    public void setPlaceholder(int drawableId) {
        placeholder = drawableId;
    }

    /** Asks the server for the image scaled to width x height. */
    public static String buildUrl(String url, int width, int height) {
        // Uses "&" when url already has a query and "?" otherwise: ("a.png", 40, 30) gives
        // "a.png?w=40&h=30", and ("a?x=1", 40, 30) gives "a?x=1&w=40&h=30".
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
    }

    /** Shows the placeholder, then the image once loaded; with loadNow false (a fling) only the placeholder. */
    public void load(final String url, final ImageView view, boolean loadNow) {
        view.setImageResource(placeholder);
        // Recording the URL before the fling check means even a flinging bind stops the earlier
        // URL's pending bitmap from being shown.
        viewUrls.put(view, url);
        if (!loadNow) {
            return;
        }
        loader.load(url, new BitmapLoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // The view may have been rebound to another image meanwhile.
                if (bitmap != null && url.equals(viewUrls.get(view))) {
                    onImageLoaded(view, bitmap);
                }
            }
        });
    }

    /**
     * A subclass hook; view is always the ImageView that was given to load.
     */
    protected void onImageLoaded(View view, Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
    }
}
