/*
 * Immutable holder of a saved text. It keeps references to the given bitmap, matrix and paint, so
 * whatever colour, typeface and shader the paint holds when the text is drawn is what gets used.
 */
package dallavan.com.photoblender.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A text as the editors save it: its alpha mask, its matrix in picture coordinates and the paint
 * (colour, typeface, shader) it is drawn with.
 */
public class TextModel {
    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Paint paint;

    public TextModel(Bitmap bitmap, Matrix matrix, Paint paint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.paint = paint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
