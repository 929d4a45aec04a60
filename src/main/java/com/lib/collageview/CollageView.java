/*
 * Holds two lists, photo slots and stickers, each with its own selected index, and keeps at most
 * one item selected across both. loadPhotos or setChangedLayout build slots from layout paths, and
 * layoutSlots scales them from layout units to view pixels, again on each size change. Touches
 * pass through onDown, onMove and onUp, which share mode, the last point and per-gesture flags to
 * choose between sticker handles, sticker drag, photo pan, pinch and swap. drawCollage paints
 * background, slots, magazine, frame and stickers in that order, both on screen and, scaled, for
 * saveImage.
 */
package com.lib.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lib.collageview.customviews.views.PhotoView;
import com.lib.collageview.helpers.svg.SVGItem;
import com.lib.collageview.stickers.BaseSticker;
import com.lib.collageview.stickers.StickerView;
import com.lib.collageview.stickers.StickerViewList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.helper.LayoutConstants;
import callbacks.CollageViewListener;
import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.utils.FileUtils;
import photoview.PhotoViewList;
import textsticker.TextSticker;

/**
 * The collage: photo slots from a layout SVG stretched to the view's ratio, each photo clipped to
 * its slot, the margin and corner radius of the slots, a background (colour, tiled pattern or a
 * photo), a frame, a magazine overlay and stickers on top. Renders and saves the picture.
 */
public class CollageView extends View {
    /** Margin and corner radius at full progress, and border and frame widths, as parts of the shorter side. */
    private static final float MAX_MARGIN = 0.025f;
    private static final float MAX_ROUND = 0.12f;
    private static final float BORDER = 0.012f;
    private static final float FRAME = 0.03f;
    /**
     * A second tap on the already selected text sticker within this many milliseconds opens text
     * input.
     */
    private static final long DOUBLE_TAP_MS = 300;
    /**
     * Set in onDown, read by onMove and onUp, and reset on down and up.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_STICKER_DRAG = 1;
    private static final int MODE_STICKER_SCALE = 2;
    private static final int MODE_PHOTO = 3;
    /**
     * Selected indices in both lists are -1 when nothing is selected.
     */
    private final PhotoViewList photoViewList = new PhotoViewList();
    private final StickerViewList stickerViewList = new StickerViewList();
    /**
     * Shared by every draw; drawCollage resets it at the start and restores style and shader after
     * the frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private CollageViewListener listener;
    private SVGItem svgItem;
    private int typeCollage = LayoutConstants.COLLAGE_PHOTO;
    /**
     * Only used as a lower bound for the decode size in updatePhotos.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Width over height, enforced by onMeasure.
     */
    private float ratio = 1f;
    /**
     * Fractions of the shorter view side, turned into pixels at draw time; margin starts at its
     * maximum and round at none.
     */
    private float margin = MAX_MARGIN;
    private float round = 0;
    private int backgroundColor = Color.WHITE;
    private Bitmap backgroundPattern;
    private Bitmap bgGalleryBmp;
    private Bitmap originBgGalleryBmp;
    private Bitmap magazine;
    private Bitmap framePattern;
    /**
     * 0 means no plain frame.
     */
    private int frameColor = 0;
    private int mode = MODE_NONE;
    /**
     * The previous touch point; onMove takes its deltas from here.
     */
    private float lastX;
    private float lastY;
    /**
     * Distance between the first two pointers at the last pinch step.
     */
    private float pinchDistance;
    /**
     * True once the finger moved during this gesture; onUp uses it to tell a tap from a drag.
     */
    private boolean moved;
    /** How far the touched photo was panned in this drag; a swap takes it back. */
    private float panX;
    private float panY;
    /**
     * Event time of the last tap on a sticker, for the double-tap check.
     */
    private long lastStickerTap;

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * 17 photo collage, 18 magazine, 19 one free slot over a photo background.
     */
    public void setTypeCollage(int type) {
        typeCollage = type;
    }

    public void setCollageListener(CollageViewListener listener) {
        this.listener = listener;
    }

    public void setLayoutStyle(SVGItem item) {
        svgItem = item;
    }

    /**
     * Builds one slot per layout shape (one slot for type 19 without a layout), empty.
     */
    public void loadPhotos() {
        // The selection is cleared because its index would point into the old slots.
        photoViewList.clear();
        photoViewList.setSelectedIndex(-1);
        photoViewList.addAll(buildSlots());
        // Before the first layout the view size is 0, so the slots scale to nothing; onSizeChanged
        // lays them out again once the size is known.
        layoutSlots();
        invalidate();
    }

    private List<PhotoView> buildSlots() {
        List<PhotoView> slots = new ArrayList<>();
        // Without a layout, one unit square becomes a slot that layoutSlots stretches over the
        // whole view.
        if (svgItem == null) {
            Path path = new Path();
            path.addRect(0, 0, 1, 1, Path.Direction.CW);
            slots.add(new PhotoView(path));
        } else {
            for (Path path : svgItem.getPaths()) {
                slots.add(new PhotoView(path));
            }
        }
        return slots;
    }

    /**
     * Maps layout units to view pixels with separate x and y scales, so the layout is stretched: a
     * 300 x 300 layout in a 900 x 600 view scales by 3 and 2.
     */
    private void layoutSlots() {
        Matrix toView = new Matrix();
        if (svgItem == null) {
            toView.setScale(getWidth(), getHeight());
        } else {
            toView.setScale(getWidth() / svgItem.getWidth(), getHeight() / svgItem.getHeight());
        }
        for (PhotoView pv : photoViewList) {
            pv.layout(toView);
        }
    }

    /**
     * A new layout; photos stay in the slots of the same index.
     */
    public void setChangedLayout(SVGItem item) {
        svgItem = item;
        List<PhotoView> slots = buildSlots();
        // Content moves by index only for the first min(old, new) slots; old slots past the new
        // count are dropped with the old list.
        for (int i = 0; i < slots.size() && i < photoViewList.size(); i++) {
            slots.get(i).swapContent(photoViewList.get(i));
        }
        photoViewList.clear();
        photoViewList.setSelectedIndex(-1);
        photoViewList.addAll(slots);
        layoutSlots();
        invalidate();
    }

    /**
     * The ratio is set first, but requestLayout is asynchronous, so the slots are laid out at the
     * current size now and again in onSizeChanged once the new size arrives.
     */
    public void changeRatioLayout(SVGItem item, float ratio) {
        setCollageViewRatio(ratio);
        setChangedLayout(item);
    }

    /**
     * Stretches the current layout to the ratio.
     */
    public void setChangedRatioLayout(float ratio) {
        // Only the ratio changes; the existing slots are re-laid out by onSizeChanged when the
        // measured size changes.
        setCollageViewRatio(ratio);
    }

    public void setCollageViewRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Fits the largest box of the ratio into the given space: 1080 x 1500 with ratio 1 gives
        // 1080 x 1080, while ratio 2/3 keeps the height and gives 1000 x 1500. An unspecified
        // height always takes it from the width, and a width of 0 takes the width from the height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || (w > 0 && w / (float) h <= ratio)) {
            h = Math.round(w / ratio);
        } else {
            w = Math.round(h * ratio);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutSlots();
    }

    public void setPhotoMargin(int progress, int min, int max) {
        // Maps progress from min..max to 0..MAX_MARGIN: 50 of 0..100 gives 0.0125, which is 12.5
        // px on a 1000 px shorter side; equal bounds give 0 instead of dividing by zero.
        margin = max == min ? 0 : MAX_MARGIN * (progress - min) / (max - min);
        invalidate();
    }

    public void setPhotoRound(int progress, int min, int max) {
        // Same mapping up to MAX_ROUND: 100 of 0..100 gives a radius of 120 px on a 1000 px
        // shorter side.
        round = max == min ? 0 : MAX_ROUND * (progress - min) / (max - min);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPattern = null;
        bgGalleryBmp = null;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundPattern(Bitmap pattern) {
        // backgroundColor is kept, so it shows again if the pattern is later removed.
        backgroundPattern = pattern;
        bgGalleryBmp = null;
        invalidate();
    }

    public void setBgGallery(Bitmap bitmap) {
        // A gallery photo wins over pattern and colour in drawCollage, and the colour is painted
        // underneath it.
        bgGalleryBmp = bitmap;
        invalidate();
    }

    public Bitmap getBgGalleryBmp() {
        return bgGalleryBmp;
    }

    public void setOriginBgGalleryBmp(Bitmap bitmap) {
        originBgGalleryBmp = bitmap;
    }

    public Bitmap getOriginBgGalleryBmp() {
        return originBgGalleryBmp;
    }

    /**
     * 0 = no frame.
     */
    public void setFrameColor(int color) {
        frameColor = color;
        // A plain colour clears the pattern; a pattern leaves frameColor set, but wins while it is
        // present.
        framePattern = null;
        invalidate();
    }

    public void setFramePattern(Bitmap pattern) {
        framePattern = pattern;
        invalidate();
    }

    /**
     * The plain frame colour, or LayoutConstants.NO_COLOR when there is none.
     */
    public int getFrameBorderColor() {
        // With a pattern set this gives NO_COLOR even when frameColor is non-zero.
        return framePattern == null && frameColor != 0 ? frameColor : LayoutConstants.NO_COLOR;
    }

    public void setMagazine(Bitmap bitmap) {
        magazine = bitmap;
        invalidate();
    }

    public PhotoViewList getPhotoViewList() {
        return photoViewList;
    }

    public StickerViewList getStickerViewList() {
        return stickerViewList;
    }

    /**
     * Decodes each path into the slot of the same index; a null path empties the slot.
     */
    public void updatePhotos(ArrayList<Integer> indexes, ArrayList<String> paths) {
        // Decoding targets the larger of the view and screen sides, falling back to 1280 when both
        // are still 0.
        int maxSide = Math.max(Math.max(getWidth(), getHeight()), Math.max(screenWidth, screenHeight));
        // indexes and paths are parallel lists; paths must be at least as long as indexes.
        for (int i = 0; i < indexes.size(); i++) {
            int idx = indexes.get(i);
            // Indexes outside the current slots are skipped.
            if (idx < 0 || idx >= photoViewList.size()) {
                continue;
            }
            PhotoView pv = photoViewList.get(idx);
            pv.setEdited(false);
            String path = paths.get(i);
            if (path == null) {
                pv.setBitmap(null);
                continue;
            }
            try {
                Bitmap bitmap = decodeSampled(path, maxSide > 0 ? maxSide : 1280);
                if (bitmap == null) {
                    // An unreadable or undecodable file leaves the slot showing a load error
                    // instead of a photo.
                    pv.showLoadError();
                } else {
                    pv.setBitmap(bitmap);
                }
            } catch (OutOfMemoryError e) {
                // On out of memory setBitmap is not called for this slot, and the listener gets
                // its index.
                if (listener != null) {
                    listener.onOutOfMemory(idx);
                }
            }
        }
        invalidate();
    }

    /**
     * Reads only the bounds first, then doubles inSampleSize while half the sampled side still
     * reaches maxSide: 4000 px with maxSide 1280 stops at 2 (4000 / 4 = 1000 < 1280), so a 2000 px
     * bitmap is decoded.
     */
    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        // A missing or unreadable file gives null, like an undecodable one.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Null when nothing is selected or the index is outside the list.
     */
    private PhotoView getSelectedPhoto() {
        int idx = photoViewList.getSelectedIndex();
        return idx >= 0 && idx < photoViewList.size() ? photoViewList.get(idx) : null;
    }

    /**
     * Rotate, then scale, then translate the selected photo; does nothing when no slot is selected
     * or the slot is empty.
     */
    private void rotateScaleMove(float degrees, float sx, float sy, float dx, float dy) {
        PhotoView pv = getSelectedPhoto();
        if (pv != null && pv.getBitmap() != null) {
            pv.rotate(degrees);
            pv.scale(sx, sy);
            pv.translate(dx, dy);
            invalidate();
        }
    }

    /**
     * One nudge is a fiftieth of the shorter side: 20 px on a 1000 px view.
     */
    private float step() {
        return Math.min(getWidth(), getHeight()) / 50f;
    }

    public void rotatePhoto90() {
        rotateScaleMove(90, 1, 1, 0, 0);
    }

    public void rotatePhotoLeft() {
        rotateScaleMove(-90, 1, 1, 0, 0);
    }

    public void flipPhoto() {
        // A y scale of -1 turns the photo upside down; mirrorPhoto uses an x scale of -1 instead.
        rotateScaleMove(0, 1, -1, 0, 0);
    }

    public void mirrorPhoto() {
        rotateScaleMove(0, -1, 1, 0, 0);
    }

    public void zoomPhoto() {
        rotateScaleMove(0, LayoutConstants.SCALE_UP, LayoutConstants.SCALE_UP, 0, 0);
    }

    public void moveUpPhoto() {
        rotateScaleMove(0, 1, 1, 0, -step());
    }

    public void moveDownPhoto() {
        rotateScaleMove(0, 1, 1, 0, step());
    }

    public void moveLeftPhoto() {
        rotateScaleMove(0, 1, 1, -step(), 0);
    }

    public void moveRightPhoto() {
        rotateScaleMove(0, 1, 1, step(), 0);
    }

    public void addSticker(StickerView sticker) {
        deselectAll();
        // Added last, so it draws on top and is the first hit in onDown; it becomes the only
        // selection.
        stickerViewList.add(sticker);
        stickerViewList.setSelectedIndex(stickerViewList.size() - 1);
        sticker.setSelected(true);
        invalidate();
    }

    public StickerView getCurrentSticker() {
        int idx = stickerViewList.getSelectedIndex();
        return idx >= 0 && idx < stickerViewList.size() ? stickerViewList.get(idx) : null;
    }

    public void deselectAll() {
        photoViewList.setSelectedIndex(-1);
        stickerViewList.setSelectedIndex(-1);
        for (StickerView sticker : stickerViewList) {
            sticker.setSelected(false);
        }
    }

    private void selectSticker(int idx) {
        deselectAll();
        stickerViewList.setSelectedIndex(idx);
        stickerViewList.get(idx).setSelected(true);
    }

    /**
     * Returns the first slot in list order that holds the point, so overlapping slots favour the
     * lower index.
     */
    private int photoAt(float x, float y) {
        for (int i = 0; i < photoViewList.size(); i++) {
            if (photoViewList.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            // Per-gesture state is reset before onDown, which may then set mode.
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                moved = false;
                panX = 0;
                panY = 0;
                mode = MODE_NONE;
                onDown(x, y, event.getEventTime());
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; later fingers don't reset the distance.
                if (event.getPointerCount() == 2) {
                    pinchDistance = distance(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // onMove needs the previous point for its deltas, so lastX and lastY are updated
                // only after it.
                onMove(event, x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                onUp(x, y);
                mode = MODE_NONE;
                invalidate();
                return true;
            default:
                // Other actions are consumed without changing mode.
                return true;
        }
    }

    private void onDown(float x, float y, long time) {
        // Priority: handles of the selected sticker first, then stickers from the topmost down,
        // then photo slots.
        StickerView current = getCurrentSticker();
        if (current instanceof BaseSticker) {
            switch (((BaseSticker) current).getHandleAt(x, y)) {
                case BaseSticker.HANDLE_DELETE:
                    stickerViewList.remove(current);
                    deselectAll();
                    if (listener != null) {
                        listener.onCloseSubMenu();
                    }
                    return;
                case BaseSticker.HANDLE_FLIP:
                    ((BaseSticker) current).flip();
                    return;
                case BaseSticker.HANDLE_SCALE:
                    mode = MODE_STICKER_SCALE;
                    return;
                default:
                    break;
            }
        }
        for (int i = stickerViewList.size() - 1; i >= 0; i--) {
            StickerView sticker = stickerViewList.get(i);
            if (!sticker.contains(x, y)) {
                continue;
            }
            mode = MODE_STICKER_DRAG;
            // again marks a tap on the sticker that was already selected.
            boolean again = sticker == current;
            selectSticker(i);
            if (listener != null) {
                // Taps on a text sticker at 1000 ms and then 1250 ms differ by less than 300 ms
                // and open text input; a slower second tap only switches the text tab.
                if (again && sticker instanceof TextSticker && time - lastStickerTap < DOUBLE_TAP_MS) {
                    listener.onInputTextSticker(i);
                } else if (again && sticker instanceof TextSticker) {
                    listener.onTextTabChanged(i);
                } else {
                    listener.onFocusedView(sticker instanceof TextSticker ? CollageViewListener.FOCUS_TEXT : CollageViewListener.FOCUS_STICKER);
                }
            }
            lastStickerTap = time;
            return;
        }
        int idx = photoAt(x, y);
        // A hit slot only becomes selected here; its focus callbacks come from onUp once it is
        // clear the gesture was a tap.
        deselectAll();
        if (idx >= 0) {
            photoViewList.setSelectedIndex(idx);
            mode = MODE_PHOTO;
        } else if (listener != null) {
            listener.onFocusedView(CollageViewListener.FOCUS_NONE);
        }
    }

    private void onMove(MotionEvent event, float x, float y) {
        float dx = x - lastX;
        float dy = y - lastY;
        // Any non-zero movement marks the gesture as a drag.
        if (Math.abs(x - lastX) + Math.abs(y - lastY) > 0) {
            moved = true;
        }
        StickerView sticker = getCurrentSticker();
        if (mode == MODE_STICKER_DRAG && sticker != null) {
            sticker.postTranslate(dx, dy);
        } else if (mode == MODE_STICKER_SCALE && sticker != null) {
            // Scale is the ratio of the touch's distances from the sticker centre, and rotation is
            // the change in its angle: with the centre at (0, 0), moving from (100, 0) to (0, 200)
            // scales by 2 and turns 90 degrees.
            float[] c = sticker.getCenter();
            float before = (float) Math.hypot(lastX - c[0], lastY - c[1]);
            float after = (float) Math.hypot(x - c[0], y - c[1]);
            float degrees = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]));
            sticker.postScaleRotate(before > 0 ? after / before : 1, degrees);
        } else if (mode == MODE_PHOTO) {
            PhotoView pv = getSelectedPhoto();
            if (pv == null || pv.getBitmap() == null) {
                return;
            }
            // A pinch scales by the ratio of the new finger distance to the last one (200 to 220
            // px gives 1.1) and then stores the new distance, so each step is relative.
            if (event.getPointerCount() == 2 && pinchDistance > 0) {
                float d = distance(event);
                pv.scale(d / pinchDistance, d / pinchDistance);
                pinchDistance = d;
            } else if (pv.contains(x, y)) {
                pv.translate(dx, dy);
                panX += dx;
                panY += dy;
            }
        }
    }

    private void onUp(float x, float y) {
        if (mode != MODE_PHOTO) {
            return;
        }
        int idx = photoViewList.getSelectedIndex();
        PhotoView pv = getSelectedPhoto();
        if (pv == null) {
            return;
        }
        int target = photoAt(x, y);
        // A drag that ends over another slot first undoes this gesture's pan, then swaps content,
        // and the selection follows the photo; an empty source slot swaps nothing.
        if (moved && target >= 0 && target != idx) {
            if (pv.getBitmap() != null) {
                pv.translate(-panX, -panY);
                pv.swapContent(photoViewList.get(target));
                photoViewList.setSelectedIndex(target);
                if (listener != null) {
                    listener.onSwapPhotos(idx, target);
                }
            }
        } else if (listener != null && !moved) {
            if (pv.getBitmap() == null) {
                listener.onFocusedView(CollageViewListener.FOCUS_EMPTY_PHOTO);
            } else {
                listener.onFocusedView(CollageViewListener.FOCUS_PHOTO);
                listener.onOpenPhotoEditor(idx);
                listener.onPhotoClicked();
            }
        }
    }

    /**
     * Needs at least two pointers; only the first two are used.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas, false);
    }

    /**
     * Later layers cover earlier ones; forSave hides the photo and sticker selection marks.
     */
    private void drawCollage(Canvas canvas, boolean forSave) {
        int w = getWidth();
        int h = getHeight();
        float side = Math.min(w, h);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        if (bgGalleryBmp != null && !bgGalleryBmp.isRecycled()) {
            // Centre-crop: a 2000 x 1000 photo in a 1000 x 1000 view gets scale max(0.5, 1) = 1
            // and is shifted 500 px left, so it covers the view and its sides are cut off.
            float s = Math.max(w / (float) bgGalleryBmp.getWidth(), h / (float) bgGalleryBmp.getHeight());
            Matrix m = new Matrix();
            m.setScale(s, s);
            m.postTranslate((w - bgGalleryBmp.getWidth() * s) / 2f, (h - bgGalleryBmp.getHeight() * s) / 2f);
            canvas.drawColor(backgroundColor);
            canvas.drawBitmap(bgGalleryBmp, m, paint);
        } else if (backgroundPattern != null) {
            // The pattern tiles from the view's origin.
            paint.setShader(new BitmapShader(backgroundPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, w, h, paint);
            paint.setShader(null);
        } else {
            canvas.drawColor(backgroundColor);
        }
        int selected = forSave ? -1 : photoViewList.getSelectedIndex();
        for (int i = 0; i < photoViewList.size(); i++) {
            photoViewList.get(i).draw(canvas, margin * side, round * side, BORDER * side, i == selected);
        }
        if (magazine != null && !magazine.isRecycled()) {
            canvas.drawBitmap(magazine, null, new RectF(0, 0, w, h), paint);
        }
        if (framePattern != null || frameColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(FRAME * side);
            // With a pattern the shader gives the colour, and the opaque black keeps the paint at
            // full alpha.
            paint.setColor(framePattern != null ? Color.BLACK : frameColor);
            if (framePattern != null) {
                paint.setShader(new BitmapShader(framePattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            // The stroke is centred on the rectangle, so insetting by half its width keeps the
            // whole frame inside the view.
            float inset = FRAME * side / 2f;
            canvas.drawRect(inset, inset, w - inset, h - inset, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
        }
        int selectedSticker = stickerViewList.getSelectedIndex();
        for (int i = 0; i < stickerViewList.size(); i++) {
            StickerView sticker = stickerViewList.get(i);
            // Selection is turned off only while drawing for save, then set back so each sticker's
            // flag matches the list's selected index.
            sticker.setSelected(!forSave && i == selectedSticker);
            sticker.draw(canvas);
            sticker.setSelected(i == selectedSticker);
        }
    }

    /**
     * Renders the collage at the largest size of its ratio within width x height and writes it as
     * a PNG to Pictures/&lt;app folder&gt; off the UI thread; the listener gets its media store Uri.
     */
    public void saveImage(int width, int height) {
        // Before layout there is nothing to scale from, so the save fails at once.
        if (getWidth() <= 0 || getHeight() <= 0) {
            if (listener != null) {
                listener.onSaveFailed();
            }
            return;
        }
        // Fits the view ratio into width x height: a 1000 x 1500 view saved at 2000 x 2000 first
        // gives 2000 x 3000, which is too tall, so 1333 x 2000 is used.
        float r = getWidth() / (float) getHeight();
        int outW = width;
        int outH = Math.round(width / r);
        if (outH > height) {
            outH = height;
            outW = Math.round(height * r);
        }
        final Bitmap bitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // drawCollage works in view coordinates, and this scale stretches them to fill the output
        // bitmap.
        canvas.scale(outW / (float) getWidth(), outH / (float) getHeight());
        // Drawing happens on the calling thread, where the view state is read; only compressing
        // and writing run on the new thread.
        drawCollage(canvas, true);
        new Thread(() -> {
            File dir = new File(MainActivity.saveFolderPath);
            File file = new File(dir, "Collage_" + System.currentTimeMillis() + ".png");
            boolean ok = false;
            try {
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            final boolean saved = ok;
            // Results go back to the main thread, where listener is checked again because release
            // may have cleared it.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) {
                    return;
                }
                if (saved) {
                    listener.onSaveSuccess(FileUtils.insertImageToMediaStore(getContext(), file.getAbsolutePath(), "image_lidow").toString());
                } else {
                    listener.onSaveFailed();
                }
            });
        }).start();
    }

    public void release() {
        // Clears the slots and stickers and drops bitmap references without recycling them; with
        // the listener gone, a pending save reports nothing.
        photoViewList.clear();
        stickerViewList.clear();
        bgGalleryBmp = null;
        originBgGalleryBmp = null;
        backgroundPattern = null;
        magazine = null;
        framePattern = null;
        listener = null;
    }
}
