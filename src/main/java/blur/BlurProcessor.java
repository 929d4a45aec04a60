package blur;

import android.graphics.Bitmap;

/**
 * TEMPORARY in branch issue10 until issue 4's BlurProcessor lands on main (take theirs on merge):
 * blurs by shrinking the picture by the radius and scaling it back up with filtering.
 */
public class BlurProcessor {

    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (radius < 1) return src;
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / radius), Math.max(1, src.getHeight() / radius), true);
        return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
    }
}
