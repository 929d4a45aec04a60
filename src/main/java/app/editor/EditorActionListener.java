/*
 * Declares nine no-argument sticker actions: four moves, two zooms, two rotations and an opacity
 * edit. No amount is passed, so each implementer picks its own step.
 */
package app.editor;

/**
 * Listener for editor-related actions.
 */
public interface EditorActionListener {
    void onMoveStickerLeft();
    void onMoveStickerRight();
    void onMoveStickerUp();
    void onMoveStickerDown();
    void onZoomStickerIn();
    void onEditStickerOpacity();
    void onRotateStickerRight();
    void onZoomStickerOut();
    void onRotateStickerLeft();
}
