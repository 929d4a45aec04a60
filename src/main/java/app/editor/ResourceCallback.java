package app.editor;

/**
 * Callback for resource selection.
 */
public interface ResourceCallback {
    /**
     * One annotated int parameter; a lambda or method reference can implement this.
     */
    void onResourceSelected(@androidx.annotation.ColorInt int color);
}
