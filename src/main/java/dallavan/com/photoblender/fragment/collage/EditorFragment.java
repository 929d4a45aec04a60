/*
 * Hosts a tab bar whose tabs open blur editing panels in the activity's fl_editor container, and
 * relays the panels' results to an EditorListener. Selecting a tab removes any panel in fl_editor,
 * then adds a RadiusBlurFragment or a ColorBlurFragment with this fragment as its listener. Radius
 * and color changes therefore flow from the panel to this fragment and on to the EditorListener.
 * Reselecting a tab reopens its panel only when fl_editor is empty, and a selectTab call closes
 * the panel. highlightTab keeps the tab icons in step with the selection.
 */
package dallavan.com.photoblender.fragment.collage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;
import com.google.android.material.tabs.TabLayout;

import app.helper.AppLog;
import dallavan.com.photoblender.fragment.BasePermissionFragment;

public class EditorFragment extends BasePermissionFragment implements CollageBaseFragment.CollageSelectListener, TabLayout.OnTabSelectedListener, ColorBlurFragment.ColorBlurListener, RadiusBlurFragment.RadiusBlurListener {


    /**
     * Tab positions matched in onTabSelected and onTabReselected.
     */
    public static final int TAB_MAIN = 0;
    public static final int TAB_SECONDARY = 1;

    public interface EditorListener {

        void onBlurRadiusChanged(int radius, int minRadius, int maxRadius);

        void onBlurColorSelected(int color);

        /**
         * The blurred background from BlurTask.
         */
        void onBackgroundBlurred(Bitmap bitmap);
    }

    /**
     * Receives the relayed blur events; set through setListener, and while it is null the events
     * are dropped.
     */
    private EditorListener listener;

    private TabLayout tabLayout;

    /**
     * One tab is created per entry, and highlightTab reads selectedIcons at the same index, so
     * both arrays must have the same length.
     */
    private int[] normalIcons = {
            R.drawable.ic_btn_ratio
    };

    private int[] selectedIcons = {
            R.drawable.ic_btn_ratio_blue
    };

    @Override
    public void onBackPressed() {
    }

    public EditorFragment setListener(EditorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The percent is passed as the first argument of onBlurRadiusChanged. With no listener the change is
     * dropped.
     */
    @Override
    public void onRadiusChanged(int percent, int width, int height) {
        if (listener != null) {
            listener.onBlurRadiusChanged(percent, width, height);
        }
    }

    /**
     * Relays the color panel's choice; it is dropped when no listener is set.
     */
    @Override
    public void onBlurChanged(int color) {
        if (listener != null) {
            listener.onBlurColorSelected(color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
        tabLayout = view.findViewById(R.id.tab_layout_editor);
        // The listener is registered before any tab is added. TabLayout selects the first tab
        // added, so that selection reaches onTabSelected and opens the first panel at start.
        tabLayout.addOnTabSelectedListener(this);
        for (int i = 0; i < normalIcons.length; i++) {
            LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
            // The inflated layout only supplies the icon view; that view, not the whole layout,
            // becomes the tab's custom view.
            View tabView = layoutInflater.inflate(R.layout.custom_tab, null);
            View v = tabView.findViewById(R.id.icon_tab);
            v.setBackgroundResource(normalIcons[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(v));
        }
    }

    /**
     * Walks every tab, giving position i its selected icon and all others their normal icon; an i
     * outside the range leaves every tab normal.
     */
    public void highlightTab(int i) {
        for (int i2 = 0; i2 < normalIcons.length; i2++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i2);
            if (tabAt != null) {
                if (i == i2) {
                    tabAt.setIcon(selectedIcons[i2]);
                } else {
                    tabAt.setIcon(normalIcons[i2]);
                }
            }
        }

    }

    /**
     * Looks in the activity's support fragment manager, not this fragment's own, because the
     * panels are added there. commit is asynchronous, so the removal runs after the current call
     * returns.
     */
    public void removeEditorFragment() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        if (fragment != null) {
            requireActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        AppLog.debugTagged("onTabSelectedEditor", "onTabSelected: " + tab.getPosition());

        removeEditorFragment();

        // tab.getPosition() is matched against TAB_MAIN and TAB_SECONDARY. Any other value adds no panel but
        // still updates the highlight.
        switch (tab.getPosition()) {
            case TAB_MAIN:
                // A new panel is created on each selection with this fragment as its listener,
                // using the same enter, exit and pop animations as the other tab.
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.fl_editor, RadiusBlurFragment.newInstance().setBlurListener(this)).commit();
                break;
            case TAB_SECONDARY:
                Fragment fragment1 = new ColorBlurFragment().setListener(this);
                // The panel is given an empty bundle, so its arguments are non-null.
                fragment1.setArguments(new Bundle());
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.fl_editor, fragment1).commit();
                break;
        }

        highlightTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);

        Log.i("onTabSelectedEditor", "onTabReselected: " + tab.getPosition() + " " + fragment);

        // A panel is added only when fl_editor is empty, e.g. after selectTab closed it.
        // Reselecting while a panel is open changes nothing.
        if (fragment == null) {
            switch (tab.getPosition()) {
                case TAB_MAIN:
                    requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.fl_editor, RadiusBlurFragment.newInstance().setBlurListener(this)).commit();
                    break;
                case TAB_SECONDARY:
                    Fragment fragment1 = new ColorBlurFragment().setListener(this);
                    fragment1.setArguments(new Bundle());
                    requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.fl_editor, fragment1).commit();
                    break;
            }
        }
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
    }

    @Override
    public void selectTab(int layoutId) {
        removeEditorFragment();
    }
}
