package app.editor;

/**
 * Callback for tracking progress.
 */
public interface ProgressCallback {
    /**
     * The interface sets no range for progress; implementers must not assume one.
     */
    void onProgress(int progress);
}
