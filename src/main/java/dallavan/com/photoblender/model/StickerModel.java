/*
 * Immutable holder of a saved sticker. It keeps references to the given bitmap and matrix, so
 * changing those objects later changes the saved sticker too.
 */
package dallavan.com.photoblender.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker as the editors save it: its bitmap, its matrix in picture coordinates and its alpha.
 */
public class StickerModel {
    private final Bitmap bitmap;
    private final Matrix matrix;
    /**
     * On the same 0..255 scale as EditorUtils.lastOpacity, where 255 is fully opaque.
     */
    private final int alpha;

    public StickerModel(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }
}
