package dallavan.com.photoblender.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import dallavan.com.photoblender.fragment.collage.EditorFragment;

/**
 * Blurs a background off the UI thread: scaled down by scale, box-blurred three times with the
 * radius (a close stand-in for a Gaussian), scaled back, then tinted by the colour set with
 * setProgress. The result goes to the callback's deliverBitmap2.
 */
public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final Activity activity;
    private int radius;
    private int scale = 1;
    private Integer color;
    private EditorFragment.EditorListener callback;

    public BlurTask(Activity activity) {
        this.activity = activity;
    }

    public BlurTask setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public BlurTask setProgress(int color) {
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
        int w = Math.max(1, src.getWidth() / scale), h = Math.max(1, src.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(0, radius / scale);
        if (r > 0) {
            int[] pixels = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < 3; i++) {
                boxBlur(pixels, w, h, r, true);
                boxBlur(pixels, w, h, r, false);
            }
            small.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        Bitmap out = Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true).copy(Bitmap.Config.ARGB_8888, true);
        if (color != null) {
            new Canvas(out).drawColor((color & 0x00FFFFFF) | 0x66000000);
        }
        return out;
    }

    /**
     * One pass of a moving-average blur along rows (or columns), edges clamped.
     */
    private static void boxBlur(int[] px, int w, int h, int r, boolean rows) {
        int lines = rows ? h : w, len = rows ? w : h;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = px[rows ? l * w + i : i * w + l];
            }
            int a = 0, red = 0, g = 0, b = 0, n = 2 * r + 1;
            for (int i = -r; i <= r; i++) {
                int c = line[Math.min(len - 1, Math.max(0, i))];
                a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                px[rows ? l * w + i : i * w + l] = Color.argb(a / n, red / n, g / n, b / n);
                int out = line[Math.max(0, i - r)], in = line[Math.min(len - 1, i + r + 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null && !activity.isFinishing()) {
            callback.deliverBitmap2(bitmap);
        }
    }
}
