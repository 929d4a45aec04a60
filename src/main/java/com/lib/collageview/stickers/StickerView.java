/*
 * The matrix maps content coordinates, from 0 to the subclass's content width and height, into
 * view coordinates. Hit-testing inverts the matrix, and centring maps the content midpoint through
 * it. Every change goes through postTranslate or postScaleRotate, which redraw the collage view,
 * and the step methods call these with fixed amounts.
 */
package com.lib.collageview.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.lib.collageview.CollageView;

import app.helper.LayoutConstants;

/**
 * Something drawn over the collage photos, placed by a matrix: moved, zoomed and rotated in steps
 * or by touch, with an opacity 0..255.
 */
public abstract class StickerView {
    protected CollageView collageView;
    protected Matrix matrix = new Matrix();
    protected boolean selected;
    protected int opacity = 255;

    protected StickerView(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract void draw(Canvas canvas);

    protected abstract float getContentWidth();

    protected abstract float getContentHeight();

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        collageView.invalidate();
    }

    /**
     * The sticker centre in view coordinates.
     */
    public float[] getCenter() {
        float[] c = {getContentWidth() / 2f, getContentHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that can't be inverted, such as one zoomed to 0, hits nothing.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getContentWidth() && p[1] <= getContentHeight();
    }

    public void postTranslate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        collageView.invalidate();
    }

    public void postScaleRotate(float scale, float degrees) {
        // The centre is taken once, before both changes. Scaling and rotating about that point
        // keep it fixed, so the sticker grows and turns in place.
        float[] c = getCenter();
        matrix.postScale(scale, scale, c[0], c[1]);
        matrix.postRotate(degrees, c[0], c[1]);
        collageView.invalidate();
    }

    private float step() {
        // A fiftieth of the view width, at least 1 px: a 1080 px view moves 21.6 px per press.
        return Math.max(1, collageView.getWidth() / 50f);
    }

    public void moveLeft() {
        postTranslate(-step(), 0);
    }

    public void moveRight() {
        postTranslate(step(), 0);
    }

    public void moveUp() {
        postTranslate(0, -step());
    }

    public void moveDown() {
        postTranslate(0, step());
    }

    public void zoomIn() {
        postScaleRotate(LayoutConstants.SCALE_UP, 0);
    }

    public void zoomOut() {
        postScaleRotate(LayoutConstants.SCALE_DOWN, 0);
    }

    public void rotateLeft() {
        // 5 degrees per press; a negative angle turns counter-clockwise on screen.
        postScaleRotate(1, -5);
    }

    public void rotateRight() {
        postScaleRotate(1, 5);
    }
}
