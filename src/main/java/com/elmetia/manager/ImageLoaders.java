/*
 * A static holder of two ImageLoader instances. init creates whichever one is missing, and clear
 * releases and nulls them; both methods are synchronized. The getters return null before init or
 * after clear, so init must run before rows load images. ServiceLocator's ClearableService calls
 * clear on logout.
 */
package com.elmetia.manager;

import com.elmetia.tools.ImageLoader;

/**
 * The shared image loaders of the list rows.
 */
public class ImageLoaders {
    private static ImageLoader avatarLoader;
    private static ImageLoader thumbnailLoader;

    /** Creates the loaders that do not exist yet. */
    public static synchronized void init() {
        if (avatarLoader == null) {
            avatarLoader = new ImageLoader();
        }
        if (thumbnailLoader == null) {
            thumbnailLoader = new ImageLoader();
        }
    }

    public static ImageLoader getAvatarLoader() {
        return avatarLoader;
    }

    public static ImageLoader getThumbnailLoader() {
        return thumbnailLoader;
    }

    /** Releases both loaders; the next init creates new ones. */
    public static synchronized void clear() {
        if (avatarLoader != null) {
            avatarLoader.release();
            avatarLoader = null;
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
    }
}
