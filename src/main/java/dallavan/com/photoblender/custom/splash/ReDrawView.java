package dallavan.com.photoblender.custom.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the shape editors: keeps the view size and a shared paint, and draws through
 * drawContent. The xfermode keeps the source only where a mask was drawn before it.
 */
public abstract class ReDrawView extends View {
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    protected int viewWidth;
    protected int viewHeight;
    protected RectF displayRect = new RectF();

    public ReDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        displayRect.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    public abstract void drawContent(Canvas canvas);
}
