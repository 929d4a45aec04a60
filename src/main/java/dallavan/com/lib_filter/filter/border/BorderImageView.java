/*
 * The border is drawn after the image, so it lies on top. Setters only store a value and
 * invalidate, and nothing extra is drawn while showBorder is false.
 */
package dallavan.com.lib_filter.filter.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A thumbnail that can show a border: a line of the border colour and width (dp) round its
 * edge, with the border bitmap stretched over it when one is given.
 */
public class BorderImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBorder;
    private boolean useBitmap;
    private Bitmap borderBitmap;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(float width) {
        // Width is taken in dp: 2 at density 3 gives a 6 px stroke.
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    public void setBorderBitmap(boolean use, Bitmap bitmap) {
        useBitmap = use;
        borderBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBorder) {
            return;
        }
        // A stroke is centred on its rect, so insetting by half the width keeps all of it inside
        // the view.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        if (useBitmap && borderBitmap != null) {
            // Drawn after the line, the stretched bitmap covers it wherever the bitmap is opaque.
            canvas.drawBitmap(borderBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
