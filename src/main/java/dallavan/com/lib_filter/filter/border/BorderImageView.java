package dallavan.com.lib_filter.filter.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * TEMPORARY in branch issue10 until issue 5's BorderImageView lands on main (take theirs on merge).
 *
 * List thumbnail that can draw a coloured frame and a badge in its top right corner when it is
 * the selected item.
 */
public class BorderImageView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBorder;
    private boolean showBitmap;
    private Bitmap borderBitmap;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderBitmap(boolean show, Bitmap bitmap) {
        showBitmap = show;
        borderBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBorder) {
            return;
        }
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        if (showBitmap && borderBitmap != null) {
            canvas.drawBitmap(borderBitmap, getWidth() - borderBitmap.getWidth(), 0, null);
        }
    }
}
