/*
 * Declares only the callback of a background picture load, which reports an index, a bitmap and a
 * failure flag.
 */
package dallavan.com.photoblender.utils;

import android.graphics.Bitmap;

/**
 * Loading a picture for the collage background.
 */
public class ImageLoader {
    public interface OnImageLoadedListener {
        /**
         * failed is true when nothing could be loaded.
         */
        void onImageLoaded(int index, Bitmap bitmap, boolean failed);
    }
}
