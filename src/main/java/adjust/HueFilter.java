package adjust;

import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * Turns the hue by the given degrees (0 = none; red towards yellow and green for positive
 * values), as a rotation of the colour plane of YIQ.
 */
public class HueFilter extends BaseFilter {
    /**
     * Rows act on column vectors (r, g, b); TO_RGB is only an approximate inverse, so at 0 degrees
     * the product is close to the identity, not exactly it.
     */
    private static final float[][] TO_YIQ = {
            {0.299f, 0.587f, 0.114f}, {0.596f, -0.274f, -0.322f}, {0.211f, -0.523f, 0.312f}};
    private static final float[][] TO_RGB = {
            {1f, 0.956f, 0.621f}, {1f, -0.272f, -0.647f}, {1f, -1.106f, 1.703f}};

    public HueFilter(float hue) {
        setHue(hue);
    }

    public void setHue(float hue) {
        float cos = (float) Math.cos(Math.toRadians(hue));
        float sin = (float) Math.sin(Math.toRadians(hue));
        float[][] rotate = {{1, 0, 0}, {0, cos, sin}, {0, -sin, cos}};
        // multiply(a, b) is a times b, so TO_YIQ acts first, then the rotation, then TO_RGB.
        float[][] m = multiply(TO_RGB, multiply(rotate, TO_YIQ));
        matrix = new ColorMatrix(new float[]{
                m[0][0], m[0][1], m[0][2], 0, 0,
                m[1][0], m[1][1], m[1][2], 0, 0,
                m[2][0], m[2][1], m[2][2], 0, 0,
                0, 0, 0, 1, 0});
    }

    private static float[][] multiply(float[][] a, float[][] b) {
        float[][] c = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    c[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return c;
    }
}
