/*
 * Builds the background tab: a horizontal pattern list and a color picker seeded with the previous
 * background color from the arguments. The fragment is the listener for both the pattern adapter
 * and the picker, and relays each pick to backgroundListener. onViewCreated takes
 * backgroundListener and the tab listener from findMenuFragment. Color events from either color
 * callback end in onColorSelected, pattern paths end in onBackgroundPatternSelected, and the
 * expand icon asks the tab listener for tab 1.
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

import app.helper.AppLog;
import app.editor.PathListener;
import app.editor.ValueListener;
import dallavan.com.photoblender.adapter.collage.PatternAdapter;
import dallavan.com.photoblender.adapter.collage.SpacingDecoration;
import uz.shift.colorpicker.ColorPickerListener;
import uz.shift.colorpicker.ColorPickerView;

/**
 * Background tab with a pattern list and a color picker. Picks are forwarded to backgroundListener
 * when one is set.
 */
public class BackgroundEditorFragment extends CollageBaseFragment implements ValueListener, PathListener, ColorPickerListener {
    /**
     * Tag built from the class's simple name, used for the debug log in onViewCreated.
     */
    private static final String TAG = BackgroundEditorFragment.class.getSimpleName();
    /**
     * Receiver of color and pattern picks. It stays null until setBackgroundListener runs, and
     * each callback checks for null first, so picks made without a receiver are dropped.
     */
    private BackgroundListener backgroundListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_background_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When getArguments() returns null the tab stays empty: no listener, pattern list or color picker is
        // set up.
        if (this.getArguments() == null) {
            return;
        }
        // The same findMenuFragment result is used both as the tab switcher and as the background
        // receiver.
        setListener(findMenuFragment());
        setBackgroundListener(findMenuFragment());

        PatternAdapter patternAdapter = new PatternAdapter(requireActivity());
        // Registering this fragment makes pattern taps come back through onPathSelected.
        patternAdapter.setListener(this);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
        final RecyclerView recyclerView = view.findViewById(R.id.listBackgroundEditor);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(patternAdapter);

        // Bundle.getInt returns 0 when the key is absent, so the picker then starts from 0.
        final int prevBG_Color = this.getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_1");
        AppLog.debugTagged(TAG, "onColorSelected prevBgColor="
                + prevBG_Color + "_|_NO_COLOR_VALUE=30212");
        view.findViewById(R.id.ivExpand).setOnClickListener(v -> onExpandClicked(v));

        // The picker is placed in container_color_picker with the previous color, and it reports
        // picks back to this fragment.
        ColorPickerView.showInContainer(requireActivity(),
                R.id.container_color_picker, prevBG_Color,
                true, BackgroundEditorFragment.this);
    }

    @Override
    public void onValueChanged(int value) {
        // Forwards the value unchanged as a color.
        if (this.backgroundListener != null) {
            this.backgroundListener.onColorSelected(value);
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // The index from the color picker is passed on unchanged as the color argument, the same
        // path onValueChanged takes.
        if (this.backgroundListener != null) {
            this.backgroundListener.onColorSelected(index);
        }
    }

    @Override
    public void onPathSelected(String name) {
        // A pattern path is passed on as the name given to onBackgroundPatternSelected.
        if (this.backgroundListener != null) {
            this.backgroundListener.onBackgroundPatternSelected(name);
        }
    }

    /**
     * Asks the tab listener to switch to tab 1. Nothing happens when no tab listener is set.
     */
    private void onExpandClicked(View view) {
        if (getListener() != null) {
            getListener().selectTab(1);
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public BackgroundEditorFragment setBackgroundListener(BackgroundListener listener) {
        this.backgroundListener = listener;
        return this;
    }

    /**
     * Implemented by whatever receives background picks: colors as ints and patterns by name.
     */
    public interface BackgroundListener {
        void onColorSelected(int color);

        void onBackgroundPatternSelected(String name);

    }
}
