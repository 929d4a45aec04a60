/*
 * Holds one item's bitmap and the matrix that maps its pixels into the view's coordinates. Every
 * piece of geometry is recomputed each time by mapping the bitmap's corners through that matrix:
 * the frame, the handle positions, the centre that scale and rotate pivot on, and the hit test. So
 * any change to the matrix shows up everywhere without further bookkeeping. Subclasses supply the
 * type and the bitmap. CollageView drives the item through the package-private methods and sets
 * the selected and listener fields.
 */
package dallavan.com.photoblender.custom.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One item (sticker or text) over the photo of a CollageView. Its bitmap is drawn through its
 * matrix, which maps the bitmap into the view's coordinates. When selected it shows a frame and
 * its handles: delete at the top left, edit (text only) at the top right, scale and rotate at the
 * bottom right.
 */
public abstract class TextItem {
    public enum Type { TEXT, STICKER }

    public interface TextItemListener {
        void onItemTouched(TextItem item);

        void onItemSelected(TextItem item, boolean expand);

        void onItemReleased(TextItem item);

        void onItemDeleted(TextItem item);

        void onTextEditRequested(TextItem item);

        void onItemDeselected(TextItem item);
    }

    /**
     * Codes returned by handleAt and stored by CollageView for the rest of a gesture.
     */
    static final int HANDLE_NONE = 0;
    static final int HANDLE_DELETE = 1;
    static final int HANDLE_EDIT = 2;
    static final int HANDLE_TRANSFORM = 3;

    protected final CollageView collageView;
    protected final Matrix matrix = new Matrix();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Bitmap bitmap;
    TextItemListener listener;
    /**
     * Set and cleared by CollageView; handleAt answers only while it is true.
     */
    boolean selected;

    public TextItem(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract Type getType();

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(TextItemListener listener) {
        this.listener = listener;
    }

    /**
     * Places the bitmap centred in the view at the given scale.
     */
    void center(float scale) {
        // For example, a 1000 px wide view and a 400 px bitmap at scale 0.5 give a 200 px wide
        // item placed at x = (1000 - 200) / 2 = 400.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((collageView.getWidth() - bitmap.getWidth() * scale) / 2f,
                (collageView.getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    /**
     * Swaps in a bitmap of another size and keeps the item's centre where it was.
     */
    void replaceBitmap(Bitmap newBitmap) {
        if (bitmap != null) {
            // The shift is applied in bitmap space before the existing transform. Going from
            // 100x40 to 120x40 gives preTranslate(-10, 0), so the new centre (60,20) lands where
            // the old centre (50,20) did, even when the item is scaled or turned.
            matrix.preTranslate((bitmap.getWidth() - newBitmap.getWidth()) / 2f,
                    (bitmap.getHeight() - newBitmap.getHeight()) / 2f);
        }
        bitmap = newBitmap;
    }

    float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Top-left, top-right, bottom-right and bottom-left corners, then the centre at indices 8
        // and 9; an identity matrix on a 100x50 bitmap gives {0,0,100,0,100,50,0,50,50,25}.
        float[] pts = {0, 0, w, 0, w, h, 0, h, w / 2f, h / 2f};
        matrix.mapPoints(pts);
        return pts;
    }

    public void move(int direction, float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void scale(float factor) {
        float[] c = corners();
        // Pivoting on the mapped centre keeps the item's centre fixed on screen.
        matrix.postScale(factor, factor, c[8], c[9]);
    }

    public void rotate(float degrees) {
        float[] c = corners();
        matrix.postRotate(degrees, c[8], c[9]);
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to zero, is treated as covering no
        // point.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The point is mapped back into bitmap pixels, so a turned item is hit-tested on its real
        // outline rather than on a bounding box; the edges count as inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    int handleAt(float x, float y, float radius) {
        if (!selected) {
            return HANDLE_NONE;
        }
        float[] c = corners();
        // The checks run in this order, so where the circles overlap on a small item, delete wins
        // over edit and edit over transform.
        if (Math.hypot(x - c[0], y - c[1]) <= radius) {
            return HANDLE_DELETE;
        }
        if (getType() == Type.TEXT && Math.hypot(x - c[2], y - c[3]) <= radius) {
            return HANDLE_EDIT;
        }
        if (Math.hypot(x - c[4], y - c[5]) <= radius) {
            return HANDLE_TRANSFORM;
        }
        return HANDLE_NONE;
    }

    void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    void drawFrame(Canvas canvas, Paint framePaint, Paint[] handlePaints, float radius) {
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            // The index j wraps from 3 back to 0, which closes the outline.
            int j = (i + 1) % 4;
            canvas.drawLine(c[i * 2], c[i * 2 + 1], c[j * 2], c[j * 2 + 1], framePaint);
        }
        canvas.drawCircle(c[0], c[1], radius, handlePaints[0]);
        if (getType() == Type.TEXT) {
            canvas.drawCircle(c[2], c[3], radius, handlePaints[1]);
        }
        canvas.drawCircle(c[4], c[5], radius, handlePaints[2]);
    }
}
