/*
 * Builds two horizontal lists in the inflated layout, one of colors from a resource array and one
 * of patterns from EditorUtils. The fragment itself is the callback for both adapters.
 * onResourceSelected forwards a color int as a color pick, and onTextChanged forwards an asset
 * path as a pattern pick, each to the TextStyleListener given in newInstance. All setup runs in
 * onViewCreated because it looks up views through getView().
 */
package dallavan.com.photoblender.fragment.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import app.editor.TextAndResourceCallback;
import dallavan.com.photoblender.adapter.text.ColorAdapter;
import dallavan.com.photoblender.adapter.text.PatternAdapter;
import dallavan.com.photoblender.utils.EditorUtils;

public class TextStyleFragment extends TextBaseFragment implements TextAndResourceCallback {
    private TextStyleListener textStyleListener;
    private RecyclerView patternRecycler;
    private RecyclerView colorRecycler = null;
    private ColorAdapter colorAdapter = null;

    private void setupColorPicker() {
        // Colors come from an integer-array resource, and each entry is a packed color int handed
        // to the adapter.
        int[] colorList = getContext().getResources().getIntArray(R.array.color_picker);
        colorAdapter = new ColorAdapter(getContext(), colorList).setListener(this);
        // getView() is non-null only after onCreateView has returned, so this method must run from
        // onViewCreated or later.
        colorRecycler = getView().findViewById(R.id.recycle_view);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
    }

    private void setupPatternList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.requireContext(), LinearLayoutManager.HORIZONTAL, false);
        patternRecycler.setLayoutManager(layoutManager);
        PatternAdapter patternAdapter = new PatternAdapter(getContext(), EditorUtils.patterns, EditorUtils.patternThumbs).setListener(this);
        patternRecycler.setAdapter(patternAdapter);
    }

    public static TextStyleFragment newInstance(TextStyleListener listener) {
        TextStyleFragment fragment = new TextStyleFragment();
        fragment.textStyleListener = listener;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Patterns are loaded before any adapter is built, because setupPatternList reads
        // EditorUtils.patterns and patternThumbs.
        EditorUtils.loadPatterns();
        // This lookup must happen before setupPatternList, which uses patternRecycler without a
        // null check.
        findPatternView();
        setupColorPicker();
        setupPatternList();
    }

    @Override
    public void onTextChanged(String assetPath) {
        // The listener is only assigned through newInstance, so it can be null and is checked
        // before each forward.
        if (textStyleListener != null) {
            textStyleListener.onPatternPicked(assetPath);
        }
    }

    @Override
    public void onResourceSelected(@ColorInt int selectedColor) {
        if (textStyleListener != null) {
            textStyleListener.onColorPicked(selectedColor);
        }
    }

    public interface TextStyleListener {
        void onColorPicked(@ColorInt int selectedColor);

        void onPatternPicked(String assetPath);
    }

    private void findPatternView() {
        patternRecycler = getView().findViewById(R.id.recycle_view_pattenr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, and the fragment manager adds
        // the returned view itself.
        return inflater.inflate(R.layout.text_setting_fragment, container, false);
    }
}
