package listener;

/**
 * The same listener as listeners.PhotoLoadListener, under the package PhotoAdapter imports.
 */
public interface PhotoLoadListener extends listeners.PhotoLoadListener {
}
