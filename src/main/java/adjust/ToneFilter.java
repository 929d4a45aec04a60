/*
 * Sets a pure scale of 2 to the power tone with zero offset: tone 1 doubles every channel, and
 * tone -1 halves it.
 */
package adjust;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * Exposure in stops: colours are multiplied by 2^tone (0 = none).
 */
public class ToneFilter extends BaseFilter {
    public ToneFilter(float tone) {
        setTone(tone);
    }

    public void setTone(float tone) {
        setLinear((float) Math.pow(2, tone), 0f);
    }
}
