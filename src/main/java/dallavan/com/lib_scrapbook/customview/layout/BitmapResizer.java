/*
 * Provides one static scaler that draws the source into a new ARGB_8888 bitmap with bitmap
 * filtering.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to fit inside maxW x maxH, keeping its aspect ratio.
 */
public class BitmapResizer {

    /**
     * Always returns a new bitmap, so the caller may change it without touching the source. For
     * example, 1080x1296 in 400x400 gives 333x400.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxW, int maxH) {
        // The smaller ratio makes the tighter side fit. It may exceed 1, so small bitmaps are
        // enlarged.
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        // Each side is at least one pixel, since createBitmap rejects zero. For example, 10000x10
        // fitted into 400x400 scales the height to 0.4, which is raised to 1.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
