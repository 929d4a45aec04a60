/*
 * Shows the blur color tab. onViewCreated wires the tab listener and the blur listener from
 * findEditorFragment, then mounts a new color picker as a child fragment with the transparent
 * color turned off. Each pick comes back through onIndexChanged and goes on to onBlurChanged, and
 * the expand icon asks for tab 1.
 */
package dallavan.com.photoblender.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import uz.shift.colorpicker.ColorPickerListener;
import uz.shift.colorpicker.ColorPickerView;

/**
 * Blur color tab holding only a color picker. Its picks go to colorBlurListener when one is set.
 */
public class ColorBlurFragment extends CollageBaseFragment implements ColorPickerListener {

    /**
     * Null until set; picks that arrive while it is null are dropped.
     */
    private ColorBlurListener colorBlurListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_color_blur, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener(findEditorFragment());
        setColorBlurListener(findEditorFragment());
        view.findViewById(R.id.ivExpand).setOnClickListener(v -> onExpandClicked(v));

        // Unlike the frame tab, no previous color is passed in the picker's arguments.
        Fragment colorPickerFragment = new ColorPickerView().setColorPickerListener(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", false);
        colorPickerFragment.setArguments(bundle);

        // replace swaps out any picker already in the container instead of stacking a second one.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_color_picker, colorPickerFragment).commit();
    }

    @Override
    public void onIndexChanged(int index) {
        // The picker index is passed on unchanged as the blur color.
        if (this.colorBlurListener != null) {
            this.colorBlurListener.onBlurChanged(index);
        }
    }

    private void onExpandClicked(View view) {
        if (getListener() != null) {
            getListener().selectTab(1);
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    public ColorBlurFragment setColorBlurListener(ColorBlurListener listener) {
        this.colorBlurListener = listener;
        return this;
    }

    public interface ColorBlurListener {
        void onBlurChanged(int color);
    }

}
