/*
 * Declares thirteen no-argument photo toolbar actions: four moves, two rotations, zoom in, flip,
 * mirror, filter, border, replace and delete. No amount is passed, so each implementer picks its
 * own step.
 */
package app.editor;

/**
 * Listener for toolbar actions in the editor.
 */
public interface ToolbarActionListener {
    void onFilterPhoto();
    void onMovePhotoDown();
    void onReplacePhoto();
    void onRotateLeft();
    void onEditPhotoBorder();
    void onRotateRight();
    void onFlipVertical();
    void onZoomIn();
    void onMovePhotoRight();
    void onMirrorPhoto();
    void onMovePhotoLeft();
    void onMovePhotoUp();
    void onDeletePhoto();
}
