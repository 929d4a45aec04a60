/*
 * Keeps the unfiltered image, so filters can be swapped without losing it. setImage renders at
 * once but setFilter doesn't, so call requestRender after changing the filter.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * Shows its image with its filter applied; requestRender computes the filtered bitmap again.
 */
public class GPUImageView extends ImageView {
    private Bitmap image;
    private BaseFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        requestRender();
    }

    public void setFilter(BaseFilter filter) {
        this.filter = filter;
    }

    public BaseFilter getFilter() {
        return filter;
    }

    public void requestRender() {
        if (image != null) {
            // A null filter shows the image itself; with no image, the view keeps whatever it last
            // showed.
            setImageBitmap(filter == null ? image : filter.apply(image));
        }
    }
}
