package holder;

import android.graphics.Bitmap;

/**
 * The editor's bitmaps shared between its screens.
 */
public class BitmapHolder {
    /**
     * The image being edited.
     */
    public static Bitmap sharedBitmap;
    /**
     * The last tool's result.
     */
    public static Bitmap resultBitmap;
}
