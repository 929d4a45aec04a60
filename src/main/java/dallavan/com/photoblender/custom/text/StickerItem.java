package dallavan.com.photoblender.custom.text;

import android.graphics.Bitmap;

/**
 * A picture sticker. It starts centred, a fifth of the view's width wide, fully opaque.
 */
public class StickerItem extends TextItem {

    public StickerItem(CollageView collageView) {
        super(collageView);
    }

    @Override
    public Type getType() {
        return Type.STICKER;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        center(collageView.getWidth() / 5f / bitmap.getWidth());
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
}
