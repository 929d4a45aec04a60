package app.editor;

import android.graphics.Bitmap;

/**
 * Callback that receives a bitmap.
 */
public interface BitmapCallback {
    /**
     * One abstract method, so a lambda or method reference can implement this.
     */
    void deliverBitmap(Bitmap bitmap);
}
