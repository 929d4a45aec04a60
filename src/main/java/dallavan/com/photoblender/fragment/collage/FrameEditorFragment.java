/*
 * Builds the frame tab: a horizontal frame pattern list and, when arguments exist, a color picker
 * seeded with the previous border color and offering a transparent color. Pattern names arrive
 * through onNameChanged and go to onPatternSelected. Colors arrive from the picker through
 * onIndexChanged and from a ColorAdapter callback through onColorSelected, and both go to
 * onFrameColorSelected. Both listeners come from findMenuFragment, and the expand icon asks for
 * tab 0, unlike the background and blur tabs, which ask for tab 1.
 */
package dallavan.com.photoblender.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import app.editor.NameListener;
import dallavan.com.photoblender.adapter.ColorAdapter;
import dallavan.com.photoblender.adapter.collage.FrameAdapter;
import dallavan.com.photoblender.adapter.collage.SpacingDecoration;
import uz.shift.colorpicker.ColorPickerListener;
import uz.shift.colorpicker.ColorPickerView;

/**
 * Frame tab with a frame pattern list and a color picker. Pattern names and frame colors go to
 * frameListener when one is set.
 */
public class FrameEditorFragment extends CollageBaseFragment implements NameListener, ColorAdapter.OnColorSelectedListener, ColorPickerListener {
    /**
     * Null until set. Each callback checks it, so picks made without a receiver are dropped.
     */
    private FrameListener frameListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_frame_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener and the pattern list are set up before the getArguments() check, so they work even
        // when only the color picker is skipped.
        setListener(findMenuFragment());
        setFrameListener(findMenuFragment());

        FrameAdapter frameAdapter = new FrameAdapter(requireActivity());
        // Registering this fragment makes frame taps come back through onNameChanged.
        frameAdapter.setListener(this);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
        final RecyclerView recyclerView = view.findViewById(R.id.listFramePattern);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(frameAdapter);

        view.findViewById(R.id.ivExpand).setOnClickListener(v -> onExpandClicked(v));

        if (FrameEditorFragment.this.getArguments() == null) {
            return;
        }
        // A missing key reads as 0, which is then handed to the picker as its previous border
        // color.
        final int prevBorderColor = FrameEditorFragment.this.getArguments().getInt("EXTRA_COLOR_FRAME_COLLAGEVIEW");
        Fragment colorPickerFragment = new ColorPickerView().setColorPickerListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_PREV_BORDER_COLOR", prevBorderColor);
        // Unlike the blur tab, this picker is asked to include a transparent color.
        bundle.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", true);
        colorPickerFragment.setArguments(bundle);

        // The picker goes into the child fragment manager, so its lifecycle is tied to this
        // fragment's.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_color_picker, colorPickerFragment).commit();
    }

    @Override
    public void onIndexChanged(int index) {
        // The picker index is forwarded unchanged as the frame color.
        if (this.frameListener != null) {
            this.frameListener.onFrameColorSelected(index);
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Same destination as onIndexChanged, so either source sets the frame color.
        if (this.frameListener != null) {
            this.frameListener.onFrameColorSelected(color);
        }
    }

    @Override
    public void onNameChanged(String name) {
        if (this.frameListener != null) {
            this.frameListener.onPatternSelected(name);
        }
    }

    private void onExpandClicked(View view) {
        if (getListener() != null) {
            // Nothing happens when no tab listener is set.
            getListener().selectTab(0);
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    public FrameEditorFragment setFrameListener(FrameListener listener) {
        this.frameListener = listener;
        return this;
    }

    public interface FrameListener {
        void onPatternSelected(String iconName);

        void onFrameColorSelected(int color);
    }
}
