/*
 * Nothing is decoded until getBitmap, and each call opens and decodes the asset again.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An entry of a filter list, with an image in the assets shown as its thumbnail.
 */
public class FilterItem {
    protected Context context;
    /**
     * Asset path of the item's image.
     */
    String path;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Null when the asset is missing.
     */
    public Bitmap getBitmap() {
        // setContext must have run first; try-with-resources closes the stream.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
