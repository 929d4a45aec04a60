/*
 * Maps fade f to scale 1 - f and offset f, so black becomes f and white stays 1; f = 0.2 sends 0.5
 * to 0.6.
 */
package adjust;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * Lifts the blacks towards grey by fade (0 = none) while white stays white. The type is the
 * fade style; the app uses 1, the only one.
 */
public class FadeFilter extends BaseFilter {
    public FadeFilter(float fade, int type) {
        setFade(fade);
    }

    public void setFade(float fade) {
        setLinear(1f - fade, fade);
    }
}
