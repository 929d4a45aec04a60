/*
 * Shows a horizontal list of aspect ratios and turns the picked position into a ratio value for a
 * RatioChangeListener. newInstance stores the starting position, which onViewCreated hands to
 * RatioAdapter along with the list from EditorUtils.getRatios. The adapter's selection callback
 * and onProgress both map the position through getRatioByIndex and report the pair (index, ratio).
 * Positions with no mapped value are dropped rather than reported. The expand button asks the
 * menu-side listener to show tab 2.
 */
package dallavan.com.photoblender.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import app.editor.ProgressCallback;
import dallavan.com.photoblender.adapter.collage.RatioAdapter;
import dallavan.com.photoblender.adapter.collage.SpacingDecoration;
import dallavan.com.photoblender.utils.EditorUtils;

public class RatioEditorFragment extends CollageBaseFragment implements ProgressCallback, RatioAdapter.RatioListener {

    /**
     * Kept in a field rather than in the arguments Bundle, so it stays 0 unless set by
     * newInstance.
     */
    private int ratioIndex = 0;
    private RatioChangeListener ratioListener;

    public static RatioEditorFragment newInstance(int idRatio) {
        RatioEditorFragment fragment = new RatioEditorFragment();
        fragment.setArguments(new Bundle());
        fragment.ratioIndex = idRatio;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerRatio = view.findViewById(R.id.rv_ratios);
        recyclerRatio.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // 15 is passed to SpacingDecoration as the gap between ratio items.
        recyclerRatio.addItemDecoration(new SpacingDecoration(15));
        RatioAdapter ratioAdapter = new RatioAdapter(getActivity(), EditorUtils.getRatios(), recyclerRatio, ratioIndex)
                .setListener(this);
        recyclerRatio.setAdapter(ratioAdapter);

        // Unlike the radius panel, this panel gets its listener from findMenuFragment.
        setListener(findMenuFragment());

        view.findViewById(R.id.ivExpand).setOnClickListener(this::onExpandClick);
    }

    private void onExpandClick(View view) {
        if(getListener()!=null) {
            getListener().selectTab(2);
        }
    }

    @Override
    public void onRatioSelected(int selectedIndex) {

        float ratio = getRatioByIndex(selectedIndex);
        // 0 marks a position outside 0..10, and such picks are ignored instead of being reported.
        if (Float.compare(ratio, 0f) == 0)
            return;

        if (ratioListener != null) {
            ratioListener.onRatioChanged(selectedIndex, ratio);
        }
    }

    /**
     * Follows the same path as onRatioSelected, so either callback produces an identical report
     * for the same index.
     */
    @Override
    public void onProgress(int index) {
        float ratio = getRatioByIndex(index);
        if (Float.compare(ratio, 0f) == 0)
            return;

        if (ratioListener != null) {
            ratioListener.onRatioChanged(index, ratio);
        }
    }

    /**
     * Maps positions 0..10 to ascending values from 0.5 to 2. For example, 1 gives 0.5625 (9/16),
     * 5 gives 1, and 9 gives 1.7777778 (16/9). Any other position, including a negative one, falls
     * through to 0.
     */
    private float getRatioByIndex(int position) {
        switch (position) {
            case 0:
                return 0.5f;
            case 1:
                return 0.5625f;
            case 2:
                return 0.6666667f;
            case 3:
                return 0.75f;
            case 4:
                return 0.8f;
            case 5:
                return 1f;
            case 6:
                return 1.25f;
            case 7:
                return 1.3333334f;
            case 8:
                return 1.5f;
            case 9:
                return 1.7777778f;
            case 10:
                return 2f;
        }
        return 0f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_ratio_editor, container, false);
    }

    public interface RatioChangeListener {
        void onRatioChanged(int ratioIndex, float newRatio);
    }

    /**
     * Returns this for chaining; without a listener, selections are dropped.
     */
    public RatioEditorFragment setRatioListener(RatioChangeListener ratioChangeListener) {
        this.ratioListener = ratioChangeListener;
        return this;
    }
}
