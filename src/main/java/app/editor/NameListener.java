package app.editor;

/**
 * Callback for name-based selection.
 */
public interface NameListener {
    /**
     * One abstract method, so a lambda or method reference can implement this.
     */
    void onNameChanged(String name);
}
