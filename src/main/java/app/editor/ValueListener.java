package app.editor;

/**
 * Callback for numeric value changes.
 */
public interface ValueListener {
    /**
     * One abstract method, so a lambda or method reference can implement this.
     */
    void onValueChanged(int value);
}
