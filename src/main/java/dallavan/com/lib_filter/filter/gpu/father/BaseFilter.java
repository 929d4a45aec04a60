/*
 * Gives every CPU filter one path: apply allocates a same-size ARGB_8888 bitmap and passes it to
 * draw, which subclasses override to add layers after the base drawing. Intensity is read only at
 * draw time, so it may be set before or after the matrix.
 */
package dallavan.com.lib_filter.filter.gpu.father;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * A filter computed on the CPU. The base draws the image through its colour matrix (none leaves
 * it as it is); intensity 0..1 mixes the matrix with "no change".
 */
public class BaseFilter {
    protected float intensity = 1f;
    protected ColorMatrix matrix;

    public BaseFilter() {
    }

    public BaseFilter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Returns a new bitmap of src's size with the filter applied; src is left unchanged.
     */
    public Bitmap apply(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(out), src);
        return out;
    }

    protected void draw(Canvas canvas, Bitmap src) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (matrix != null) {
            // Cloned so that weakening by intensity never alters the stored matrix.
            float[] m = matrix.getArray().clone();
            for (int i = 0; i < m.length; i++) {
                // The 4x5 matrix has its diagonal at indices 0, 6, 12 and 18, and every other
                // entry, offsets included, is 0 in the identity. Scale 1.2 at intensity 0.5
                // becomes 1.1, an offset of 25.5 becomes 12.75, and intensity 0 gives the
                // identity.
                float identity = i % 6 == 0 ? 1f : 0f;
                m[i] = identity + intensity * (m[i] - identity);
            }
            paint.setColorFilter(new ColorMatrixColorFilter(m));
        }
        canvas.drawBitmap(src, 0, 0, paint);
    }

    /**
     * out = in * scale + offset * 255 on red, green and blue.
     */
    protected void setLinear(float scale, float offset) {
        // The offset is a fraction of full range, so offset 0.1 adds 25.5 to each channel while
        // alpha passes through.
        float o = offset * 255f;
        matrix = new ColorMatrix(new float[]{
                scale, 0, 0, 0, o,
                0, scale, 0, 0, o,
                0, 0, scale, 0, o,
                0, 0, 0, 1, 0});
    }
}
