package dallavan.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Bitmap;

import dallavan.com.photoblender.utils.BitmapHelper;

/**
 * A frame image the canvas stretches around each photo.
 */
public class StickerBorder extends BorderItem {
    private Bitmap bitmap;

    public StickerBorder(String path) {
        super(path);
    }

    /**
     * Decoded from assets on first use, then kept.
     */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null) {
            bitmap = BitmapHelper.decodeAsset(context.getResources(), path);
        }
        return bitmap;
    }
}
