package dallavan.com.photoblender.custom.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Draws a flare group over the image; a touch places the light. Alpha is 0..100.
 */
public class FlareView extends View {

    public interface FlareViewListener {
        void onViewSizeChanged(int w, int h, int oldw, int oldh);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private FlareViewListener listener;
    private List<FlareItem> group;
    private float lightX;
    private float lightY;

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangedListener(FlareViewListener listener) {
        this.listener = listener;
    }

    public void setFlareGroup(List<FlareItem> group) {
        this.group = group;
        invalidate();
    }

    public void setGroupAlpha(int alpha) {
        paint.setAlpha(alpha * 255 / 100);
        invalidate();
    }

    /**
     * The flare alone, at the view's size; null before a group is set or the view is laid out.
     */
    public Bitmap getFlareBitmap() {
        if (group == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawFlare(new Canvas(bitmap));
        return bitmap;
    }

    private void drawFlare(Canvas canvas) {
        if (group == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float side = Math.min(getWidth(), getHeight());
        for (FlareItem item : group) {
            if (item.bitmap == null) {
                continue;
            }
            float x = lightX + (cx - lightX) * item.position;
            float y = lightY + (cy - lightY) * item.position;
            float r = item.size * side / 2;
            canvas.drawBitmap(item.bitmap, null, new RectF(x - r, y - r, x + r, y + r), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFlare(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lightX = event.getX();
        lightY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the light keeps its place relative to the view; it starts up left
        lightX = oldw > 0 ? lightX * w / oldw : w * 0.3f;
        lightY = oldh > 0 ? lightY * h / oldh : h * 0.3f;
        if (listener != null) {
            listener.onViewSizeChanged(w, h, oldw, oldh);
        }
    }
}
