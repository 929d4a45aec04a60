/*
 * Hosts a four-tab menu for styling a text sticker, where each tab opens a sub-menu fragment on
 * top of the activity's content_main container. Switching tabs pops the current sub-menu off the
 * back stack before adding the next one. The fragment passes itself as listener to every sub-menu.
 * Text styling events go on to the TextStickerListener, and move, rotate, zoom and opacity events
 * go on to the EditorActionListener. The fragment manager is taken lazily from the activity
 * captured in onAttach, so attachment must happen before any tab is selected.
 */
package dallavan.com.photoblender.fragment.collage.menu_sticker_text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.utils.PrefsManager;

import com.app.editor.photoeditor.R;
import com.google.android.material.tabs.TabLayout;

import app.editor.EditorActionListener;
import app.helper.AppLog;

/**
 * Implements each sub-menu's listener interface so that one instance can be handed to all of them
 * and relay their events outward.
 */
public class TextStickerFragment extends BasePermissionFragment implements TabLayout.OnTabSelectedListener, BaseTextMenuFragment.TextMenuListener, TextSizeFragment.TextSizeListener, TextColorFragment.ColorPickListener, EditorActionListener, StickerMenuFragment.TextFontListener {

    private static final String TAG = TextStickerFragment.class.getSimpleName();

    private TabLayout tabLayout;

    /**
     * Each index is a tab position from 0 to 3, and this array's length sets both the number of
     * tabs created and the range updateTabIcons walks.
     */
    private int[] tabIcons = {
            R.drawable.ic_text,
            R.drawable.ic_color_txt,
            R.drawable.ic_edit_txt,
            R.drawable.ic_settings};
    /**
     * Highlighted icons indexed like tabIcons, so this array needs at least as many entries as
     * tabIcons.
     */
    private int[] selectedTabIcons = {
            R.drawable.ic_font_text_blue,
            R.drawable.ic_btn_bg_blue,
            R.drawable.ic_btn_margin_blue,
            R.drawable.ic_settings_blue};
    /**
     * Receives text styling events; while it is null those events are dropped.
     */
    private TextStickerListener stickerListener;

    /**
     * Set in onAttach and used only to obtain the support fragment manager.
     */
    private FragmentActivity activity = null;
    private FragmentManager fragmentManager = null;
    private EditorActionListener fragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_sticker_text, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tab_layout_text);
        // The listener is registered before any tab exists, so TabLayout's automatic selection of
        // the first added tab reaches onTabSelected and opens the tab 0 menu.
        tabLayout.addOnTabSelectedListener(this);
        for (int i = 0; i < tabIcons.length; i++) {
            // Inflated without a parent; only the inner icon view is kept as the tab's custom
            // view.
            View custom_tab = requireActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            View iconView = custom_tab.findViewById(R.id.icon_tab);
            iconView.setBackgroundResource(tabIcons[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(iconView));
        }
    }


    @Override
    public void onBackPressed() {

    }


    /**
     * Returns this so setup can be chained, e.g. new
     * TextStickerFragment().setFragmentListener(a).setStickerListener(b).
     */
    public TextStickerFragment setFragmentListener(EditorActionListener listener) {
        fragmentListener = listener;
        return this;
    }

    public TextStickerFragment setStickerListener(TextStickerListener listener) {
        this.stickerListener = listener;
        return this;
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Same handling as onTabSelected; selectTab returns early when this tab's fragment is already
        // showing.
        selectTab(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab);
    }

    /**
     * Alignment choices from a sub-menu are relayed unchanged to the sticker listener.
     */
    @Override
    public void onRightAlignSelected() {
        if (stickerListener != null) {
            stickerListener.onRightAlignSelected();
        }
    }

    @Override
    public void onCenterAlignSelected() {
        if (stickerListener != null) {
            stickerListener.onCenterAlignSelected();
        }
    }

    @Override
    public void onLeftAlignSelected() {
        if (stickerListener != null) {
            stickerListener.onLeftAlignSelected();
        }
    }

    /**
     * Called back by a sub-menu; the position is only logged, and the effect is to close whichever
     * tab fragment is on top.
     */
    @Override
    public void onTabSelected(int position) {
        AppLog.debugTagged(TAG, "onListenerExpandBackText at " + position);
        removeCurrentTabFragment();
    }

    @Override
    public void onHybridBackgroundSelected(String resourceId) {
        // The resource id string arrives at the listener as its fileName argument.
        if (stickerListener != null) {
            stickerListener.onTextBackgroundSelected(resourceId);
        }
    }

    @Override
    public void onEditStickerOpacity() {
        // Editor actions from the settings sub-menu are relayed to fragmentListener, and each is
        // ignored while it is null.
        if (fragmentListener != null) {
            fragmentListener.onEditStickerOpacity();
        }
    }

    @Override
    public void onZoomStickerIn() {
        if (fragmentListener != null) {
            fragmentListener.onZoomStickerIn();
        }

    }

    @Override
    public void onZoomStickerOut() {
        if (fragmentListener != null) {
            fragmentListener.onZoomStickerOut();
        }

    }

    @Override
    public void onMoveStickerDown() {
        if (fragmentListener != null) {
            fragmentListener.onMoveStickerDown();
        }
    }

    @Override
    public void onRotateStickerRight() {
        if (fragmentListener != null) {
            fragmentListener.onRotateStickerRight();
        }

    }

    @Override
    public void onMoveStickerUp() {
        if (fragmentListener != null) {
            fragmentListener.onMoveStickerUp();
        }
    }

    @Override
    public void onMoveStickerLeft() {
        if (fragmentListener != null) {
            fragmentListener.onMoveStickerLeft();
        }

    }

    @Override
    public void onMoveStickerRight() {
        if (fragmentListener != null) {
            fragmentListener.onMoveStickerRight();
        }
    }

    @Override
    public void onRotateStickerLeft() {
        if (fragmentListener != null) {
            fragmentListener.onRotateStickerLeft();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity, and the field
        // is stored before super.onAttach runs.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    private void showFragment(BaseTextMenuFragment fragment) {
        Bundle bundle = new Bundle();
        // The sub-menu receives the tab bar's current pixel height as a float argument.
        bundle.putFloat("EXTRA_TAB_LAYOUT_HEIGHT", tabLayout.getHeight());
        fragment.setArguments(bundle);
        fragment.setMenuListener(this);
        if (fragmentManager == null) {
            fragmentManager = activity.getSupportFragmentManager();
        }
        // If the manager still cannot be obtained, it logs and shows nothing.
        if (fragmentManager == null) {
            AppLog.debugTagged(TAG, "getSupportFragmentManager fragMgr is null");
            return;
        }
        // Uses add rather than replace, so the sub-menu sits above the existing content, and
        // removeCurrentTabFragment later removes it by popping this back-stack entry.
        fragmentManager.beginTransaction().add(R.id.content_main, fragment)
                .addToBackStack(BaseTextMenuFragment.class.getSimpleName())
                .commit();
    }


    private void showTextSizeFragment() {
        // If getArguments() is null the size menu is not opened; a missing key reads as 0 from
        // Bundle.getInt.
        if (getArguments() == null) {
            return;
        }
        // Initial size and padding progress come from this fragment's own arguments and are passed
        // on under the size menu's keys.
        int sizeStart = getArguments().getInt("EXTRA_SIZE_PROGRESS");
        int paddingStart = getArguments().getInt("EXTRA_PADDING_PROGRESS");
        TextSizeFragment textSize = new TextSizeFragment()
                .setTextSizeListener(this);

        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_TEXT_SIZE_KEY", sizeStart);
        bundle.putInt("EXTRA_TEXT_SIZE_PADDING", paddingStart);
        bundle.putFloat("EXTRA_TAB_LAYOUT_HEIGHT", tabLayout.getHeight());
        textSize.setArguments(bundle);
        textSize.setMenuListener(this);
        if (fragmentManager == null) {
            fragmentManager = activity.getSupportFragmentManager();
        }
        if (fragmentManager == null) {
            AppLog.debugTagged(TAG, "getSupportFragmentManager fragMgr is null");
            return;
        }
        fragmentManager.beginTransaction().add(R.id.content_main, textSize, TextSizeFragment.class.getSimpleName())
                .addToBackStack(TextSizeFragment.class.getSimpleName())
                .commit();
        // commit is asynchronous; executing now makes the new fragment visible to findFragmentById
        // right away, so an immediate reselect finds tab 2 already showing.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Each case returns early when its own fragment is already on top, which also skips the icon
     * update. Example: with the size menu showing and tab 3 chosen, isTabFragmentShowing(3) is
     * false, the size menu is popped, TextEventFragment is added, and icon 3 is highlighted.
     */
    private void selectTab(TabLayout.Tab tab) {
        // Makes sure the manager is set before removeCurrentTabFragment, which skips popping while
        // the field is null.
        ensureFragmentManager();
        switch (tab.getPosition()) {
            case 0:
                if (isTabFragmentShowing(0)) {
                    AppLog.debugTagged(TAG, "removeCurrentTabFragment tab showed=0");
                    return;
                }
                removeCurrentTabFragment();
                // Waits until the tab layout is measured so its height can be passed on
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the bar is still unmeasured when the post runs, the menu is not
                        // opened, yet the icon below is still highlighted.
                        if (tabLayout.getHeight() <= 0) {
                            return;
                        }
                        StickerMenuFragment stickerMenuFragment = new StickerMenuFragment()
                                .setFontListener(TextStickerFragment.this);
                        showFragment(stickerMenuFragment);
                    }
                });
                break;
            case 1:
                if (isTabFragmentShowing(1)) {
                    return;
                }
                // Without getArguments() the tab returns early and its icon is not highlighted.
                if (getArguments() == null) {
                    return;
                }
                getArguments().getInt("EXTRA_TEXT_COLOR_2");
                // Falls back to Color.BLACK when no background color has been stored.
                int backgroundColor = PrefsManager.getInstance().getInt("KEY_BG_COLOR_TEXT", Color.BLACK);

                removeCurrentTabFragment();
                Fragment textColorFragment = new TextColorFragment().setColorPickListener(this);
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_TEXT_COLOR_1", backgroundColor);
                textColorFragment.setArguments(bundle);
                showFragment(new TextColorFragment().setColorPickListener(this));
                break;
            case 2:
                if (isTabFragmentShowing(2)) {
                    AppLog.debugTagged(TAG, "removeCurrentTabFragment tab showed=2");
                    return;
                }
                removeCurrentTabFragment();
                showTextSizeFragment();
                break;
            case 3:
                if (isTabFragmentShowing(3)) {
                    AppLog.debugTagged(TAG, "removeCurrentTabFragment tab showed=3");
                    return;
                }
                removeCurrentTabFragment();
                showFragment(new TextEventFragment()
                        .setEventListener(this));
                break;
        }
        // Reached only when no case returned; a position outside 0 to 3 only updates the icons.
        updateTabIcons(tab.getPosition());
    }

    private void ensureFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = activity.getSupportFragmentManager();
        }
    }

    /**
     * Compares the type of the fragment on top of content_main with the tab index, e.g. a
     * TextSizeFragment on top with index 2 gives true and with index 0 gives false.
     */
    private boolean isTabFragmentShowing(int showedIndex) {
        Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        return (currentFragment instanceof StickerMenuFragment) && showedIndex == 0
                || (currentFragment instanceof TextColorFragment) && showedIndex == 1
                || (currentFragment instanceof TextSizeFragment) && showedIndex == 2
                || (currentFragment instanceof TextEventFragment) && showedIndex == 3;
    }


    /**
     * An index outside 0 to max-1 leaves every tab showing its plain icon, and missing tabs are
     * skipped.
     */
    public void updateTabIcons(int selectedIndex) {
        int max = tabIcons.length;
        for (int i = 0; i < max; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            if (selectedIndex == i) {
                tab.setIcon(selectedTabIcons[i]);
            } else {
                tab.setIcon(tabIcons[i]);
            }
        }
    }

    // Pops the back stack only when one of this menu's tab fragments is showing
    public void removeCurrentTabFragment() {
        // Only the topmost fragment in content_main is checked, so a tab fragment hidden under
        // something else is not popped.
        Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if ((currentFragment instanceof StickerMenuFragment)
                || (currentFragment instanceof TextColorFragment)
                || (currentFragment instanceof TextSizeFragment)
                || (currentFragment instanceof TextEventFragment)) {
            if (fragmentManager != null) {
                // popBackStack is asynchronous, and the pop runs before any add that selectTab
                // queues afterwards, because the manager executes operations in order.
                fragmentManager.popBackStack();
            }
        }
    }


    /**
     * Color, size, spacing, padding and font changes are each relayed to the sticker listener
     * under its own method names.
     */
    @Override
    public void onColorSelected(int color) {
        if (stickerListener != null) {
            stickerListener.onTextColorSelected(color);
        }

    }

    @Override
    public void onTextSizeChanged(int size) {
        if (stickerListener != null) {
            stickerListener.onSizeChanged(size);
        }
    }

    @Override
    public void onLetterSpacingChanged(float letterSpacing) {
        if (stickerListener != null) {
            stickerListener.onTextSpacingChanged(letterSpacing);
        }
    }

    @Override
    public void onPaddingChanged(int padding) {
        if (stickerListener != null) {
            stickerListener.onPaddingChanged(padding);
        }
    }


    @Override
    public void onFontChanged(Typeface typeface) {
        if (stickerListener != null) {
            stickerListener.onFontChanged(typeface);
        }
    }

    /**
     * Receives the text styling results, which the callbacks above forward only while one is set.
     */
    public interface TextStickerListener {

        void onPaddingChanged(int padding);

        void onTextColorSelected(int color);

        void onCenterAlignSelected();

        void onSizeChanged(int size);

        void onTextSpacingChanged(float letterSpacing);

        void onLeftAlignSelected();

        void onRightAlignSelected();


        void onFontChanged(Typeface typeface);

        void onTextBackgroundSelected(String fileName);
    }

}
