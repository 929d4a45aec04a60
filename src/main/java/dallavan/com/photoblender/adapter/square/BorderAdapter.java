package dallavan.com.photoblender.adapter.square;

/**
 * Border colour choice of the square editor; only its listener is used.
 */
public class BorderAdapter {

    public interface BorderListener {
        void onBackgroundColorSelected(int color);
    }
}
