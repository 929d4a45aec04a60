/*
 * Chains filters on copies: the group's own base draw runs first, and each member's output feeds
 * the next.
 */
package dallavan.com.lib_filter.filter.gpu.father;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Applies its filters one after the other, in list order.
 */
public class FilterGroup extends BaseFilter {
    private final List<BaseFilter> filters;

    public FilterGroup(List<BaseFilter> filters) {
        this.filters = filters;
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    public void addFilter(BaseFilter filter) {
        filters.add(filter);
    }

    @Override
    public Bitmap apply(Bitmap src) {
        Bitmap out = super.apply(src);
        for (BaseFilter filter : filters) {
            Bitmap next = filter.apply(out);
            // Each intermediate is recycled once used. The first one is the base copy, so src
            // itself is never recycled.
            out.recycle();
            out = next;
        }
        return out;
    }
}
