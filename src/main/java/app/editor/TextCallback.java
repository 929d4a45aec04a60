package app.editor;

/**
 * Callback that receives a text.
 */
public interface TextCallback {
    /**
     * One abstract method, so a lambda or method reference can implement this.
     */
    void onTextSubmitted(String text);
}
