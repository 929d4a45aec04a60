/*
 * Lets a list show filter items by position without knowing where they come from.
 */
package dallavan.com.lib_filter.filter.gpu;

/**
 * A list of filter items.
 */
public interface FilterProvider {
    int getCount();

    FilterItem getItem(int position);
}
