/*
 * Shows a blurred, downscaled copy of an image across the view and draws the sharp image on top,
 * seen only through a mask shape that can be moved ("shape" mode) or through a finger-drawn path
 * ("touch" mode). setImage stores the source and its display scale, builds a blur at a fixed
 * radius and fits the mask matrix. setFrame builds or loads the mask and shadow bitmaps and refits
 * the matrix, and setBlurLevel rebuilds the blur. Touch events drag, pinch-scale and twist-rotate
 * the mask matrix while also recording a smoothed path. drawContent paints to the screen, and
 * drawScaled repeats the same layers on a canvas of a different width.
 */
package dallavan.com.photoblender.custom.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import blur.BlurProcessor;
import dallavan.com.photoblender.custom.splash.ReDrawView;
import dallavan.com.photoblender.utils.BitmapHelper;

public class BlurShapeView extends ReDrawView {
    public enum Mode {
        shape, touch
    }

    /**
     * Touch states. MOVE drags the mask with one finger and ZOOM scales and rotates it with two.
     * PENDING follows a finger lifting and re-anchors startPoint on the next move so the mask
     * doesn't jump. IDLE follows the last finger lifting.
     */
    protected static final int STATE_MOVE = 1;
    protected static final int STATE_PENDING = 2;
    protected static final int STATE_IDLE = 0;
    /**
     * Minimum movement in pixels along x or y before addSmoothPoint extends the path; smaller
     * moves leave lastX/lastY in place, so small steps add up until one passes the threshold.
     */
    private static final float TOUCH_TOLERANCE = 4f;
    protected static final int STATE_ZOOM = 3;
    /**
     * mask, shadow and blurredBitmap are created and recycled by this view; sourceBitmap is never
     * recycled here.
     */
    private Bitmap sourceBitmap, mask, shadow, blurredBitmap;
    /**
     * sourceMatrix is a pure scale from source pixels to view pixels; maskMatrix fits the mask and
     * shadow to the source, then gestures add to it in view space.
     */
    private Matrix sourceMatrix, maskMatrix;
    private Mode mode = Mode.shape;
    /**
     * Frame 1 is a generated circle; other indices load an asset pair, and index 3 gets its own
     * fit in updateMaskMatrix.
     */
    private int frameIndex = 1;
    private float scale = 1f;

    protected int touchState = STATE_IDLE;//手指触控状态
    protected PointF startPoint = new PointF();
    protected PointF midPoint = new PointF();
    protected float prevDistance, prevAngle;//双点触控的时候，前一次触控点相隔的距离
    protected PointF touchPoint = new PointF();
    /**
     * Only drawScaled uses this, in touch mode.
     */
    private int saveLayerId;
    private Path path = new Path();
    /**
     * Last accepted path point, used as the control point of the next quadratic segment.
     */
    private float lastX;
    private float lastY;

    public BlurShapeView(Context context) {
        this(context, null);
    }

    public BlurShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFrame(1);
    }

    /**
     * Releases only mask and shadow, so setFrame can replace them while the blurred background
     * stays.
     */
    private void recycleMasks() {
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
        }
        mask = null;
        if (shadow != null && !shadow.isRecycled()) {
            shadow.recycle();
        }
        shadow = null;
    }

    /**
     * Resets the matrix and fits the mask in source-pixel space. Example with a 400x400 mask: for
     * a 600x900 image, the else branch scales by 1.5 to 600x600 and shifts down by (900-600)/2 =
     * 150. Frame 3 instead scales the mask to 1/1.3 of the shorter side and centres it. For
     * 800x1000 that gives about 615x615, offset by about (92,192). It is then rotated 15 degrees
     * about the image centre.
     */
    private void updateMaskMatrix() {
        maskMatrix = new Matrix();
        // Without both bitmaps the matrix stays identity apart from the final scale.
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && mask != null && !mask.isRecycled()) {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            if (frameIndex == 3) {
                if (w < h) {
                    float s = (float) w / 1.3f / (float) mask.getWidth();
                    maskMatrix.postScale(s, s);
                } else {
                    float s = (float) h / 1.3f / (float) mask.getHeight();
                    maskMatrix.postScale(s, s);
                }
                float[] point = {mask.getWidth(), mask.getHeight()};
                maskMatrix.mapPoints(point);
                maskMatrix.postTranslate((w - point[0]) / 2, (h - point[1]) / 2);
                maskMatrix.postRotate(15, w / 2, h / 2);
            } else {
                if (w < h) {
                    float s = (float) w / (float) mask.getWidth();
                    maskMatrix.postScale(s, s);
                    float[] point = {0, mask.getHeight()};
                    maskMatrix.mapPoints(point);
                    maskMatrix.postTranslate(point[0], (h - point[1]) / 2);
                } else {
                    float s = (float) h / (float) mask.getHeight();
                    maskMatrix.postScale(s, s);
                    float[] point = {mask.getWidth(), 0};
                    maskMatrix.mapPoints(point);
                    maskMatrix.postTranslate((w - point[0]) / 2, point[1]);
                }
            }
        }
        // Applied last, so every step above works in source pixels before being mapped to view
        // pixels, the same as sourceMatrix.
        maskMatrix.postScale(scale, scale);
    }

    /**
     * Maps a 0..100 slider value linearly to a radius of 5..55; for example 50 gives 50*50/100+5 =
     * 30. Values outside 0..100 extrapolate.
     */
    private float toRadius(int blurValue) {
        return lerp(blurValue, 5f, 55f);
    }

    private float lerp(int blurValue, float min, float max) {
        return (max - min) * blurValue / 100f + min;
    }

    /**
     * Order matters: the blurred bitmap is stretched over displayRect first. Then, in shape mode,
     * the shadow goes under the overlay, and the mask and source are combined inside an offscreen
     * layer. The layer keeps the inherited transfer mode acting only between mask and source, not
     * on the blurred background already drawn.
     */
    @Override
    public void drawContent(Canvas canvas) {
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            canvas.drawBitmap(blurredBitmap, null, displayRect, paint);
        }
        // The paint is shared, so alpha is set back to full before the overlay is drawn.
        paint.setAlpha(255);
        if (mode == Mode.shape) {
            if (mask != null && !mask.isRecycled()) {
                if (shadow != null && !shadow.isRecycled()) {
                    canvas.drawBitmap(shadow, maskMatrix, paint);
                }
                int id = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
                if (mask != null && !mask.isRecycled()) {
                    canvas.drawBitmap(mask, maskMatrix, paint);
                }
                paint.setXfermode(xfermode);
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
                }
                paint.setXfermode(null);
                canvas.restoreToCount(id);
            }
        }
        // In touch mode the stroked path plays the role of the mask. endPath resets the path on
        // ACTION_UP, so this reveal shows only while a finger is down.
        if (mode == Mode.touch) {
            int id = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawPath(path, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(id);
        }
    }

    /**
     * Frees everything this view created except sourceBitmap, which the caller keeps; drawing then
     * shows nothing until setFrame and setBlurLevel or setImage rebuild the bitmaps.
     */
    public void recycleBitmaps() {
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
        }
        mask = null;
        if (shadow != null && !shadow.isRecycled()) {
            shadow.recycle();
        }
        shadow = null;
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
        }
        blurredBitmap = null;
    }

    /**
     * Draws the same composition onto another canvas, scaling copies of both matrices by canvas
     * width / view width, so the on-screen matrices stay untouched. For example, a 1080-wide view
     * drawn to a 2160-wide canvas doubles them. Only the width gives the factor, so the canvas is
     * expected to share the view's aspect ratio.
     */
    public void drawScaled(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        float s = (float) w / viewWidth;
        Matrix source = new Matrix();
        source.set(sourceMatrix);
        Matrix mask = new Matrix();
        mask.set(maskMatrix);
        source.postScale(s, s);
        mask.postScale(s, s);
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            // The blur fills the whole canvas here rather than displayRect.
            canvas.drawBitmap(blurredBitmap, null, new Rect(0, 0, w, h), paint);
        }
        if (mode == Mode.shape) {
            if (this.mask != null && !this.mask.isRecycled()) {
                canvas.drawBitmap(shadow, mask, paint);
                int id = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(this.mask, mask, paint);
                paint.setXfermode(xfermode);
                canvas.drawBitmap(sourceBitmap, source, paint);
                paint.setXfermode(null);
                canvas.restoreToCount(id);
            }
        }

        if (mode == Mode.touch) {
            saveLayerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawPath(path, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(saveLayerId);
        }
    }


    /**
     * Frame 1 draws a white filled circle of radius 185 into a 400x400 mask and a black circle
     * with a 12 px shadow into the shadow bitmap. Other indices decode "<n>_mask.png" and
     * "<n>_shadow.png" from assets. The constructor calls this with 1 before any image exists, so
     * the mask matrix starts as a plain scale of 1.
     */
    public void setFrame(int frameIndex) {
        recycleMasks();
        if (frameIndex == 1) {
            mask = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            shadow = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            Canvas shadowCanvas = new Canvas(shadow);
            paint.setColor(Color.WHITE);
            maskCanvas.drawCircle(200f, 200f, 185f, paint);
            paint.setColor(Color.BLACK);
            paint.setShadowLayer(12, 0, 0, Color.BLACK);
            shadowCanvas.drawCircle(200f, 200f, 185f, paint);
            // Clears the shadow layer so later draws with the shared paint carry no shadow.
            paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        } else {
            mask = BitmapHelper.decodeAsset(getResources(), "blur/blur_frame/" + frameIndex + "_mask.png");
            shadow = BitmapHelper.decodeAsset(getResources(), "blur/blur_frame/" + frameIndex + "_shadow.png");
        }
        // Stored before updateMaskMatrix, which reads it; refitting also discards any earlier
        // drag, zoom or rotation.
        this.frameIndex = frameIndex;
        updateMaskMatrix();
        invalidate();
    }

    /**
     * Pivots on midPoint, the last two-finger midpoint in view coordinates; post-concatenation
     * applies the turn in view space after the existing fit.
     */
    public void rotateBy(float delta) {
        maskMatrix.postRotate(delta, midPoint.x, midPoint.y);
        invalidate();
    }

    public void scaleBy(float s) {
        maskMatrix.postScale(s, s, midPoint.x, midPoint.y);
        invalidate();
    }

    /**
     * Offsets are in view pixels because they come from touch coordinates.
     */
    public void translateBy(float dx, float dy) {
        maskMatrix.postTranslate(dx, dy);
        invalidate();
    }

    /**
     * Rebuilds the blur from a small copy of the source. If the width is over 400, the width
     * becomes 400: for 1600x1200 that gives 400x300. Otherwise, if the height is over 400, the
     * height becomes 400: 300x1200 gives 100x400. The small result is stretched when drawn, so
     * each blurred pixel covers several screen pixels. The radius is truncated, e.g. progress 33
     * gives 21.5, then 21.
     */
    public void setBlurLevel(int progress, Context context) {
        int radius = (int) toRadius(progress);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            int oW = sourceBitmap.getWidth();
            int oH = sourceBitmap.getHeight();
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
            blurredBitmap = null;
            Bitmap r = null;
            if (oW > 400 || oH > 400) {
                if (oW > 400) {
                    r = Bitmap.createScaledBitmap(sourceBitmap, 400, (int) (oH * (400f / oW)), true);
                } else {
                    r = Bitmap.createScaledBitmap(sourceBitmap, (int) (oW * (400f / oH)), 400, true);
                }
            } else {
                r = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            blurredBitmap = BlurProcessor.blur(r, radius, true);
        }
        invalidate();
    }

    /**
     * Consumes every event. One finger drags the mask; two fingers scale and rotate it about their
     * midpoint, and every move also extends the path.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        touchPoint.set(motionEvent.getX(), motionEvent.getY());
        switch (motionEvent.getActionMasked()) {
            // Starts a new stroke and anchors the drag at the touch point.
            case MotionEvent.ACTION_DOWN: {
                Log.d("action down ", "");
                startPath(touchPoint);
                touchState = STATE_MOVE;
                startPoint.set(touchPoint.x, touchPoint.y);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("ACTION_POINTER_DOWN ", "ACTION_POINTER_DOWN " + motionEvent.getActionIndex());
                //有两个手指按下，进入缩放操作
                if (motionEvent.getPointerCount() == 2) {
                    // getX() reads pointer index 0, so if the new finger took index 0, startPoint
                    // is re-anchored to that finger.
                    if (motionEvent.getActionIndex() < 1) {
                        startPoint.set(touchPoint.x, touchPoint.y);
                    }
                    prevDistance = (float) spacing(motionEvent);//获取前一次两个触控点之间的距离
                    prevAngle = angle(motionEvent);
                    touchState = STATE_ZOOM;//更新手指触控状态为缩放模式
                    // The midpoint is the pivot for scaleBy and rotateBy.
                    computeMidpoint(midPoint, motionEvent);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d("ACTION_POINTER_DOWN up ", "");
                endPath();
                touchState = STATE_IDLE;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one of several fingers must not turn the jump between finger positions
                // into a translation, so the next move only re-anchors.
                touchState = STATE_PENDING;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Log.d("ACTION_POINTER move ", "");
                addSmoothPoint(touchPoint);
                // The offset is from the previous move's point, which is reset right after
                // translating, so each event moves the mask by its own step.
                float offsetX = touchPoint.x - startPoint.x;
                float offsetY = touchPoint.y - startPoint.y;
                if (touchState == STATE_MOVE) {
                    Log.d("ACTION_POINTER ", "1111");
                    //计算共同的手指移动的方向
                    translateBy(offsetX, offsetY);
                    startPoint.set(touchPoint.x, touchPoint.y);
                }
                if (touchState == STATE_PENDING) {
                    Log.d("ACTION_POINTER ", "222");
                    // This event moves nothing; translation resumes with the next move.
                    touchState = STATE_MOVE;
                    startPoint.set(touchPoint.x, touchPoint.y);
                }
                Log.d("MOVE ", " " + touchState);
                if (touchState == STATE_ZOOM) {
                    Log.d("ACTION_POINTER ", "444");
                    float distance = (float) spacing(motionEvent);//获取当前两个触控点之间的距离
                    computeMidpoint(midPoint, motionEvent);
                    Log.d("SACLE ", " " + distance / prevDistance);
                    // The ratio of the current to the previous spacing; fingers going from 200 to
                    // 220 px apart scale by 1.1. The angle change is in degrees, from the
                    // difference of successive atan2 results.
                    scaleBy(distance / prevDistance);//缩放操作
                    prevDistance = distance;

                    float angle = angle(motionEvent);
                    rotateBy(angle - prevAngle);
                    prevAngle = angle;
                } else {
                    Log.d("ACTION_POINTER ", "333");
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Distance between pointers 0 and 1; needs at least two pointers in the event.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt((x * x) + (y * y));
    }

    /**
     * Direction of the vector from pointer 1 to pointer 0, in degrees from -180 to 180.
     */
    private float angle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void computeMidpoint(PointF midPoint, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    /**
     * The caller keeps ownership of sourceBitmap. The blur uses a fixed radius of 15, the same as
     * toRadius gives for progress 20. Refitting the mask matrix afterwards drops any earlier
     * gestures.
     */
    public void setImage(Bitmap sourceBitmap, float scale) {
        this.sourceBitmap = sourceBitmap;
        sourceMatrix = new Matrix();
        sourceMatrix.postScale(scale, scale);
        this.scale = scale;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            Bitmap r = null;
            int oW = sourceBitmap.getWidth();
            int oH = sourceBitmap.getHeight();
            if (oW > 400 || oH > 400) {
                if (oW > 400) {
                    r = Bitmap.createScaledBitmap(sourceBitmap, 400, (int) (oH * (400f / oW)), true);
                } else {
                    r = Bitmap.createScaledBitmap(sourceBitmap, (int) (oW * (400f / oH)), 400, true);
                }
            } else {
                r = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            long t = System.currentTimeMillis();
            blurredBitmap = BlurProcessor.blur(r, 15, true);
        }
        updateMaskMatrix();
        invalidate();
    }

    /**
     * Each accepted point adds a curve ending at the midpoint between it and the previous point,
     * using the previous point as control. For example, from (10,10) to (20,10) it curves to
     * (15,10) with control (10,10).
     */
    private void addSmoothPoint(PointF p) {
        float x = p.x;
        float y = p.y;
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Clears the previous stroke before starting at the touch point.
     */
    private void startPath(PointF p) {
        path.reset();
        path.moveTo(p.x, p.y);
        lastX = p.x;
        lastY = p.y;
    }

    private void endPath() {
        path.lineTo(lastX, lastY);
        path.reset();
    }
}
