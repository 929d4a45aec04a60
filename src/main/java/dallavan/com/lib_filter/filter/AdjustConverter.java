/*
 * Each method is a linear map of one slider value, except warmth, whose slope is gentler below the
 * midpoint.
 */
package dallavan.com.lib_filter.filter;

/**
 * Maps the adjust sliders (0..100) to filter values. The sliders start at 50 (brightness,
 * contrast, hue, tone, warmth) or 0 (fade, vignette), which map to "no change".
 */
public class AdjustConverter {

    public static float toBrightness(int value) {
        return (value - 50) / 100f;
    }

    public static float toContrast(int value) {
        // 0 gives 0.5, 50 gives 1 and 100 gives 1.5.
        return 0.5f + value / 100f;
    }

    public static float toHue(int value) {
        // 0 gives -180 degrees and 100 gives 180.
        return (value - 50) * 3.6f;
    }

    public static float toTone(int value) {
        return (value - 50) / 50f;
    }

    /**
     * 4000 K at 0, 5000 K at 50, 10000 K at 100.
     */
    public static float toWarmth(int value) {
        return value < 50 ? 5000 - (50 - value) * 20 : 5000 + (value - 50) * 100;
    }

    public static float toFade(int value) {
        // 100 gives 0.4.
        return value / 250f;
    }

    public static float toVignette(int value) {
        // 100 gives 0.25.
        return 1f - value * 0.0075f;
    }
}
