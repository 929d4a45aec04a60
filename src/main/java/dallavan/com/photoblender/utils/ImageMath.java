package dallavan.com.photoblender.utils;

/**
 * Size limits for rendered results.
 */
public class ImageMath {
    private static final float MAX_DIMENSION = 2048f;

    /**
     * The largest side a saved result may have: 2048 px, or less when an ARGB square of that side
     * would take more than an eighth of the heap.
     */
    public static float getMaxDimension() {
        // A 256 MB heap gives sqrt(268435456 / 32), about 2896, so the 2048 cap wins; a 64 MB heap
        // gives about 1448, which is returned.
        float byMemory = (float) Math.sqrt(Runtime.getRuntime().maxMemory() / 8.0 / 4.0);
        return Math.min(MAX_DIMENSION, byMemory);
    }
}
