/*
 * Holds a bitmap that the inherited matrix places and draws it through a paint whose alpha follows
 * the opacity. The four corner icons are decoded once in the constructor. setBitmap records the
 * bitmap size, which is the content size used for hit-testing and centring, and rebuilds the
 * handle rects. getHandleAt sorts touches against those rects, and flip mirrors the sticker in
 * place.
 */
package com.lib.collageview.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.app.editor.photoeditor.R;
import com.lib.collageview.CollageView;

/**
 * A bitmap sticker with corner handles: top right deletes, bottom right rotates and scales,
 * bottom left flips.
 */
public class BaseSticker extends StickerView {
    /**
     * Codes returned by getHandleAt.
     */
    public static final int HANDLE_NONE = 0;
    public static final int HANDLE_DELETE = 1;
    public static final int HANDLE_SCALE = 2;
    public static final int HANDLE_FLIP = 3;
    protected int id;
    protected int stickerType;
    protected Bitmap stickerBitmap;
    protected Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float[] matrixValues = new float[9];
    protected float scaleRatio = 1f;
    protected Rect topLeftRect;
    protected Rect topRightRect;
    protected Rect bottomLeftRect;
    protected Rect bottomRightRect;
    protected Bitmap topLeftIcon;
    protected Bitmap topRightIcon;
    protected Bitmap bottomLeftIcon;
    protected Bitmap bottomRightIcon;
    protected int topLeftIconWidth;
    protected int topLeftIconHeight;
    protected int topRightIconWidth;
    protected int topRightIconHeight;
    protected int bottomLeftIconWidth;
    protected int bottomLeftIconHeight;
    protected int bottomRightIconWidth;
    protected int bottomRightIconHeight;
    protected int bitmapWidth;
    protected int bitmapHeight;

    public BaseSticker(CollageView collageView) {
        super(collageView);
        borderPaint.setColor(0xFF2196F3);
        // 2 dp in pixels, for example 6 px at density 3.
        borderPaint.setStrokeWidth(2 * collageView.getResources().getDisplayMetrics().density);
        topLeftIcon = BitmapFactory.decodeResource(collageView.getResources(), R.drawable.ic_sticker_edit);
        topRightIcon = BitmapFactory.decodeResource(collageView.getResources(), R.drawable.ic_sticker_delete);
        bottomLeftIcon = BitmapFactory.decodeResource(collageView.getResources(), R.drawable.ic_sticker_flip);
        bottomRightIcon = BitmapFactory.decodeResource(collageView.getResources(), R.drawable.ic_sticker_scale);
    }

    @Override
    public void draw(Canvas canvas) {
        // A null bitmap draws nothing; handles and border are not drawn here.
        if (stickerBitmap != null) {
            canvas.drawBitmap(stickerBitmap, matrix, bitmapPaint);
        }
    }

    /**
     * Drops every move, zoom, rotate and flip, which puts the bitmap unscaled at the view origin.
     */
    public void reset() {
        matrix.reset();
    }

    public void setBitmap(Bitmap bitmap) {
        stickerBitmap = bitmap;
        refreshBitmapSize();
        refreshControls();
    }

    public Bitmap getBitmap() {
        return stickerBitmap;
    }

    protected void refreshBitmapSize() {
        bitmapWidth = stickerBitmap == null ? 0 : stickerBitmap.getWidth();
        bitmapHeight = stickerBitmap == null ? 0 : stickerBitmap.getHeight();
    }

    protected void refreshControls() {
        // New empty rects contain no point, so no handle is hit after setBitmap until the rects
        // are placed again.
        topLeftRect = new Rect();
        topRightRect = new Rect();
        bottomLeftRect = new Rect();
        bottomRightRect = new Rect();
        topLeftIconWidth = topLeftIcon.getWidth();
        topLeftIconHeight = topLeftIcon.getHeight();
        topRightIconWidth = topRightIcon.getWidth();
        topRightIconHeight = topRightIcon.getHeight();
        bottomLeftIconWidth = bottomLeftIcon.getWidth();
        bottomLeftIconHeight = bottomLeftIcon.getHeight();
        bottomRightIconWidth = bottomRightIcon.getWidth();
        bottomRightIconHeight = bottomRightIcon.getHeight();
    }

    @Override
    public void setOpacity(int opacity) {
        // Bitmap alpha uses 0..255, the same range as the stored opacity; super then stores the
        // value and redraws.
        bitmapPaint.setAlpha(opacity);
        super.setOpacity(opacity);
    }

    /**
     * Which handle lies under a touch; the rects are placed by the last draw while selected.
     */
    public int getHandleAt(float x, float y) {
        // Null rects mean setBitmap has never run.
        if (!selected || topRightRect == null) {
            return HANDLE_NONE;
        }
        // The order is delete, then scale, then flip, so where rects overlap the earlier check
        // wins.
        if (topRightRect.contains((int) x, (int) y)) {
            return HANDLE_DELETE;
        }
        if (bottomRightRect.contains((int) x, (int) y)) {
            return HANDLE_SCALE;
        }
        if (bottomLeftRect.contains((int) x, (int) y)) {
            return HANDLE_FLIP;
        }
        return HANDLE_NONE;
    }

    public void flip() {
        // preScale works in bitmap coordinates, so the mirror axis is the bitmap's own vertical
        // centre line even after rotation, and the sticker stays where it is.
        matrix.preScale(-1, 1, bitmapWidth / 2f, bitmapHeight / 2f);
        collageView.invalidate();
    }

    @Override
    protected float getContentWidth() {
        return bitmapWidth;
    }

    @Override
    protected float getContentHeight() {
        return bitmapHeight;
    }
}
