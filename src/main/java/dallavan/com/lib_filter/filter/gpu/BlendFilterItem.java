/*
 * Adds only a blend type to a filter list entry; it is screen until setBlendType is called.
 */
package dallavan.com.lib_filter.filter.gpu;

/**
 * An overlay: its image blended onto the photo with its blend type.
 */
public class BlendFilterItem extends GpuFilterItem {
    private BlendType blendType = BlendType.BLEND_SCREEN;

    public BlendType getBlendType() {
        return blendType;
    }

    public void setBlendType(BlendType blendType) {
        this.blendType = blendType;
    }
}
