/*
 * Builds a new ARGB_8888 bitmap pixel by pixel and leaves src untouched. Per pixel the tint shift
 * comes first; then each clamped channel is overlay-blended with WARM, mixed towards that blend by
 * t, multiplied by exposure, clamped and rounded, and alpha is copied. setTemperature only stores
 * the value, which the next apply uses.
 */
package adjust;

import android.graphics.Bitmap;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * White balance: a temperature in kelvin (5000 = none) mixes each pixel with its overlay by a
 * warm orange (above 5000) or away from it (below); tint (0 = none) shifts green to magenta and
 * exposure multiplies the result (1 = none).
 */
public class WarmthFilter extends BaseFilter {
    private static final float[] WARM = {0.93f, 0.54f, 0f};
    private float temperature;
    private final float exposure;
    private final float tint;

    public WarmthFilter(float temperature, float exposure, float tint) {
        this.temperature = temperature;
        this.exposure = exposure;
        this.tint = tint;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        // The slope is steeper below 5000: 2500 gives t = -1, which pushes the pixel away from its
        // overlay, and 10000 gives t = 0.3; intensity then scales t.
        float t = temperature < 5000 ? 0.0004f * (temperature - 5000) : 0.00006f * (temperature - 5000);
        t *= intensity;
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float[] c = new float[3];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            c[0] = (p >> 16 & 0xFF) / 255f;
            c[1] = (p >> 8 & 0xFF) / 255f;
            c[2] = (p & 0xFF) / 255f;
            // tint moves Q of YIQ: +0.0523 per 100 towards magenta
            float q = tint / 100f * 0.05226f;
            c[0] += 0.621f * q;
            c[1] -= 0.647f * q;
            c[2] += 1.703f * q;
            int out = p & 0xFF000000;
            for (int k = 0; k < 3; k++) {
                float v = Math.min(1f, Math.max(0f, c[k]));
                // Overlay blend: a channel of 0.25 against the WARM red of 0.93 gives 0.465, and a
                // channel of 0.75 gives 1 - 0.5 * 0.07 = 0.965.
                float warm = v < 0.5f ? 2f * v * WARM[k] : 1f - 2f * (1f - v) * (1f - WARM[k]);
                v = (v + t * (warm - v)) * exposure;
                // The shift 16 - 8k puts red in bits 16-23, green in bits 8-15 and blue in bits
                // 0-7.
                out |= Math.round(Math.min(1f, Math.max(0f, v)) * 255f) << (16 - 8 * k);
            }
            px[i] = out;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
