/*
 * Holds the geometry of one mirror layout as public fields, plus a private crop kept in both float
 * and integer form. The float crop is the one that gets edited, and the integer crop is derived
 * from it. After any in-place change, updateSourceRect must be called, or getSourceRect keeps
 * returning the old crop.
 */
package v1;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One mirror layout: the crop of the photo it shows, the two or four rects it is drawn into, the
 * matrices applied to the later copies, the drag axis (touchMode) and the bounds of the whole.
 */
public class MirrorMode {
    public int pieceCount;
    public int touchMode;
    public RectF firstRect;
    public RectF secondRect;
    public RectF thirdRect;
    public RectF fourthRect;
    public Matrix secondMatrix;
    public Matrix thirdMatrix;
    public Matrix fourthMatrix;
    public RectF bounds;
    private final RectF sourceRectF;
    /**
     * This is the same instance for the object's lifetime; rounding writes into it, so anyone
     * holding it sees each update.
     */
    private final Rect sourceRect = new Rect();

    public MirrorMode(int pieceCount, RectF source, RectF first, RectF second, Matrix secondMatrix, int touchMode, RectF bounds) {
        this.pieceCount = pieceCount;
        // Several layouts are built from one source rect; each keeps a copy so it is dragged alone
        this.sourceRectF = new RectF(source);
        this.firstRect = first;
        this.secondRect = second;
        this.secondMatrix = secondMatrix;
        this.touchMode = touchMode;
        this.bounds = bounds;
        updateSourceRect();
    }

    public MirrorMode(int pieceCount, RectF source, RectF first, RectF second, RectF third, RectF fourth,
                      Matrix secondMatrix, Matrix thirdMatrix, Matrix fourthMatrix, int touchMode, RectF bounds) {
        // Delegates first, so the crop is rounded before the third and fourth pieces are stored;
        // the two-piece form leaves those pieces null.
        this(pieceCount, source, first, second, secondMatrix, touchMode, bounds);
        this.thirdRect = third;
        this.fourthRect = fourth;
        this.thirdMatrix = thirdMatrix;
        this.fourthMatrix = fourthMatrix;
    }

    public Rect getSourceRect() {
        return sourceRect;
    }

    /**
     * The crop itself, not a copy: callers move it in place and then call updateSourceRect.
     */
    public RectF getSourceRectF() {
        return sourceRectF;
    }

    public void setSourceRectF(RectF rect) {
        sourceRectF.set(rect);
        updateSourceRect();
    }

    public void updateSourceRect() {
        // Rounds each edge to the nearest integer: left 0.4, top 10.6, right 99.5 become 0, 11 and
        // 100.
        sourceRectF.round(sourceRect);
    }
}
