/*
 * Builds a brightness change as a linear colour mapping, with scale 1 and the brightness as the
 * offset.
 */
package adjust;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * Adds brightness (-1..1, 0 = none) to red, green and blue.
 */
public class BrightnessFilter extends BaseFilter {
    public BrightnessFilter(float brightness) {
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        setLinear(1f, brightness);
    }
}
