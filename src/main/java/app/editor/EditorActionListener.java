package app.editor;

/**
 * Listener for editor-related actions.
 */
public interface EditorActionListener {
    /**
     * Nine no-argument methods; every implementer must define all of them.
     */
    void onOpenGallery();
    void onOpenCamera();
    void onOpenTemplates();
    void onOpenStickers();
    void onOpenFilters();
    void onOpenText();
    void onOpenFrames();
    void onOpenBackground();
    void onOpenSettings();
}
