// Stand-in for an unavailable library, written from the callers in this app only: a row
// of colour swatches shown in the given container; a tap reports the ARGB colour.
package uz.shift.colorpicker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the colour picker library (not served by any registry): a row of colour swatches,
 * with a transparent one first when EXTRA_HAS_TRANSPARENT_COLOR is set; a tap reports the colour.
 */
public class ColorPickerView extends Fragment {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFF8BC34A, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E};
    private ColorPickerListener listener;
    private int color;

    public ColorPickerView setColorPickerListener(ColorPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerView setListener(ColorPickerListener listener) {
        return setColorPickerListener(listener);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public static void showInContainer(FragmentActivity activity, int containerId, int prevColor, boolean hasTransparent, ColorPickerListener listener) {
        attach(new ColorPickerView().setListener(listener), activity, containerId, prevColor, hasTransparent);
    }

    public static void show(FragmentActivity activity, int containerId, int color, boolean hasTransparent, ColorPickerListener listener) {
        attach(new ColorPickerView().setListener(listener), activity, containerId, color, hasTransparent);
    }

    public static void attach(ColorPickerView picker, FragmentActivity activity, int containerId, int color, boolean hasTransparent) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_PREV_BORDER_COLOR", color);
        bundle.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", hasTransparent);
        picker.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, picker).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        color = args.getInt("EXTRA_PREV_BORDER_COLOR", color);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(getContext());
        if (args.getBoolean("EXTRA_HAS_TRANSPARENT_COLOR")) {
            row.addView(swatch(Color.TRANSPARENT), size, size);
        }
        for (int c : COLORS) {
            row.addView(swatch(c), size, size);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(row);
        return scroll;
    }

    private View swatch(int c) {
        View view = new View(getContext());
        view.setBackgroundColor(c == Color.TRANSPARENT ? Color.LTGRAY : c);
        view.setTag(c);
        view.setOnClickListener(v -> {
            color = c;
            if (listener != null) {
                listener.onColorSelected(c);
            }
        });
        return view;
    }
}
