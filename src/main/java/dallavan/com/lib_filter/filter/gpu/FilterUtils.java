/*
 * Builds a texture-blend filter on top of BaseFilter, and runs a filter synchronously and hands
 * its result to a callback.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.editor.BitmapCallback;
import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

public class FilterUtils {

    /**
     * The texture, stretched over the photo, blended with the given type; intensity is the
     * texture's opacity.
     */
    public static BaseFilter createBlendFilter(Context context, final BlendType type, final Bitmap texture) {
        return new BaseFilter() {
            @Override
            protected void draw(Canvas canvas, Bitmap src) {
                // The texture is drawn after the base drawing, so it blends onto that result; a
                // null texture leaves only the base drawing.
                super.draw(canvas, src);
                if (texture == null) {
                    return;
                }
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setBlendMode(type.mode);
                // intensity is read at draw time and scaled to 0..255, so 0.5 gives 128.
                paint.setAlpha(Math.round(intensity * 255));
                canvas.drawBitmap(texture, null, new Rect(0, 0, src.getWidth(), src.getHeight()), paint);
            }
        };
    }

    /**
     * Hands the callback a new bitmap: src with the filter applied.
     */
    public static void applyFilter(Bitmap src, BaseFilter filter, BitmapCallback callback) {
        // Runs on the calling thread, so the callback gets the result before this method returns.
        callback.deliverBitmap(filter.apply(src));
    }
}
