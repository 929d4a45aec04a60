/*
 * Holds one static helper, toMask, which returns the bitmap it receives without making a copy.
 */
package dallavan.com.lib_gallery.helper;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * RoundedCornerLayout builds its mask itself; this hands the bitmap back as it is (null too).
     */
    public static Bitmap toMask(Bitmap bitmap) {
        return bitmap;
    }
}
