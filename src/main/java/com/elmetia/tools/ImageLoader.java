/*
 * Loads images by URL: load answers from a URL-keyed map when it can, otherwise it starts one
 * thread per request. That thread runs download, stores a non-null bitmap in the map and posts the
 * listener's onLoaded to the main looper. The map is shared with those threads, so each access
 * locks on it. download reads the whole response into memory, then decodes it once, or twice when
 * a target size is set.
 */
package com.elmetia.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapLoadListener;
import com.kryptanium.util.bitmap.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads images on a worker thread and keeps them in memory until release. Listeners are
 * called on the main thread; a failed load gives a null bitmap.
 */
public class ImageLoader {
    /**
     * Only successful decodes are stored, so a URL that failed is fetched again on the next load.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BitmapSize targetSize;

    /** Images are decoded down to no less than this size. */
    public void setTargetSize(BitmapSize size) {
        targetSize = size;
    }

    public void load(final String url, final BitmapLoadListener listener) {
        listener.onLoadStarted();
        Bitmap cached;
        synchronized (cache) {
            cached = cache.get(url);
        }
        // A hit, or an empty or null URL, calls onLoaded right away on the calling thread before
        // load returns; two loads of one uncached URL both download, and the later put wins.
        if (cached != null || TextUtils.isEmpty(url)) {
            listener.onLoaded(cached);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    synchronized (cache) {
                        cache.put(url, bitmap);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(bitmap);
                    }
                });
            }
        }).start();
    }

    private Bitmap download(String url) {
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (targetSize != null) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                // Doubles the sample while halving once more still keeps both sides at or above
                // the target: 1000x800 with a 200x200 target goes from 1 to 2 to 4, then stops
                // because 1000/8 is 125, giving a 250x200 bitmap.
                while (options.outWidth / (sample * 2) >= targetSize.width && options.outHeight / (sample * 2) >= targetSize.height) {
                    sample *= 2;
                }
                // A new Options clears inJustDecodeBounds, which would otherwise make this decode
                // return no bitmap.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            KTLog.d("ImageLoader", "load failed " + url + ": " + e);
            return null;
        }
    }

    public void release() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
