// Stand-in for an unavailable library, written from the callers in this app only: the
// image fitted in the view, a frame kept to the chosen ratio that the finger moves and resizes,
// rotate and flip, and the cropped bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for SimpleCropView's CropImageView (the library is not served by any registry here):
 * shows the image fitted in the view with a crop frame that the finger drags (and resizes from
 * its bottom-right corner), kept to the chosen ratio. Only the members this app calls.
 */
public class CropImageView extends View {
    public enum CropMode { FIT_IMAGE, CIRCLE, FREE }

    public enum RotateDegrees { ROTATE_90D, ROTATE_M90D }

    public enum ShowMode { SHOW_ALWAYS }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    /** The crop frame in image pixels. */
    private final RectF frame = new RectF();
    private CropMode mode = CropMode.FIT_IMAGE;
    private float ratioX = 1;
    private float ratioY = 1;
    private boolean resizing;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        resetFrame();
    }

    public void setCustomRatio(int x, int y) {
        // A custom ratio is kept as a null mode here, where SimpleCropView switches to its CUSTOM
        // mode.
        mode = null;
        ratioX = x;
        ratioY = y;
        resetFrame();
    }

    /**
     * Ignored; SimpleCropView uses it to decide when the frame handles are visible.
     */
    public void setHandleShowMode(ShowMode showMode) {
    }

    public void rotateImage(RotateDegrees degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90 : -90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    public void flipHorizontal() {
        Matrix m = new Matrix();
        m.postScale(-1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        frame.set(bitmap.getWidth() - frame.right, frame.top, bitmap.getWidth() - frame.left, frame.bottom);
        invalidate();
    }

    public RectF getActualCropRect() {
        return new RectF(frame);
    }

    public Bitmap getCroppedBitmap() {
        Rect r = new Rect();
        frame.round(r);
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (mode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, r.width(), r.height()), p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, p);
        return circle;
    }

    /**
     * The largest frame of the mode's ratio, centred in the image; FIT_IMAGE and FREE take it all.
     */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float rx = w;
        float ry = h;
        if (mode == CropMode.CIRCLE) {
            rx = ry = 1;
        } else if (mode == null) {
            rx = ratioX;
            ry = ratioY;
        }
        float fw = Math.min(w, h * rx / ry);
        float fh = fw * ry / rx;
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    private Matrix imageToView() {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Matrix m = imageToView();
        canvas.drawBitmap(bitmap, m, paint);
        RectF f = new RectF(frame);
        m.mapRect(f);
        // Only the frame outline is drawn; SimpleCropView also dims the image outside the frame
        // and draws guide lines and handles.
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.WHITE);
        stroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        if (mode == CropMode.CIRCLE) {
            canvas.drawOval(f, stroke);
        }
        canvas.drawRect(f, stroke);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        imageToView().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The grab radius is a tenth of the image width in image pixels; SimpleCropView
                // derives it from its handle size in screen units.
                float slop = bitmap.getWidth() / 10f;
                resizing = Math.hypot(p[0] - frame.right, p[1] - frame.bottom) < slop;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastX;
                float dy = p[1] - lastY;
                if (resizing) {
                    // A frame may shrink to one image pixel; SimpleCropView stops at its minimum
                    // frame size.
                    float nw = Math.max(1, Math.min(frame.width() + dx, bitmap.getWidth() - frame.left));
                    float nh = Math.max(1, Math.min(frame.height() + dy, bitmap.getHeight() - frame.top));
                    if (mode != CropMode.FREE) {
                        // Keeps the ratio: the smaller of the two sizes wins.
                        float ratio = frame.width() / frame.height();
                        nw = Math.min(nw, nh * ratio);
                        nh = nw / ratio;
                    }
                    frame.right = frame.left + nw;
                    frame.bottom = frame.top + nh;
                } else {
                    // A drag anywhere but the corner moves the frame, even from outside it;
                    // SimpleCropView moves the frame only from inside it.
                    dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
                    dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                }
                invalidate();
                break;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }
}
