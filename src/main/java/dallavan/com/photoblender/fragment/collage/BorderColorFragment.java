/*
 * Shows a border editing panel with a horizontal strip of background patterns and a color picker,
 * and forwards each choice to a BorderListener. onViewCreated wires up the pattern adapter and the
 * expand button, then opens the picker in container_color_picker, starting from the color found in
 * the arguments. Pattern picks, color picks and expand clicks each arrive through a callback. They
 * are passed on only when a listener has been set, so setListener must be called before the view
 * is used or those events are lost.
 */
package dallavan.com.photoblender.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import app.helper.AppLog;
import dallavan.com.photoblender.adapter.collage.BackgroundAdapter;
import dallavan.com.photoblender.adapter.collage.SpacingDecoration;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import uz.shift.colorpicker.ColorPickerListener;
import uz.shift.colorpicker.ColorPickerView;

public class BorderColorFragment extends BasePermissionFragment implements BackgroundAdapter.BackgroundListener, ColorPickerListener {

    private static final String TAG = BorderColorFragment.class.getSimpleName();

    /**
     * Receiver of every event from this panel; while it is null, each event is dropped.
     */
    private BorderListener listener;

    @Override
    public void onBackPressed() {

    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public BorderColorFragment setListener(BorderListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The expand button reports onCollapse, not an expand event; the host decides what happens to
     * the panel.
     */
    private void onExpandClicked(View v) {
        if (listener != null) {
            listener.onCollapse();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_path_border_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is the adapter's listener, so a tapped pattern reaches
        // onBackgroundSelected and then the BorderListener.
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(requireActivity()).setListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view_backgound);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(backgroundAdapter);

        AppCompatImageView ivExpand = view.findViewById(R.id.ivExpand);
        ivExpand.setOnClickListener(this::onExpandClicked);

        // Without arguments the method returns here, so the pattern list works but no color picker
        // is shown; with a bundle that lacks the key, getInt yields 0.
        if (getArguments() == null) return;
        int borderColor = getArguments().getInt("EXTRA_BORDER_PHOTO_COLOR");
        AppLog.debugTagged(TAG, "borderColor=" + borderColor);

        ColorPickerView.show(requireActivity(), R.id.container_color_picker, borderColor, true, this);
    }
    @Override
    public void onBackgroundSelected(String name) {
        if (listener != null) {
            listener.onBorderPatternSelected(name);
        }
    }

    @Override
    public void onColorSelected(int color) {
        if (listener != null) {
            listener.onBorderColorSelected(color);
        }
    }

    /**
     * Implemented by the host to receive collapse requests, color choices and pattern names from
     * this panel.
     */
    public interface BorderListener {

        void onCollapse();

        void onBorderColorSelected(int color);

        void onBorderPatternSelected(String name);
    }
}
