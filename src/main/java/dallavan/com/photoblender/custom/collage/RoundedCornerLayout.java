package dallavan.com.photoblender.custom.collage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gallery's rounded-corner layout, under the name the colour swatches use.
 */
public class RoundedCornerLayout extends dallavan.com.lib_gallery.custom.RoundedCornerLayout {
    public RoundedCornerLayout(Context context) {
        super(context);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
