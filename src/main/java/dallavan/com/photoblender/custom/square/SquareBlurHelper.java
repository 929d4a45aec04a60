package dallavan.com.photoblender.custom.square;

import android.graphics.Bitmap;

import blur.BlurProcessor;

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
        // the first pass blurs a copy, so a source small enough to be returned by scaleDown is kept
        Bitmap result = BlurProcessor.blur(SquareBitmapUtils.scaleDown(source, MAX_SIDE, MAX_SIDE), radius, false);
        for (int pass = 1; pass < 3; pass++) {
            result = BlurProcessor.blur(result, radius, true);
        }
        return result;
    }
}
