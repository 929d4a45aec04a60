/*
 * Keeps photos and stickers as items, each a bitmap with its own matrix mapping bitmap pixels to
 * view coordinates; drawing, hit tests and handles all go through that matrix. setBitmapList
 * followed by refresh rebuilds the photo items, and layoutCanvas places them by composeIndex, also
 * on every size change. onDraw stacks the layers in a fixed order: cropped background, layout
 * image, bordered photos, overlay, stickers, then the selection frame. A touch selects the topmost
 * item under the finger and drags it; the lower-right handle scales and turns it about its centre,
 * and the upper-left handle deletes it. bitmapFilter tracks the tapped photo so that setFilter can
 * swap in its filtered picture.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.utils.BitmapHelper;

/**
 * The free-style canvas. The photos and stickers are items that can be dragged, scaled and turned
 * by the handle at the selected item's lower right corner, and deleted by the one at its upper
 * left. Under them lie the blurred photo background and the layout's background image, over the
 * photos the layout's overlay.
 */
public class FreeView extends View {
    public int bitmapCount;
    /**
     * The list that refresh rebuilds photo items from. Deletions remove from it and setFilter
     * swaps entries, keeping it in step with the photo items.
     */
    private final List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Drawn in order: the photos first, then the stickers.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * The item framed with handles. When it is null, touches only hit-test.
     */
    private Item selected;
    /**
     * Taken modulo 5 by layoutCanvas, so 7 gives the circle, while -1 leaves a negative remainder
     * and gives the fan.
     */
    private int composeIndex;
    /**
     * The photo bitmap the filter screen works on, matched by identity in setFilter.
     */
    private Bitmap bitmapFilter;
    private Bitmap backgroundBitmap;
    private LayoutItem layoutItem;
    /**
     * 0 is the 1:1 canvas, 1 the 4:5 canvas, and 2 shows no layout images.
     */
    private int renderMode;
    private Bitmap layoutBitmap;
    private Bitmap overlayBitmap;
    private Bitmap borderBitmap;
    private OnDeleteListener onDeleteListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp is both the drawn handle size and the touch radius around each handle. The frame
     * stroke is a seventh of it, 2 dp.
     */
    private final float handleRadius;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int TURN = 2;
    /**
     * Set on ACTION_DOWN, read by ACTION_MOVE, and reset by any other action such as up or cancel.
     */
    private int touchMode = NONE;
    /**
     * The previous pointer position, updated after every event; DRAG moves the item by the
     * difference.
     */
    private float lastX;
    private float lastY;
    /**
     * Distance from the item's centre to the finger when the turn began. The scale is the current
     * distance divided by this.
     */
    private float startDistance;
    /**
     * Angle of the finger about the centre when the turn began, in degrees.
     */
    private float startAngle;
    /**
     * The item's matrix when the turn began. Each move rebuilds from it rather than adding to the
     * last move, so rounding errors do not build up.
     */
    private final Matrix startMatrix = new Matrix();

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 14 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(handleRadius / 7);
    }

    /**
     * A photo or sticker whose matrix maps its bitmap pixels onto the view.
     */
    private static class Item {
        Bitmap bitmap;
        final boolean photo;
        final Matrix matrix = new Matrix();

        Item(Bitmap bitmap, boolean photo) {
            this.bitmap = bitmap;
            this.photo = photo;
        }

        /**
         * The corners on the canvas: upper left, upper right, lower right, lower left.
         */
        float[] corners() {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            // onDraw and the touch handler rely on this order: the first pair is the delete handle
            // and the third pair the turn handle.
            float[] pts = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(pts);
            return pts;
        }

        boolean contains(float x, float y) {
            // Maps the touch back into bitmap pixels, so a turned or scaled item is hit on its own
            // outline, not on its bounding box.
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] pt = {x, y};
            inverse.mapPoints(pt);
            return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
        }

        float[] center() {
            float[] pt = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            matrix.mapPoints(pt);
            return pt;
        }

        /**
         * Fits the item into a square of the given size centred on (cx, cy), turned by angle.
         */
        void place(float cx, float cy, float size, float angle) {
            // The longer side becomes size. For 800x600 with size 300 the scale is 0.375, giving a
            // 300x225 image shifted to centre on (cx, cy).
            float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
            // Turned last and about (cx, cy), so the centre stays where it was placed.
            matrix.postRotate(angle, cx, cy);
        }
    }

    public interface OnDeleteListener {
        void onPanelCancelled();
    }

    public void setonDeleteItem(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    /**
     * Copies the references only; the canvas changes when refresh runs.
     */
    public void setBitmapList(List<Bitmap> list) {
        bitmapList.clear();
        bitmapList.addAll(list);
    }

    public int getCountBitmapFromList() {
        return bitmapList.size();
    }

    /**
     * The number of photos on the canvas.
     */
    public int getPhotoCount() {
        // Counts photo items, which can differ from bitmapList until refresh runs.
        int count = 0;
        for (Item item : items) {
            if (item.photo) {
                count++;
            }
        }
        return count;
    }

    /**
     * Puts the photos of the list back on the canvas, under the stickers; layoutCanvas places them.
     */
    public void refresh() {
        // Stickers keep their items and matrices and stay on top of the photos.
        List<Item> stickers = new ArrayList<>();
        for (Item item : items) {
            if (!item.photo) {
                stickers.add(item);
            }
        }
        items.clear();
        for (Bitmap bitmap : bitmapList) {
            // New photo items start with the identity matrix, so layoutCanvas must run before they
            // show in place.
            items.add(new Item(bitmap, true));
        }
        items.addAll(stickers);
        // A selected photo's item no longer exists, so the selection is dropped; a selected
        // sticker stays selected.
        if (selected != null && selected.photo) {
            selected = null;
        }
    }

    public void setComposeIndex(int index) {
        composeIndex = index;
    }

    public int getComposeIndex() {
        return composeIndex;
    }

    /**
     * Arranges the photos on a w x h canvas in one of five ways: 0 a grid, 1 a tilted grid, 2 a
     * circle, 3 a diagonal, 4 a fan.
     */
    public void layoutCanvas(int w, int h) {
        List<Item> photos = new ArrayList<>();
        for (Item item : items) {
            if (item.photo) {
                photos.add(item);
            }
        }
        int n = photos.size();
        // For the grid, cols is the ceiling of the square root and rows the ceiling of n over
        // cols, so n = 5 gives 3 columns and 2 rows. With no photos, rows is 0 and the loop never
        // runs.
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = n == 0 ? 0 : (n + cols - 1) / cols;
        float min = Math.min(w, h);
        for (int i = 0; i < n; i++) {
            Item item = photos.get(i);
            // Offset of photo i from the middle of the row, used by the fan: n = 3 gives -1, 0 and
            // 1.
            float middle = i - (n - 1) / 2f;
            switch (composeIndex % 5) {
                case 0:
                case 1: {
                    float cw = (float) w / cols;
                    float ch = (float) h / rows;
                    boolean tilted = composeIndex % 5 == 1;
                    // On 900x600 with n = 5 the cells are 300x300 and photo 4 centres on (450,
                    // 450). The square is 255 straight or 300 tilted, with the tilt alternating
                    // between -6 and 6 degrees.
                    item.place((i % cols + 0.5f) * cw, (i / cols + 0.5f) * ch, Math.min(cw, ch) * (tilted ? 1f : 0.85f), tilted ? (i % 2 == 0 ? -6 : 6) : 0);
                    break;
                }
                case 2: {
                    // Circle: photos are spaced evenly around a ring of 0.28 of the shorter side,
                    // each turned by an eighth of its angle. For n = 4 on 1000x1000, photo 1 sits
                    // at (500, 780), 450 wide and turned 11.25 degrees. A single photo sits at the
                    // centre at 0.7 size.
                    double a = 2 * Math.PI * i / n;
                    float r = n == 1 ? 0 : min * 0.28f;
                    item.place(w / 2f + r * (float) Math.cos(a), h / 2f + r * (float) Math.sin(a), min * (n == 1 ? 0.7f : n > 4 ? 0.32f : 0.45f), (float) Math.toDegrees(a) / 8);
                    break;
                }
                case 3: {
                    // Diagonal: t runs from 0 to 1, so centres go from a quarter to three quarters
                    // of each side. A single photo sits in the middle.
                    float t = n == 1 ? 0.5f : (float) i / (n - 1);
                    item.place(w * (0.25f + 0.5f * t), h * (0.25f + 0.5f * t), min * 0.5f, 0);
                    break;
                }
                default:
                    // Fan: on a 900-wide canvas with n = 3, centres fall at x 300, 450 and 600,
                    // turned -20, 0 and 20 degrees. The max keeps a single photo from dividing by
                    // zero.
                    item.place(w / 2f + middle * w * 0.5f / n, h / 2f, min * 0.55f, middle * 40f / Math.max(1, n - 1));
                    break;
            }
        }
        invalidate();
    }

    /**
     * Adds a sticker in the middle of the canvas, a quarter of its width, and selects it.
     */
    public void addImage(Bitmap bitmap) {
        // Added last, so it is drawn over everything and hit first. On a 1080-wide view its longer
        // side becomes 270.
        Item item = new Item(bitmap, false);
        item.place(getWidth() / 2f, getHeight() / 2f, getWidth() / 4f, 0);
        items.add(item);
        selected = item;
        invalidate();
    }

    public void setBitmapFilter(Bitmap bitmap) {
        bitmapFilter = bitmap;
    }

    public Bitmap getBitmapFilter() {
        return bitmapFilter;
    }

    /**
     * Puts the filtered picture in place of the photo that was the filter's source.
     */
    public void setFilter(Bitmap bitmap) {
        for (Item item : items) {
            if (item.photo && item.bitmap == bitmapFilter) {
                // Keeps bitmapList in step so that a later refresh rebuilds with the filtered
                // picture.
                int index = bitmapList.indexOf(item.bitmap);
                if (index >= 0) {
                    bitmapList.set(index, bitmap);
                }
                // Scaled so the photo keeps its place and size on the canvas.
                item.matrix.preScale((float) item.bitmap.getWidth() / bitmap.getWidth(), (float) item.bitmap.getHeight() / bitmap.getHeight());
                // Swapped only after the scale, which reads the old size. Replacing 1000x800 with
                // 500x400 pre-scales by 2.
                item.bitmap = bitmap;
            }
        }
        // Follows the new picture so that a further filter finds the same photo.
        bitmapFilter = bitmap;
        invalidate();
    }

    /**
     * The blurred photo drawn under everything; the drawable is the same picture.
     */
    public void setBackground(Drawable drawable, Bitmap bitmap) {
        backgroundBitmap = bitmap;
        invalidate();
    }

    /**
     * Drops the layout images too, while the border and render mode stay.
     */
    public void clearBackground() {
        backgroundBitmap = null;
        layoutItem = null;
        layoutBitmap = null;
        overlayBitmap = null;
        invalidate();
    }

    /**
     * Stores only: no images load and nothing redraws until applyLayoutItem runs.
     */
    public void setLayoutItem(LayoutItem item, int renderMode) {
        layoutItem = item;
        this.renderMode = renderMode;
    }

    /**
     * Loads the layout's images for the render mode (0 is 1:1, 1 is 4:5). Mode 2, or no item,
     * shows the blurred photo alone.
     */
    public void applyLayoutItem(LayoutItem item, int w, int h, int renderMode) {
        layoutItem = item;
        this.renderMode = renderMode;
        if (item == null || renderMode == 2) {
            layoutBitmap = null;
            overlayBitmap = null;
        } else {
            layoutBitmap = loadAsset(item.getPath(renderMode));
            overlayBitmap = loadAsset(item.getOverlayPath(renderMode));
        }
        invalidate();
    }

    private Bitmap loadAsset(String path) {
        // A null or empty path yields no bitmap, so onDraw skips that layer.
        return path == null || path.isEmpty() ? null : BitmapHelper.decodeAsset(getResources(), path);
    }

    public void setStickerBorderRes(StickerBorder border) {
        // Null removes the border from every photo.
        borderBitmap = border == null ? null : border.getBitmap(getContext());
        invalidate();
    }

    /**
     * Drops the selection so no handles end up in the rendered picture.
     */
    public void prepareRender() {
        selected = null;
        invalidate();
    }

    /**
     * Draws the canvas of viewW x viewH into an outW x outH bitmap, scaled by scale.
     */
    public Bitmap renderBitmap(int outW, int outH, float scale, int viewW, int viewH) {
        // View coordinates are scaled into the output, so a 540x540 view at scale 2 fills
        // 1080x1080.
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(scale, scale);
        // Clipped to the view's own area, given in view coordinates after the scale.
        canvas.clipRect(0, 0, viewW, viewH);
        // Runs the normal view drawing, selection frame included unless prepareRender ran first.
        draw(canvas);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change lays the photos out again, undoing any dragging or turning of them;
        // stickers keep their matrices.
        layoutCanvas(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (backgroundBitmap != null) {
            // Centre-cropped to fill the canvas.
            float scale = Math.max((float) w / backgroundBitmap.getWidth(), (float) h / backgroundBitmap.getHeight());
            // A 1000x500 picture on a 600x600 canvas scales by 1.2 to 1200x600 and overflows by
            // 300 px on each side.
            float bw = backgroundBitmap.getWidth() * scale;
            float bh = backgroundBitmap.getHeight() * scale;
            canvas.drawBitmap(backgroundBitmap, null, new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2), paint);
        }
        if (layoutBitmap != null) {
            // Stretched over the whole canvas without keeping its aspect ratio.
            canvas.drawBitmap(layoutBitmap, null, new Rect(0, 0, w, h), paint);
        }
        for (Item item : items) {
            if (!item.photo) {
                continue;
            }
            canvas.save();
            // Drawn in bitmap pixels under the item's matrix, so the border follows every move and
            // turn.
            canvas.concat(item.matrix);
            if (borderBitmap != null) {
                // The border margin is 6% of the longer side on each side, 60 px around a 1000x800
                // photo, before the item's scale.
                float b = Math.max(item.bitmap.getWidth(), item.bitmap.getHeight()) * 0.06f;
                canvas.drawBitmap(borderBitmap, null, new RectF(-b, -b, item.bitmap.getWidth() + b, item.bitmap.getHeight() + b), paint);
            }
            canvas.drawBitmap(item.bitmap, 0, 0, paint);
            canvas.restore();
        }
        if (overlayBitmap != null) {
            // The overlay covers the photos but not the stickers.
            canvas.drawBitmap(overlayBitmap, null, new Rect(0, 0, w, h), paint);
        }
        for (Item item : items) {
            if (!item.photo) {
                canvas.drawBitmap(item.bitmap, item.matrix, paint);
            }
        }
        if (selected != null) {
            float[] c = selected.corners();
            // Style and colour are set each time because the same paint also fills the handles.
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // Joins corner k to corner k+1, and the modulo closes the outline back to the
                // first corner.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.RED);
            // Red marks the delete handle at the upper-left corner and blue the turn handle at the
            // lower-right, matching the touch tests.
            canvas.drawCircle(c[0], c[1], handleRadius, framePaint);
            framePaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = NONE;
                // Handles are tested only on the selected item and before any hit test, so they
                // work even just outside its outline. Where both handles overlap, the delete
                // handle wins.
                if (selected != null) {
                    float[] c = selected.corners();
                    if (Math.hypot(x - c[0], y - c[1]) <= handleRadius) {
                        deleteSelected();
                        return true;
                    }
                    if (Math.hypot(x - c[4], y - c[5]) <= handleRadius) {
                        float[] center = selected.center();
                        startDistance = (float) Math.hypot(x - center[0], y - center[1]);
                        // Captures the distance and angle from the centre together with the
                        // matrix, the base for every later move.
                        startAngle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                        startMatrix.set(selected.matrix);
                        touchMode = TURN;
                        return true;
                    }
                }
                // Otherwise the selection is redone from scratch, so tapping empty space clears
                // it.
                selected = null;
                // Searched from the end so the topmost item wins: stickers before photos, and
                // later items before earlier ones.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i).contains(x, y)) {
                        selected = items.get(i);
                        touchMode = DRAG;
                        // A tapped photo is the one the filter screen works on.
                        if (selected.photo) {
                            bitmapFilter = selected.bitmap;
                        }
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    // Moves by the step since the last event. The down event set lastX and lastY
                    // before the first move.
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == TURN) {
                    // The centre is taken from startMatrix, because the turn leaves that point
                    // fixed.
                    float[] center = {selected.bitmap.getWidth() / 2f, selected.bitmap.getHeight() / 2f};
                    startMatrix.mapPoints(center);
                    // For a turn begun 100 px from the centre at 45 degrees, a finger 150 px away
                    // at 75 degrees gives scale 1.5 and a 30-degree turn.
                    float scale = (float) Math.hypot(x - center[0], y - center[1]) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])) - startAngle;
                    selected.matrix.set(startMatrix);
                    selected.matrix.postScale(scale, scale, center[0], center[1]);
                    selected.matrix.postRotate(angle, center[0], center[1]);
                }
                break;
            default:
                // Up, cancel and extra pointers end the gesture.
                touchMode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        // Every event is consumed, so the whole gesture keeps arriving here.
        return true;
    }

    private void deleteSelected() {
        items.remove(selected);
        if (selected.photo) {
            // Also removed from bitmapList so that refresh does not bring the photo back.
            bitmapList.remove(selected.bitmap);
            if (bitmapFilter == selected.bitmap) {
                // Cleared so that setFilter cannot target a photo no longer on the canvas.
                bitmapFilter = null;
            }
        }
        selected = null;
        invalidate();
        if (onDeleteListener != null) {
            // Told after both photo and sticker deletions.
            onDeleteListener.onPanelCancelled();
        }
    }
}
