/*
 * Hosts a tab bar of collage editors for frame, background, ratio and margin. Selecting a tab
 * swaps the matching editor fragment into the activity's fl_editor container. Each sub-editor
 * reports back to this fragment through its own listener interface, and this fragment relays the
 * value to the EditorCallback set by setListener, dropping it while none is set. Starting values
 * come from the arguments: frame colour, background colour and ratio index. ratioIndex is also
 * updated as the ratio editor reports changes, so a reopened ratio editor starts at the last
 * choice. When the collage type is COLLAGE_TEXT, only three tabs are built.
 */
package dallavan.com.photoblender.fragment.collage;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.fragment.BasePermissionFragment;

import com.app.editor.photoeditor.R;
import com.google.android.material.tabs.TabLayout;

import app.helper.AppLog;
import app.helper.LayoutConstants;

public class CollageEditorFragment extends BasePermissionFragment implements TabLayout.OnTabSelectedListener,
        CollageBaseFragment.CollageSelectListener, BackgroundEditorFragment.BackgroundListener,
        FrameEditorFragment.FrameListener, MarginEditorFragment.MarginListener, RatioEditorFragment.RatioChangeListener {
    /**
     * These tab positions follow the order in which icons are added in onViewCreated. Both
     * onTabSelected and onTabReselected switch on them.
     */
    public static final int TAB_FRAME_INDEX = 0;
    public static final int TAB_BG_INDEX = 1;
    public static final int TAB_RATIO_INDEX = 2;
    public static final int TAB_MARGIN_INDEX = 3;
    private TabLayout tabLayout;
    private EditorCallback listener;
    /**
     * Starts at 5, and newInstance may set it. onViewCreated overwrites it whenever arguments
     * exist; if those arguments lack "INDEX_POSITION_RATIO", Bundle.getInt yields 0.
     */
    private int ratioIndex = 5;
    /**
     * Both icon arrays are indexed by tab position. The length of normalIconIds also decides how
     * many tabs are created and how many tabs updateTabIcons walks.
     */
    private int[] normalIconIds = {
            R.drawable.ic_collage_frame,
            R.drawable.ic_btn_bg,
            R.drawable.ic_btn_ratio,
            R.drawable.ic_btn_margin,

    };
    private int[] selectedIconIds = {
            R.drawable.ic_frame_blue,
            R.drawable.ic_btn_bg_blue,
            R.drawable.ic_btn_ratio_blue,
            R.drawable.ic_btn_margin_blue,

    };
    /**
     * Handed to FrameEditorFragment every time the frame tab opens. It stays NO_COLOR only when
     * there are no arguments; if arguments exist without the key, it becomes 0.
     */
    private int frameColor = LayoutConstants.NO_COLOR;

    /**
     * Reads the initial frame colour from the arguments. With no arguments the field keeps its
     * NO_COLOR default.
     */
    private void loadArguments() {
        if(getArguments()==null){
            return;
        }
        this.frameColor = getArguments().getInt("EXTRA_COLOR_FRAME_COLLAGEVIEW");
        AppLog.debug("frameColorCode="+frameColor);
    }

    /**
     * Implemented by the host to receive every value produced by the sub-editors. The margin and
     * round callbacks also carry the slider bounds alongside the value.
     */
    public interface EditorCallback {
        void onColorSelected(int color);

        void onPatternSelected(String pattern);

        void onRatioChanged(int index, float ratio);

        void onMarginChanged(int margin, int min, int max);

        void onRoundChanged(int round, int min, int max);

        void onBackgroundPatternSelected(String name);

        void onFrameColorSelected(int color);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        loadArguments();
        // A ratio index from the arguments takes priority over the one given to newInstance,
        // because this runs after construction.
        if(getArguments()!=null)
        this.ratioIndex = getArguments().getInt("INDEX_POSITION_RATIO");
        tabLayout = v.findViewById(R.id.tab_layout_editor);
        // The listener is registered before any tab is added. As a result, TabLayout's automatic
        // selection of the first added tab reaches onTabSelected and opens the frame editor
        // straight away.
        tabLayout.addOnTabSelectedListener(this);
        // In mode 19 the margin tab is left out
        if (MainActivity.collageType == LayoutConstants.COLLAGE_TEXT) {
            normalIconIds = new int[]{
                    R.drawable.ic_collage_frame,
                    R.drawable.ic_btn_bg,
                    R.drawable.ic_btn_ratio

            };
            selectedIconIds = new int[]{
                    R.drawable.ic_frame_blue,
                    R.drawable.ic_btn_bg_blue,
                    R.drawable.ic_btn_ratio_blue
            };
        }
        // Each tab takes the icon_tab child of an inflated custom_tab layout as its custom view,
        // with the normal icon set as that view's background. With the COLLAGE_TEXT arrays this
        // loop adds three tabs instead of four.
        for (int i = 0; i < normalIconIds.length; i++) {
            View v2 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            View i2 = v2.findViewById(R.id.icon_tab);
            i2.setBackgroundResource(normalIconIds[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(i2));
        }
    }

    public CollageEditorFragment setListener(EditorCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This sets no arguments bundle, so a caller wanting the frame colour or background editor
     * must supply arguments before the view is created. Without arguments, the background tab
     * opens nothing.
     */
    public static CollageEditorFragment newInstance(int ratioIndex) {
        CollageEditorFragment fragment = new CollageEditorFragment();
        fragment.ratioIndex = ratioIndex;
        return fragment;
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * The index is stored only while a listener is set, and it is then forwarded. The stored value
     * is what a later ratio tab passes to RatioEditorFragment.newInstance.
     */
    @Override
    public void onRatioChanged(int index, float ratio) {
        if (listener != null) {
            ratioIndex = index;
            listener.onRatioChanged(index, ratio);
        }
    }

    /**
     * First removes whatever editor is in fl_editor, then commits a replacement for the chosen
     * position, then highlights that tab's icon. For example, position 2 opens RatioEditorFragment
     * at the current ratioIndex. A position with no case removes the old editor and opens nothing.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        AppLog.debugTagged("onTabSelectedEditor", "onTabSelected: " + tab.getPosition());
        removeEditorFragment();
        switch (tab.getPosition()) {
            case TAB_FRAME_INDEX:
                Fragment fragment2 = new FrameEditorFragment().setListener(this);
                Bundle bundle2 = new Bundle();
                // The colour is passed under the same key this fragment reads in loadArguments, so
                // the frame editor receives the initial frame colour.
                bundle2.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", this.frameColor);
                fragment2.setArguments(bundle2);
                // The activity's fragment manager is used, so fl_editor must be a container in the
                // activity layout and not in this fragment's view.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim,
                                R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, fragment2, FrameEditorFragment.class.getSimpleName())
                        .commit();
                break;
            case TAB_BG_INDEX:
                // The background colour is read from "EXTRA_BG_COLLAGEVIEW_COLOR_2" and handed to
                // the editor under "EXTRA_BG_COLLAGEVIEW_COLOR_1". Without arguments this tab
                // leaves fl_editor empty.
                if (getArguments() != null) {
                    int tempColor = getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_2");
                    Fragment fragment1 = new BackgroundEditorFragment().setListener(this);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_1", tempColor);
                    fragment1.setArguments(bundle1);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim,
                                    R.anim.slide_in_up, R.anim.slide_down)
                            .replace(R.id.fl_editor, fragment1)
                            .commit();
                }
                break;
            case TAB_RATIO_INDEX:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim,
                                R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, RatioEditorFragment.newInstance(ratioIndex).setRatioListener(this))
                        .commit();
                break;
            case TAB_MARGIN_INDEX:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim,
                                R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, MarginEditorFragment.newInstance().setListener(this))
                        .commit();
                break;
        }
        // Icons are refreshed even when no editor was opened, as happens for the background tab
        // without arguments.
        updateTabIcons(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Gives tab selectIndex its highlighted icon and every other tab its normal icon. An index
     * outside 0 to length-1 leaves all tabs normal, and tabs that getTabAt cannot find are
     * skipped.
     */
    public void updateTabIcons(int selectIndex) {
        int size = normalIconIds.length;
        for (int i = 0; i < size; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (selectIndex == i) {
                    tab.setIcon(selectedIconIds[i]);
                } else {
                    tab.setIcon(normalIconIds[i]);
                }
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reopens an editor only when fl_editor is empty, such as after selectTab removed
        // it. An editor already shown is left as is.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        Log.i("onTabSelectedEditor", "onTabReselected: " + tab.getPosition() + " " + fragment);
        // The cases match onTabSelected. The difference is that here the ratio and margin editors
        // are also committed with their class-name tags.
        if (fragment == null) {
            int tempColor;
            switch (tab.getPosition()) {
                case TAB_FRAME_INDEX:
                    Fragment fragment2 = new FrameEditorFragment().setListener(this);
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", this.frameColor);
                    fragment2.setArguments(bundle2);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim,
                                    R.anim.slide_in_up, R.anim.slide_down)
                            .replace(R.id.fl_editor, fragment2, FrameEditorFragment.class.getSimpleName())
                            .commit();
                    break;
                case TAB_BG_INDEX:
                    if (getArguments() != null) {
                        tempColor = getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_2");
                        Fragment fragment1 = new BackgroundEditorFragment().setListener(this);
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_1", tempColor);
                        fragment1.setArguments(bundle1);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim,
                                        R.anim.slide_in_up, R.anim.slide_down)
                                .replace(R.id.fl_editor, fragment1)
                                .commit();
                    }
                    break;
                case TAB_RATIO_INDEX:
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim,
                                    R.anim.slide_in_up, R.anim.slide_down)
                            .replace(R.id.fl_editor, RatioEditorFragment.newInstance(ratioIndex).setRatioListener(this), RatioEditorFragment.class.getSimpleName())
                            .commit();
                    break;
                case TAB_MARGIN_INDEX:
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim,
                                    R.anim.slide_in_up, R.anim.slide_down)
                            .replace(R.id.fl_editor, MarginEditorFragment.newInstance().setListener(this), MarginEditorFragment.class.getSimpleName())
                            .commit();
                    break;
            }
        }
    }

    /**
     * This relay and the ones below pass sub-editor values unchanged to the EditorCallback, and
     * drop them while none is set.
     */
    @Override
    public void onColorSelected(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    @Override
    public void onPatternSelected(String pattern) {
        if (listener != null) {
            listener.onPatternSelected(pattern);
        }

    }

    @Override
    public void onBackgroundPatternSelected(String name) {
        if (listener != null) {
            listener.onBackgroundPatternSelected(name);
        }
    }

    /**
     * Only closes the open editor. Tapping the still-selected tab then reopens it through
     * onTabReselected.
     */
    @Override
    public void selectTab(int numberCollage) {
        removeEditorFragment();
    }

    /**
     * Finds the fragment currently in fl_editor through the activity's manager and removes it.
     * Nothing happens when the container is empty, and the fragment must be attached so that
     * getActivity() is non-null.
     */
    public void removeEditorFragment() {
        Fragment editorFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        if (editorFragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(editorFragment)
                    .commit();
        }
    }

    @Override
    public void onMarginChanged(int margin, int min, int max) {
        if (listener != null) {
            listener.onMarginChanged(margin, min, max);
        }
    }

    @Override
    public void onRoundChanged(int round, int min, int max) {
        if (listener != null) {
            listener.onRoundChanged(round, min, max);
        }
    }

    @Override
    public void onFrameColorSelected(int color) {
        if (listener != null) {
            listener.onFrameColorSelected(color);
        }
    }
}
