package dallavan.com.lib_filter.filter.gpu;

/**
 * A filter item whose filter works with its image (a texture); the image is its thumbnail too.
 */
public class GpuFilterItem extends FilterItem {
}
