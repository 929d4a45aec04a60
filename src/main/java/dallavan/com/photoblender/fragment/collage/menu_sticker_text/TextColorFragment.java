/*
 * Bottom panel for picking a color for a text sticker, either from a horizontal TextureAdapter
 * list or from an attached ColorPickerView. Setup runs only when arguments are present. The picker
 * starts at the color stored under KEY_BG_COLOR_TEXT, and after layout the panel is moved to sit
 * just above the tab layout. Picks and text submissions go to the ColorPickListener set through
 * setColorPickListener, and are dropped when none is set.
 */
package dallavan.com.photoblender.fragment.collage.menu_sticker_text;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import app.editor.IndexCallback;
import app.editor.ResourceCallback;
import app.editor.TextCallback;
import app.helper.AppLog;
import dallavan.com.photoblender.adapter.collage.TextureAdapter;
import dallavan.com.photoblender.utils.PrefsManager;
import uz.shift.colorpicker.ColorPickerListener;
import uz.shift.colorpicker.ColorPickerView;

public class TextColorFragment extends BaseTextMenuFragment implements ResourceCallback, TextCallback, IndexCallback, ColorPickerListener {

    private static final String TAG = TextColorFragment.class.getSimpleName();

    private ColorPickListener colorListener;

    private RecyclerView backgroundRecycler;
    private TextureAdapter colorAdapter;
    private ColorPickerView colorPicker;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When this return is taken, the list, picker and expand button are never set up, so
        // setSelectedColor must not be called afterwards.
        if (getArguments()==null)
            return;

        int textColor = getArguments()
                .getInt("EXTRA_TEXT_COLOR_1");

        int noColor = 0;
        PrefsManager prefs = PrefsManager.getInstance();
        int defaultValue = prefs.getInt("KEY_BG_COLOR_TEXT", Color.BLACK);
        // A stored 0 is treated as no color and replaced by black; when nothing is stored the
        // default is black as well.
        int customColor = defaultValue == noColor ? Color.BLACK : defaultValue;

        colorAdapter = new TextureAdapter(getActivity());
        colorAdapter.setListener(this);
        backgroundRecycler = getView().findViewById(R.id.recycle_view_backgound);
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        backgroundRecycler.setAdapter(colorAdapter);

        AppLog.debugTagged(TAG, "onColorSelected mTextPaletteBar=" + customColor + "_|_NO_COLOR_VALUE=30212");
        colorPicker = new ColorPickerView().setListener(this);
        // The picker is placed into the activity's R.id.container_color_picker and starts on
        // customColor.
        ColorPickerView.attach(colorPicker, getActivity(), R.id.container_color_picker, customColor, false);

        view.findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(menuListener !=null) {
                    // Asks the menu listener, when present, to switch to tab 1.
                    menuListener.onTabSelected(1);
                }
            }
        });

        // Posted because heights are still 0 during onViewCreated, before the view has been laid
        // out.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Moves the panel so its bottom meets the top of the tab layout; with content 1600
                // px, panel 400 and tab layout 150, translationY becomes 1050.
                float moveTo = requireActivity().findViewById(R.id.content_main).getHeight()
                        - view.getHeight() - getArguments().getFloat("EXTRA_TAB_LAYOUT_HEIGHT");
                view.setTranslationY(moveTo);
            }
        });

        //Block click to ui below
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_bg_tint_text, container, false);
    }

    /**
     * A color chosen from the list goes out unchanged as the new tint.
     */
    @Override
    public void onResourceSelected(@ColorInt int color) {
        AppLog.debug("onMenuColorBackgroundClickListener=" + color);
        if(colorListener !=null) {
            colorListener.onColorSelected(color);
        }
    }

    @Override
    public void onIndexChanged(int index) {
        AppLog.debugTagged(TAG, "onColorChanged=" + index);
        if(colorListener !=null) {
            colorListener.onColorSelected(index);
        }
    }

    @Override
    public void onTextSubmitted(String dataText) {
        AppLog.debug("onMenuHybridBackgroundClickListener=" + dataText);
        if(colorListener !=null) {
            colorListener.onHybridBackgroundSelected(dataText);
        }
    }

    /**
     * Drives the picker directly, so it works only after onViewCreated has built the picker with
     * arguments present.
     */
    public void setSelectedColor(int selectedColor) {
        colorPicker.setColor(selectedColor);
    }

    public interface ColorPickListener {
        void onColorSelected(int newTint);
        void onHybridBackgroundSelected(String dataText);
    }

    /**
     * Returns this so it can be chained where the fragment is created.
     */
    public TextColorFragment setColorPickListener(ColorPickListener colorListener) {
        this.colorListener = colorListener;
        return this;
    }

}
