package app.editor;

/**
 * Callback for handling both text and resource selection.
 */
public interface TextAndResourceCallback {
    void onTextChanged(String text);
    /**
     * Two abstract methods, so this interface cannot be a lambda target.
     */
    void onResourceSelected(@androidx.annotation.ColorInt int color);
}
