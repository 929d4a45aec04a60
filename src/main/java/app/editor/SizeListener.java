package app.editor;

/**
 * Callback for size changes.
 */
public interface SizeListener {
    /**
     * One int parameter, so a lambda or method reference can implement this.
     */
    void onSizeChanged(int size);
}
