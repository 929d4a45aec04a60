package app.editor;

/**
 * Callback for path selection.
 */
public interface PathListener {
    /**
     * One abstract method, so a lambda or method reference can implement this.
     */
    void onPathSelected(String path);
}
