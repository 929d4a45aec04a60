/*
 * A single static call reads the asset named by the item, stretches it over a new bitmap of the
 * photo's size, recycles the decoded asset and returns the new bitmap; nothing is cached between
 * calls.
 */
package border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import dallavan.com.photoblender.model.BorderFrameItem;

/**
 * Draws a frame's art stretched over a transparent bitmap of the photo's size, to be drawn over
 * the photo with the photo's matrix.
 */
public class BorderFrameRenderer {

    /**
     * Returns null for an item without art or art that can't be read. filter smooths the
     * stretched art.
     */
    public static Bitmap render(Context context, Bitmap photo, BorderFrameItem item, boolean filter) {
        if (item == null || item.getImagePath() == null || photo == null) {
            return null;
        }
        Bitmap frame;
        try (InputStream stream = context.getAssets().open(item.getImagePath())) {
            frame = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // decodeStream gives null when the asset isn't an image.
        if (frame == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        // A null source rect takes the whole frame art, so its aspect is ignored and it is
        // stretched to the photo's width and height.
        new Canvas(result).drawBitmap(frame, null, new Rect(0, 0, photo.getWidth(), photo.getHeight()),
                new Paint(filter ? Paint.FILTER_BITMAP_FLAG : 0));
        // The decoded art is recycled once drawn; only result leaves this method.
        frame.recycle();
        return result;
    }
}
