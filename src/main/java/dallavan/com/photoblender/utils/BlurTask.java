/*
 * Setters configure the task and return it for chaining, and execute() then hands the source
 * bitmap to doInBackground. doInBackground works on scaled copies, so the source bitmap is never
 * blurred itself. onPostExecute runs on the UI thread and delivers the result only when a callback
 * is set and the activity is not finishing.
 */
package dallavan.com.photoblender.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import blur.BlurProcessor;
import dallavan.com.photoblender.fragment.collage.EditorFragment;

/**
 * Blurs a background off the UI thread: scaled down by scale, box-blurred three times with the
 * radius (a close stand-in for a Gaussian), scaled back, then tinted by the colour set with
 * setColor. The result goes to the callback's onBackgroundBlurred.
 */
public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final Activity activity;
    private int radius;
    /**
     * Always at least 1, because setScale clamps smaller values.
     */
    private int scale = 1;
    /**
     * Null means no tint. A boxed Integer lets any int colour, black included, count as set.
     */
    private Integer color;
    private EditorFragment.EditorListener callback;

    public BlurTask(Activity activity) {
        this.activity = activity;
    }

    public BlurTask setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public BlurTask setColor(int color) {
        this.color = color;
        return this;
    }

    public BlurTask setScale(int scale) {
        this.scale = Math.max(1, scale);
        return this;
    }

    public BlurTask setCallback(EditorFragment.EditorListener callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap src = bitmaps[0];
        // Each side is divided by scale but kept at 1 pixel or more.
        int w = Math.max(1, src.getWidth() / scale);
        int h = Math.max(1, src.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // The radius shrinks with the image so the blur looks about the same after scaling back;
        // radius 25 at scale 4 gives 6.
        int r = Math.max(0, radius / scale);
        for (int i = 0; i < 3; i++) {
            small = BlurProcessor.blur(small, r, true);
        }
        Bitmap out = Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true).copy(Bitmap.Config.ARGB_8888, true);
        if (color != null) {
            // The colour's own alpha is replaced by 0x66, so an opaque red is laid over the blur
            // at 102 out of 255.
            new Canvas(out).drawColor((color & 0x00FFFFFF) | 0x66000000);
        }
        return out;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null && !activity.isFinishing()) {
            callback.onBackgroundBlurred(bitmap);
        }
    }
}
