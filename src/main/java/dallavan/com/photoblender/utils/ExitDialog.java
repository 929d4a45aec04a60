/*
 * Builds the exit dialog from the listener's onExit and the first native ad cached by AdManager,
 * or from null when no ad is cached.
 */
package dallavan.com.photoblender.utils;

import com.dallavan.core.AdManager;

import app.ads.ui.NativeAdDialog;

/**
 * The editor's exit prompt: the native ad dialog, whose OK leaves the editor.
 */
public class ExitDialog {

    public interface Listener {
        void onExit();
    }

    public static NativeAdDialog with(Listener listener) {
        return NativeAdDialog.newInstance(listener::onExit,
                AdManager.getInstance().getNativeAds().isEmpty() ? null : AdManager.getInstance().getNativeAds().get(0));
    }
}
