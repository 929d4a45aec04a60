/*
 * Maps contrast c to scale c and offset 0.5 * (1 - c), which keeps 0.5 fixed; c = 2 sends 0.75 to
 * 1.0 and 0.25 to 0.
 */
package adjust;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * Scales the distance from mid grey (1 = none).
 */
public class ContrastFilter extends BaseFilter {
    public ContrastFilter(float contrast) {
        setContrast(contrast);
    }

    public void setContrast(float contrast) {
        setLinear(contrast, 0.5f * (1f - contrast));
    }
}
