package app.editor;

/**
 * Callback for tracking index changes.
 */
public interface IndexCallback {
    /**
     * Only the new index is passed; the previous one is not.
     */
    void onIndexChanged(int index);
}
