/*
 * Keeps stickers and texts in a list whose order is the drawing order, last on top, and draws them
 * over its child photo, with the selected item's frame and handles drawn after all of them.
 * Selection lives in two places: currentItem and each item's selected flag, which select and the
 * deselect methods keep in step. On each touch, ACTION_DOWN fixes a mode in handle. Delete and
 * edit act at once, the transform handle records the finger's distance and angle from the item's
 * centre, and otherwise a top-down hit test picks the item. ACTION_MOVE then scales, turns or
 * drags currentItem, and ACTION_UP reports the outcome to the item's listener.
 */
package dallavan.com.photoblender.custom.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The layer of stickers and texts over the photo (its child). A touch selects the topmost item
 * under the finger; one finger drags it, two fingers scale and turn it, and the handles of the
 * selected item delete it, ask to edit its text, or scale and turn it around its centre.
 */
public class CollageView extends FrameLayout {
    /**
     * Index order is z-order: the last item is drawn last and is the first one the hit test tries.
     */
    private final ArrayList<TextItem> items = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index 0 colours the delete handle, 1 the edit handle and 2 the transform handle, matching
     * the order TextItem.drawFrame uses.
     */
    private final Paint[] handlePaints = new Paint[3];
    /**
     * The same radius is used to draw the handles and to hit-test them; at density 2 it is 24 px.
     */
    private final float handleRadius;
    private TextItem currentItem;
    /**
     * Set once on ACTION_DOWN and kept for the whole gesture, so a drag that starts on a handle
     * never turns into a body drag.
     */
    private int handle = TextItem.HANDLE_NONE;
    /**
     * moved and wasSelected together let ACTION_UP tell a still tap on the already selected item
     * from a drag or a first selection.
     */
    private boolean moved;
    private boolean wasSelected;
    private float lastX;
    private float lastY;
    /**
     * Previous finger distance and angle, measured either from the item's centre to the finger
     * (transform handle) or between two fingers; each move applies the ratio and the difference,
     * then stores the new values.
     */
    private float lastSpan;
    private float lastAngle;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        for (int i = 0; i < 3; i++) {
            handlePaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaints[i].setColor(colors[i]);
        }
    }

    /**
     * Adds the item on top and selects it. A new sticker is reported as selected, so the host
     * opens its editor; a new text gets its menu from the host itself.
     */
    public void addItem(TextItem item) {
        // Added last, so the new item is on top; select also clears the flag of the previously
        // current item.
        items.add(item);
        select(item);
        if (item instanceof StickerItem && item.listener != null) {
            item.listener.onItemSelected(item, false);
        }
        invalidate();
    }

    public TextItem getCurrentItem() {
        return currentItem;
    }

    public ArrayList<TextItem> getListItem() {
        return items;
    }

    public void deselectAll() {
        for (TextItem item : items) {
            item.selected = false;
        }
        currentItem = null;
        invalidate();
    }

    public void deselectItem() {
        if (currentItem != null) {
            currentItem.selected = false;
        }
        currentItem = null;
        invalidate();
    }

    /**
     * Selects the top item again, e.g. a text just added and then deselected.
     */
    public void refresh() {
        if (!items.isEmpty()) {
            // The last item in the list is the topmost one.
            select(items.get(items.size() - 1));
        }
        invalidate();
    }

    private void select(TextItem item) {
        // Keeps at most the current item flagged as selected, which matters because
        // TextItem.handleAt answers only for a selected item.
        if (currentItem != null) {
            currentItem.selected = false;
        }
        currentItem = item;
        item.selected = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The child photo is drawn first, so every item appears above it.
        super.dispatchDraw(canvas);
        for (TextItem item : items) {
            item.draw(canvas);
        }
        if (currentItem != null) {
            currentItem.drawFrame(canvas, framePaint, handlePaints, handleRadius);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = x;
                lastY = y;
                // Only the current item's handles are tested; handleAt gives HANDLE_NONE for an
                // item whose flag is not set.
                handle = currentItem == null ? TextItem.HANDLE_NONE : currentItem.handleAt(x, y, handleRadius);
                if (handle == TextItem.HANDLE_DELETE) {
                    TextItem item = currentItem;
                    // The item is removed before the listener is told, so the listener already
                    // sees the list without it.
                    items.remove(item);
                    currentItem = null;
                    invalidate();
                    if (item.listener != null) {
                        item.listener.onItemDeleted(item);
                    }
                    return true;
                }
                if (handle == TextItem.HANDLE_EDIT) {
                    if (currentItem.listener != null) {
                        currentItem.listener.onTextEditRequested(currentItem);
                    }
                    return true;
                }
                if (handle == TextItem.HANDLE_TRANSFORM) {
                    // For example, with the centre at (100,100) and the finger at (160,180), the
                    // span is 100 and the angle is about 53.1 degrees.
                    float[] c = currentItem.corners();
                    lastSpan = (float) Math.hypot(x - c[8], y - c[9]);
                    lastAngle = angle(c[8], c[9], x, y);
                    return true;
                }
                TextItem hit = null;
                // The loop walks from the top down and stops at the first item that contains the
                // point, so overlapped items below it are never picked.
                for (int i = items.size() - 1; i >= 0 && hit == null; i--) {
                    if (items.get(i).contains(x, y)) {
                        hit = items.get(i);
                    }
                }
                if (hit == null) {
                    deselectItem();
                    // the touch goes on to the view underneath (the square editor's photo)
                    return false;
                }
                // A touch on the already current item sends no callbacks; a new item gets
                // onItemTouched, then is selected, then gets onItemSelected.
                wasSelected = hit == currentItem;
                if (!wasSelected) {
                    if (hit.listener != null) {
                        hit.listener.onItemTouched(hit);
                    }
                    select(hit);
                    if (hit.listener != null) {
                        hit.listener.onItemSelected(hit, false);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is taken only when the second finger lands; a third finger does not
                // reset it.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentItem == null || handle == TextItem.HANDLE_DELETE || handle == TextItem.HANDLE_EDIT) {
                    return true;
                }
                moved = true;
                // Scaling and turning pivot on the item's centre; if the finger's distance from it
                // goes from 100 to 120, the factor is 1.2. The lastSpan check avoids dividing by a
                // zero span.
                if (handle == TextItem.HANDLE_TRANSFORM) {
                    float[] c = currentItem.corners();
                    float span = (float) Math.hypot(x - c[8], y - c[9]);
                    float a = angle(c[8], c[9], x, y);
                    if (lastSpan > 0) {
                        currentItem.scale(span / lastSpan);
                    }
                    currentItem.rotate(a - lastAngle);
                    lastSpan = span;
                    lastAngle = a;
                } else if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    float a = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (lastSpan > 0) {
                        currentItem.scale(span / lastSpan);
                    }
                    currentItem.rotate(a - lastAngle);
                    lastSpan = span;
                    lastAngle = a;
                } else {
                    // getX() and getY() without an index read pointer 0, so the item follows the
                    // first finger by its change since the last event.
                    currentItem.move(0, x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down keeps dragging from where it is.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                // After pointer 0 lifts, the remaining finger becomes pointer 0, and storing its
                // position here stops the next move from jumping by the distance between the two
                // fingers.
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                return true;
            case MotionEvent.ACTION_UP:
                // Only gestures that started on an item's body report here; handle gestures have
                // already been dealt with.
                if (currentItem != null && currentItem.listener != null && handle == TextItem.HANDLE_NONE) {
                    // A tap on the item that was already selected.
                    if (wasSelected && !moved) {
                        currentItem.listener.onItemDeselected(currentItem);
                    } else {
                        currentItem.listener.onItemReleased(currentItem);
                    }
                }
                wasSelected = false;
                return true;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * The result is in degrees in screen coordinates, where y grows downwards, so a clockwise turn
     * on screen gives a larger angle. For example, angle(0,0,0,10) is 90.
     */
    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
