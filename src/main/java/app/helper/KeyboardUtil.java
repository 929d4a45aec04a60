/*
 * Shows and hides the soft keyboard through InputMethodManager and records the last request in the
 * static keyboardVisible flag, which reflects calls made here rather than the keyboard's actual
 * state. hideKeyboard clears focus before hiding, showKeyboard requests focus before showing, and
 * removeLayoutListener detaches a global layout listener.
 */
package app.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /**
     * Shared by all callers: hideKeyboard sets it false, and showKeyboard sets it true only after
     * reaching the show call.
     */
    public static boolean keyboardVisible = false;


    public static void hideKeyboard(Context context, View v) {
        // A null view returns before the flag is touched, so the flag keeps its previous value.
        if (v == null) return;
        if (v.isFocused()) {

            v.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 ask for an unconditional hide of the keyboard attached to the view's window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        keyboardVisible = false;

    }


    /**
     * Requests focus for the view and shows the soft keyboard
     *
     * @param view view that receives the keyboard input
     */
    public static void showKeyboard(Context context, View view) {
        // The flag is reset before the null check, so a null view leaves it false.
        keyboardVisible = false;

        if (view == null) return;

        if (!view.isFocused()) {
            view.requestFocus();
        }
        AppLog.debug(("StickerViewList showkeyboard = " + view.isFocused()));
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

        keyboardVisible = true;
    }

    /**
     * Remove the layout listener from view
     * @param view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View view,ViewTreeObserver.OnGlobalLayoutListener listener) {

        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

}
