/*
 * Builds the text font tab: a horizontal font list that starts with the system font and then lists
 * every file under assets/fonts, plus a letter spacing bar. Font picks come back from FontAdapter
 * through onFontSelected, and spacing changes come through onProgressChanged. Both are passed on
 * to the TextFontListener given by setFontListener, and both are dropped while that listener is
 * null. The expand button reports tab 0 to the base class's menu listener.
 */
package dallavan.com.photoblender.fragment.collage.menu_sticker_text;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.adapter.collage.FontAdapter;
import dallavan.com.photoblender.model.FontItem;

/**
 * Text tab 0: the font list (system font, then the fonts under assets/fonts) and the letter
 * spacing bar (0..100 = 0..1 em).
 */
public class StickerMenuFragment extends BaseTextMenuFragment implements FontAdapter.FontListener, SeekBar.OnSeekBarChangeListener {
    private TextFontListener fontListener;

    public interface TextFontListener {
        void onFontChanged(Typeface typeface);

        void onLetterSpacingChanged(float letterSpacing);
    }

    /**
     * Returns this so the setter can be chained right after construction.
     */
    public StickerMenuFragment setFontListener(TextFontListener listener) {
        this.fontListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_font, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<FontItem> fonts = new ArrayList<>();
        // A null path marks the system font entry.
        fonts.add(new FontItem("Default", null));
        // Starts empty so that a failed asset listing still reaches the loop, which then adds
        // nothing and leaves only the default entry.
        String[] assetFonts = new String[0];
        try {
            assetFonts = requireContext().getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : assetFonts) {
            // The file name serves as the label and, with the folder prefix, as the asset path, so
            // "arvo.ttf" becomes "fonts/arvo.ttf".
            fonts.add(new FontItem(name, "fonts/" + name));
        }
        // The count passed is the number of asset fonts, one less than the list size because of
        // the default entry at position 0.
        FontAdapter adapter = new FontAdapter(requireContext(), fonts, assetFonts.length);
        adapter.setListener(this);
        RecyclerView list = view.findViewById(R.id.listFont);
        list.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        ((AppCompatSeekBar) view.findViewById(R.id.sb_letter_spacing)).setOnSeekBarChangeListener(this);
        view.findViewById(R.id.ivExpand).setOnClickListener(v -> {
            if (menuListener != null) {
                menuListener.onTabSelected(0);
            }
        });
        // Same bottom alignment as the other text tabs
        view.post(() -> view.setTranslationY(requireActivity().findViewById(R.id.content_main).getHeight()
                - view.getHeight() - getArguments().getFloat("EXTRA_TAB_LAYOUT_HEIGHT")));
        // An empty listener makes the panel clickable, so taps on its blank parts are consumed
        // here and don't reach the views beneath it.
        view.setOnClickListener(v -> {
        });
    }

    @Override
    public void onFontSelected(Typeface typeface) {
        if (fontListener != null) {
            fontListener.onFontChanged(typeface);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fontListener != null) {
            // Maps progress straight to em, so 35 gives 0.35. fromUser is not checked, so changes
            // made from code are forwarded too.
            fontListener.onLetterSpacingChanged(progress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
