/*
 * Draws a bitmap sticker on a CollageView through the inherited matrix and, while selected, a
 * border and four corner icons. Nothing is drawn while stickerBitmap or matrix is null. setBitmap
 * resets the matrix, stores the bitmap, scales and positions it, then invalidates the view so draw
 * runs. draw maps the four corners through the same matrix on each call, so the border and icon
 * rectangles follow any later matrix change.
 */
package sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lib.collageview.CollageView;
import com.lib.collageview.stickers.BaseSticker;

/**
 * a sticker can be drawn on the {@link CollageView}
 */
public class BitmapSticker extends BaseSticker {

  public BitmapSticker(CollageView collageView,int mId) {
    super(collageView);
    id=mId;
    stickerType=0;

    initDefaults();
  }

  public BitmapSticker(CollageView collageView) {
    super(collageView);
    stickerType=0;
    initDefaults();
  }




  /**
   * draw the sticker image on the canvas, and its control handles when selected.
   */
  @Override
  public void draw(Canvas canvas) {
    if(stickerBitmap==null || matrix==null){
      return;
    }
    canvas.drawBitmap(stickerBitmap,matrix,bitmapPaint);

    if(!selected || topRightRect==null || bottomRightRect==null || bottomLeftRect==null || topLeftRect==null
        || topRightIcon==null || bottomRightIcon==null || bottomLeftIcon==null || topLeftIcon==null) {
      return;
    }

    // Android's Matrix keeps the affine part in indices 0 to 5, so x' = v[0]x + v[1]y + v[2] and
    // y' = v[3]x + v[4]y + v[5] for corners (0,0), (w,0), (0,h), (w,h); a scale of 2 with
    // translation (10,20) puts corner 4 of a 50x30 bitmap at (110,80).
    matrix.getValues(matrixValues);
    float x1 = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
    float y1 = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];

    float x2 = matrixValues[0] * stickerBitmap.getWidth() + matrixValues[1] * 0 + matrixValues[2];
    float y2 = matrixValues[3] * stickerBitmap.getWidth() + matrixValues[4] * 0 + matrixValues[5];

    float x3 = matrixValues[0] * 0 + matrixValues[1] * stickerBitmap.getHeight() + matrixValues[2];
    float y3 = matrixValues[3] * 0 + matrixValues[4] * stickerBitmap.getHeight() + matrixValues[5];

    float x4 = matrixValues[0] * stickerBitmap.getWidth() + matrixValues[1] * stickerBitmap.getHeight() + matrixValues[2];
    float y4 = matrixValues[3] * stickerBitmap.getWidth() + matrixValues[4] * stickerBitmap.getHeight() + matrixValues[5];

    // Each icon rect is centred on its corner; >>1 halves the int size, so a 41-pixel icon spans
    // corner-20 to corner+20.
    topRightRect.left = (int)(x2 - (topRightIconWidth >>1));
    topRightRect.right = (int)(x2 + (topRightIconWidth >>1));
    topRightRect.top = (int)(y2 - (topRightIconHeight >>1));
    topRightRect.bottom = (int)(y2 + (topRightIconHeight >>1));

    bottomRightRect.left = (int)(x4 - (bottomRightIconWidth>>1));
    bottomRightRect.right = (int)(x4 + (bottomRightIconWidth>>1));
    bottomRightRect.top = (int)(y4 - (bottomRightIconHeight>>1));
    bottomRightRect.bottom = (int)(y4 + (bottomRightIconHeight>>1));

    topLeftRect.left = (int)(x1 - (topLeftIconWidth>>1));
    topLeftRect.right = (int)(x1 + (topLeftIconWidth>>1));
    topLeftRect.top = (int)(y1 - (topLeftIconHeight>>1));
    topLeftRect.bottom = (int)(y1 + (topLeftIconHeight>>1));

    bottomLeftRect.left = (int)(x3 - (bottomLeftIconWidth>>1));
    bottomLeftRect.right = (int)(x3 + (bottomLeftIconWidth>>1));
    bottomLeftRect.top = (int)(y3 - (bottomLeftIconHeight>>1));
    bottomLeftRect.bottom = (int)(y3 + (bottomLeftIconHeight>>1));

    // The border joins corners 1, 2, 4, 3 and back to 1, skipping the diagonals, so it outlines
    // the quad even when rotated.
    canvas.drawLine(x1,y1,x2,y2,borderPaint);
    canvas.drawLine(x2,y2,x4,y4,borderPaint);
    canvas.drawLine(x3,y3,x4,y4,borderPaint);
    canvas.drawLine(x3,y3,x1,y1,borderPaint);


    canvas.drawBitmap(topRightIcon, null, topRightRect, null);
    canvas.drawBitmap(bottomRightIcon, null, bottomRightRect, null);
    canvas.drawBitmap(bottomLeftIcon, null, bottomLeftRect, null);
    canvas.drawBitmap(topLeftIcon, null, topLeftRect, null);

  }



  @Override
  public void reset() {
    super.reset();
  }

  private void initDefaults() {
    scaleRatio=1.2f;
  }

  @Override
  public void setBitmap(Bitmap bitmap) {
    if (matrix == null || bitmap == null || collageView == null) {
      return;
    }

    // Resetting first stops the scale and translation below from stacking on an earlier placement.
    matrix.reset();
    stickerBitmap = bitmap;
    refreshBitmapSize();
    refreshControls();


    int w = stickerBitmap.getWidth();
    int h = stickerBitmap.getHeight();


    // scale so that the sticker covers 1/25 of the CollageView's area
     float sx = (float) Math.sqrt((collageView.getWidth()
            * collageView.getHeight() / 25f)/ (w * h));

     // For a 1000x1000 view and a 100x100 bitmap, sx = sqrt(40000 / 10000) = 2, giving 200x200;
     // the translation below is then (225, 450), moving the centre from (50, 50) to (275, 500).
     matrix.postScale(sx, sx, w / 2f, h / 2f);


    // Scaling about the centre keeps that centre at (w/2, h/2). This moves it to (W/4 + w/4, H/2),
    // for the view width W and height H.
    matrix.postTranslate((collageView.getWidth() / 4f) - (w / 4f),(collageView.getHeight() / 2f) - (h / 2f));
    collageView.invalidate();
  }

}
