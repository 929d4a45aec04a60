package dallavan.com.photoblender.fragment.collage.menu_sticker_text;

import dallavan.com.photoblender.fragment.BasePermissionFragment;

/**
 * Base of the text menu's tab panels; their expand arrow reports the tab to menuListener.
 */
public class BaseTextMenuFragment extends BasePermissionFragment {
    protected TextMenuListener menuListener;

    public interface TextMenuListener {
        void onTabSelected(int tab);
    }

    public BaseTextMenuFragment setMenuListener(TextMenuListener menuListener) {
        this.menuListener = menuListener;
        return this;
    }

    @Override
    public void onBackPressed() {
    }
}
