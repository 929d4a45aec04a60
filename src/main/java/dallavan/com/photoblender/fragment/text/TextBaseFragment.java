/*
 * Base for the text-editing fragments: it holds an optional listener, null until a subclass
 * assigns it, and makes back presses do nothing.
 */
package dallavan.com.photoblender.fragment.text;

import dallavan.com.photoblender.fragment.BasePermissionFragment;

public class TextBaseFragment extends BasePermissionFragment {

    protected TextBaseListener listener = null;


    @Override
    public void onBackPressed() {
    }

    public interface TextBaseListener {
        void onOptionChanged(int optionId);

        void onConfirm();

        void onCancel();

        void onReset();
    }
}
