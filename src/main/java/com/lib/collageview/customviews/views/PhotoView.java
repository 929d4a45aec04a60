/*
 * Each slot keeps its shape in layout coordinates. Once layout has mapped it into the view, a path
 * and its bounds hold the view-space result, and hit-testing, the image matrix and drawing all
 * read them, so layout must run before the others mean anything. The image matrix is built fresh
 * on every call from the cover scale, the slot's own matrix and the bounds centre. Drawing works
 * in an offscreen layer in this order: fill a shape mask, clear the margin, keep the photo or a
 * placeholder inside the mask, then add the border and selection strokes.
 */
package com.lib.collageview.customviews.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

/**
 * One photo slot of the collage: its shape from the layout SVG, the photo clipped to it
 * (centre-cropped, then the slot's own rotate/flip/zoom/move), and an optional border.
 */
public class PhotoView {
    private static final int EMPTY_COLOR = 0xFFE0E0E0;
    private static final int ERROR_COLOR = 0xFF9E9E9E;
    private static final int SELECTED_COLOR = 0xFF2196F3;
    /**
     * Never changed: layout always maps from this shape into path, so calling layout again with a
     * new matrix starts from the layout shape, not from the last result.
     */
    private final Path shape;
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private final Matrix userMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private boolean edited;
    /**
     * Chooses the darker placeholder over the empty one; cleared when a new bitmap is set.
     */
    private boolean loadError;

    /**
     * @param shape the slot in layout (viewBox) coordinates
     */
    public PhotoView(Path shape) {
        this.shape = shape;
        borderPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Places the slot in view coordinates.
     */
    public void layout(Matrix toView) {
        shape.transform(toView, path);
        path.computeBounds(bounds, true);
    }

    /**
     * The region is clipped to the bounds rounded out to whole pixels, and the point is truncated
     * to int, so hits are tested per pixel.
     */
    public boolean contains(float x, float y) {
        Region region = new Region();
        Rect r = new Rect();
        bounds.roundOut(r);
        region.setPath(path, new Region(r));
        return region.contains((int) x, (int) y);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A new photo drops the previous rotate, zoom and move, while edited is left as it is.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        userMatrix.reset();
        loadError = false;
    }

    /**
     * Takes the photo and the slot's own transform of another slot (used by swapping).
     */
    public void swapContent(PhotoView other) {
        Bitmap b = bitmap;
        bitmap = other.bitmap;
        other.bitmap = b;
        // A copy is needed because userMatrix.set overwrites this slot's matrix before it is
        // handed to the other slot.
        Matrix m = new Matrix(userMatrix);
        userMatrix.set(other.userMatrix);
        other.userMatrix.set(m);
        boolean e = edited;
        edited = other.edited;
        other.edited = e;
    }

    public void setBorderColor(int color) {
        borderPaint.setShader(null);
        borderPaint.setColor(color);
    }

    /**
     * Black only makes the paint opaque, so draw treats the border as visible; the shader supplies
     * the colours.
     */
    public void setBorderPattern(Bitmap pattern) {
        borderPaint.setColor(Color.BLACK);
        borderPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public void showLoadError() {
        bitmap = null;
        loadError = true;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * Rotation, flip and zoom act about the slot centre.
     */
    public void rotate(float degrees) {
        userMatrix.postRotate(degrees);
    }

    public void scale(float sx, float sy) {
        userMatrix.postScale(sx, sy);
    }

    public void translate(float dx, float dy) {
        userMatrix.postTranslate(dx, dy);
    }

    public Matrix getImageMatrix() {
        Matrix m = new Matrix();
        if (bitmap == null) {
            return m;
        }
        // Cover scale: the larger ratio makes the photo fill both sides. Bounds 300x200 and a
        // 600x600 photo give max(0.5, 0.33) = 0.5, so the photo becomes 300x300 and the extra 100
        // px of height is cut off by the shape.
        float s = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        m.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postScale(s, s);
        m.postConcat(userMatrix);
        m.postTranslate(bounds.centerX(), bounds.centerY());
        return m;
    }

    /**
     * Draws the slot inset by margin, with corners rounded by round and a border of the given width.
     */
    public void draw(Canvas canvas, float margin, float round, float border, boolean selected) {
        if (bounds.isEmpty()) {
            return;
        }
        // The layer confines the CLEAR and SRC_IN modes below to this slot's own pixels, so the
        // rest of the canvas is untouched.
        int save = canvas.saveLayer(bounds, null);
        // The paint is reused across draws, so reset drops the last stroke, xfermode and colour;
        // the path filled next is an opaque mask.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        if (round > 0) {
            paint.setPathEffect(new CornerPathEffect(round));
        }
        canvas.drawPath(path, paint);
        if (margin > 0) {
            paint.setStyle(Paint.Style.STROKE);
            // A stroke is centred on the path, so a width of margin*2 clears exactly margin pixels
            // inside the edge.
            paint.setStrokeWidth(margin * 2);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, getImageMatrix(), paint);
        } else {
            paint.setColor(loadError ? ERROR_COLOR : EMPTY_COLOR);
            canvas.drawRect(bounds, paint);
        }
        Paint stroke = new Paint(borderPaint);
        stroke.setStyle(Paint.Style.STROKE);
        // Shares the corner rounding, so the border follows the same rounded outline.
        stroke.setPathEffect(paint.getPathEffect());
        stroke.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        if (border > 0 && (borderPaint.getShader() != null || Color.alpha(borderPaint.getColor()) != 0)) {
            // Example: margin 4 and border 6 give width 20, which reaches 10 px inside the edge.
            // SRC_ATOP draws only on kept pixels, and the first 4 px were cleared, so 6 px of
            // border show.
            stroke.setStrokeWidth((margin + border) * 2);
            canvas.drawPath(path, stroke);
        }
        if (selected) {
            stroke.setShader(null);
            stroke.setColor(SELECTED_COLOR);
            // The highlight covers half the border. With margin 4 and border 6, width 14 reaches 7
            // px in, which is 3 px past the margin.
            stroke.setStrokeWidth((margin + border / 2) * 2);
            canvas.drawPath(path, stroke);
        }
        canvas.restoreToCount(save);
    }
}
