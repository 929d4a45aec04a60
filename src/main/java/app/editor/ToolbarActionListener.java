package app.editor;

/**
 * Listener for toolbar actions in the editor.
 */
public interface ToolbarActionListener {
    /**
     * Thirteen no-argument methods; every implementer must define each one, even unused.
     */
    void onUndo();
    void onRedo();
    void onReset2();
    void onRotateLeft();
    void onChangedPathBorderPhoto();
    void onFlipHorizontal();
    void onFlipVertical();
    void onZoomIn();
    void onZoomOut();
    void onSave();
    void onShare();
    void onCancel();
    void onDeletePhoto();
}
