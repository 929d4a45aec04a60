/*
 * Each constant wraps the platform BlendMode that FilterUtils sets on its paint, so mode is
 * package-visible. BLEND_ADD maps to PLUS.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.graphics.BlendMode;

/**
 * How an overlay image is blended onto the photo.
 */
public enum BlendType {
    BLEND_SCREEN(BlendMode.SCREEN),
    BLEND_MULTIPLY(BlendMode.MULTIPLY),
    BLEND_OVERLAY(BlendMode.OVERLAY),
    BLEND_SOFT_LIGHT(BlendMode.SOFT_LIGHT),
    BLEND_HARD_LIGHT(BlendMode.HARD_LIGHT),
    BLEND_LIGHTEN(BlendMode.LIGHTEN),
    BLEND_DARKEN(BlendMode.DARKEN),
    BLEND_ADD(BlendMode.PLUS),
    BLEND_DIFFERENCE(BlendMode.DIFFERENCE);

    final BlendMode mode;

    BlendType(BlendMode mode) {
        this.mode = mode;
    }
}
