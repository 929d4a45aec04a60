package app.editor;

/**
 * Callback for position changes in the editor.
 */
public interface PositionListener {
    /**
     * Both coordinates arrive in one call, so x and y change together.
     */
    void onPositionChanged(int x, int y);
}
