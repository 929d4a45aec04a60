package dallavan.com.photoblender.custom.square;

import android.graphics.Bitmap;

/**
 * Blurs the square's background: the source is shrunk to at most 200 px and box-blurred three
 * times (close to a gaussian) with the level as radius. The caller stretches the result over the
 * square.
 */
public class SquareBlurHelper {
    private static final int MAX_SIDE = 200;
    private int radius = 14;

    public int getRadius() {
        return radius;
    }

    /**
     * prevRadius is the radius of the previous call; the result depends only on source and level.
     */
    public Bitmap blur(Bitmap source, int prevRadius, int level) {
        if (source == null) {
            return null;
        }
        radius = Math.max(1, level);
        Bitmap small = SquareBitmapUtils.scaleDown(source, MAX_SIDE, MAX_SIDE);
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One sliding-window pass along lines of length len; step walks a line, lineStep moves to the
     * next line. Edges are clamped.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[base + clamp(i + r + 1, len) * step];
                int sub = in[base + clamp(i - r, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }
}
