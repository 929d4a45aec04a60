/*
 * Two static helpers: one decodes an asset into a Bitmap, and the other recycles a bitmap unless
 * it is null or already recycled, so it can be called more than once on the same bitmap.
 */
package dallavan.com.photoblender.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset decoding and bitmap release.
 */
public class BitmapHelper {

    /**
     * Decodes an asset path such as "blur/blur_frame/2_mask.png"; null when it is missing.
     */
    public static Bitmap decodeAsset(Resources resources, String path) {
        try (InputStream in = resources.getAssets().open(path)) {
            // try-with-resources closes the stream on every path. A file that opens but can't be
            // decoded also gives null, from decodeStream.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
