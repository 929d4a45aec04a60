package dallavan.com.photoblender.custom.square;

import android.graphics.Bitmap;

/**
 * Scaling helpers for the square editor's background.
 */
public class SquareBitmapUtils {

    /**
     * Shrinks the bitmap to fit inside maxW x maxH, keeping its aspect ratio. A bitmap that
     * already fits is returned as is.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int maxW, int maxH) {
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        if (scale >= 1.0f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * A quarter-size copy, used as the tile of a repeating shader.
     */
    public static Bitmap toTexture(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4), Math.max(1, bitmap.getHeight() / 4), true);
    }
}
