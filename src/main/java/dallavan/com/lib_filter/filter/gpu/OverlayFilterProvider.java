/*
 * Builds a fixed list of six blend filter items when constructed and serves them by position. Type
 * 6 pairs the noise blend table with noise assets, and any other type value gets the texture table
 * and texture assets. Item i takes blend types[i] and asset number i + 1. For type 5, item 2 is
 * overlay/texture/3.png blended with multiply.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;

import java.util.ArrayList;

/**
 * The overlays: type 5 the textures (assets overlay/texture/N.png), type 6 the noise images
 * (overlay/noise/N.png), each with its blend type.
 */
public class OverlayFilterProvider implements FilterProvider {
    private static final BlendType[] TEXTURES = {BlendType.BLEND_SCREEN, BlendType.BLEND_OVERLAY,
            BlendType.BLEND_MULTIPLY, BlendType.BLEND_SOFT_LIGHT, BlendType.BLEND_LIGHTEN, BlendType.BLEND_HARD_LIGHT};
    private static final BlendType[] NOISES = {BlendType.BLEND_SCREEN, BlendType.BLEND_OVERLAY,
            BlendType.BLEND_ADD, BlendType.BLEND_DARKEN, BlendType.BLEND_DIFFERENCE, BlendType.BLEND_MULTIPLY};
    private final ArrayList<BlendFilterItem> items = new ArrayList<>();

    public OverlayFilterProvider(Context context, int type) {
        BlendType[] types = type == 6 ? NOISES : TEXTURES;
        for (int i = 0; i < types.length; i++) {
            BlendFilterItem item = new BlendFilterItem();
            item.setContext(context);
            item.setBlendType(types[i]);
            item.path = (type == 6 ? "overlay/noise/" : "overlay/texture/") + (i + 1) + ".png";
            items.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        // A position outside 0..5 throws from ArrayList.get.
        return items.get(position);
    }
}
