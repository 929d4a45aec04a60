/*
 * Two boxPass calls with swapped buffers make one separable blur: rows go from pixels into rows,
 * then columns go from rows back into pixels, so only pixels holds the final result that is
 * written back.
 */
package blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU: a box blur of the given radius run along the rows, then along the
 * columns. Edge pixels are repeated past the border.
 */
public class BlurProcessor {

    /**
     * Returns the blurred bitmap, the same size as src. With canReuseInBitmap a mutable src is
     * blurred in place; otherwise a copy is blurred and src is left as it was.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        // An immutable src can't take setPixels, so it is copied even when reuse is allowed.
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        // A radius of 0 or less returns the copy, or src itself, unchanged.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] rows = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxPass(pixels, rows, w, h, radius, 1, w);
        boxPass(rows, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each of `lines` lines of `len` pixels over a window of 2 * r + 1. Pixel i of line
     * n sits at n * lineStep + i * step.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int size = 2 * r + 1;
        for (int n = 0; n < lines; n++) {
            int base = n * lineStep;
            int a = 0;
            int red = 0;
            int g = 0;
            int b = 0;
            for (int k = -r; k <= r; k++) {
                // Indexes are clamped, so before the first pixel the edge pixel fills the window:
                // with r = 2 the first window reads pixels 0, 0, 0, 1, 2.
                int c = in[base + Math.min(Math.max(k, 0), len - 1) * step];
                // >>> keeps alpha unsigned; the other channels are isolated by >> and & 0xff.
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Integer division truncates each average, and alpha is blurred like the colours.
                out[base + i * step] = (a / size) << 24 | (red / size) << 16 | (g / size) << 8 | (b / size);
                // The window slides one step: with r = 1 the window for i = 0 is {0, 0, 1}, and
                // adding pixel 2 while dropping pixel 0 gives {0, 1, 2} for i = 1.
                int add = in[base + Math.min(i + r + 1, len - 1) * step];
                int drop = in[base + Math.max(i - r, 0) * step];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
