package dallavan.com.photoblender.fragment.collage;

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


    public static final int TAB_MAIN = 0;
    public static final int TAB_SECONDARY = 1;

    public interface EditorListener {

        void onSizeChanged(int showString, int width, int height);

        void onItemSelected(int blurIcon);
    }

    private EditorListener listener;

    private TabLayout tabLayout;

    /**
     * normalIcons and selectedIcons are read by the same index, so they must have equal length.
     * One tab is built per entry, so only tab 0 (TAB_MAIN) exists here.
     */
    private int[] normalIcons = {
            R.drawable.ic_btn_ratio
    };

    private int[] selectedIcons = {
            R.drawable.ic_btn_ratio_blue
    };

    @Override
    public void onPermissionGranted() {
    }

    public EditorFragment setListener(EditorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The percent is passed as the first argument of onSizeChanged. With no listener the change is
     * dropped.
     */
    @Override
    public void onRadiusChanged(int percent, int width, int height) {
        if (listener != null) {
            listener.onSizeChanged(percent, width, height);
        }
    }

    @Override
    public void onBlurChanged(int colorBlurIcon) {
        if (listener != null) {
            listener.onItemSelected(colorBlurIcon);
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
        tabLayout.d(this);
        // Each tab gets a custom view whose background is the matching normalIcons entry.
        for (int i = 0; i < normalIcons.length; i++) {
            LayoutInflater layoutInflater = M2().getLayoutInflater();
            View tabView = layoutInflater.inflate(R.layout.custom_tab, null);
            View v = tabView.findViewById(R.id.icon_tab);
            v.setBackgroundResource(normalIcons[i]);
            tabLayout.e(tabLayout.D().v(v));
        }
    }

    /**
     * Positions without a tab are skipped. An index outside the arrays leaves every tab on its
     * normal icon.
     */
    public void highlightTab(int i) {
        for (int i2 = 0; i2 < normalIcons.length; i2++) {
            TabLayout.Tab tabAt = tabLayout.z(i2);
            if (tabAt != null) {
                if (i == i2) {
                    tabAt.w(selectedIcons[i2]);
                } else {
                    tabAt.w(normalIcons[i2]);
                }
            }
        }

    }

    /**
     * Removes whatever fragment sits in R.id.fl_editor. Nothing happens when the container is
     * empty.
     */
    public void removeEditorFragment() {
        Fragment fragment = M2().R().p0(R.id.fl_editor);
        if (fragment != null) {
            M2().R().r().C(fragment).r();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        AppLog.debugTagged("onTabSelectedEditor", "onTabSelected: " + tab.k());

        // Clearing fl_editor first keeps at most one panel in it before the new one is added.
        removeEditorFragment();

        // tab.k() is matched against TAB_MAIN and TAB_SECONDARY. Any other value adds no panel but
        // still updates the highlight.
        switch (tab.k()) {
            case TAB_MAIN:
                M2().R().r().O(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).D(R.id.fl_editor, RadiusBlurFragment.newInstance().setBlurListener(this)).r();
                break;
            case TAB_SECONDARY:
                Fragment fragment1 = new ColorBlurFragment().setListener(this);
                fragment1.A5(new Bundle());
                M2().R().r().O(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).D(R.id.fl_editor, fragment1).r();
                break;
        }

        highlightTab(tab.k());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Fragment fragment = M2().R().p0(R.id.fl_editor);

        Log.i("onTabSelectedEditor", "onTabReselected: " + tab.k() + " " + fragment);

        // A panel is added only when fl_editor is empty, e.g. after onCollageSelected closed it.
        // Reselecting while a panel is open changes nothing.
        if (fragment == null) {
            switch (tab.k()) {
                case TAB_MAIN:
                    M2().R().r().O(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).D(R.id.fl_editor, RadiusBlurFragment.newInstance().setBlurListener(this)).r();
                    break;
                case TAB_SECONDARY:
                    Fragment fragment1 = new ColorBlurFragment().setListener(this);
                    fragment1.A5(new Bundle());
                    M2().R().r().O(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).D(R.id.fl_editor, fragment1).r();
                    break;
            }
        }
    }

    private void loadArguments() {
        Bundle bundle = R2();
    }

    /**
     * layoutId is ignored. Selecting a collage only closes the open panel.
     */
    @Override
    public void onCollageSelected(int layoutId) {
        removeEditorFragment();
    }
}
