/*
 * Lists fonts as rows whose preview text is set in each font, and reports a tap to a FontListener
 * as a Typeface. Binding and tapping each build their own Typeface from the row's FontItem path,
 * using the same split by position that defaultCount sets.
 */
package dallavan.com.photoblender.adapter.collage;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.model.FontItem;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
    /**
     * Count of entries at the end of fonts that come from assets; it must not exceed fonts.size(),
     * or no row is bound.
     */
    private final int defaultCount;
    private FontListener listener;
    private final Context context;
    private final List<FontItem> fonts;

    public interface FontListener {
        void onFontSelected(Typeface typeface);
    }

    public static class FontHolder extends RecyclerView.ViewHolder {
        LinearLayoutCompat fontButton;
        TextView previewText;

        public FontHolder(View view) {
            super(view);
            this.fontButton = view.findViewById(R.id.btn_font);
            this.previewText = view.findViewById(R.id.preview_font);
        }
    }

    @NonNull
    public FontHolder onCreateViewHolder(@NonNull ViewGroup container, int i) {
        return new FontHolder(LayoutInflater.from(this.context).inflate(R.layout.collage_text_font, container, false));
    }

    public void onBindViewHolder(@NonNull FontHolder fontHolder, int i) {
        // Out-of-range positions, or a defaultCount larger than the list, leave the holder
        // untouched, so it keeps whatever text and click listener it had before.
        if (i >= 0 && i < this.fonts.size() && this.defaultCount <= this.fonts.size()) {
            FontItem fontItem = this.fonts.get(i);
            fontHolder.previewText.setText(fontItem.getName());
            // Position 0 is the system font, the last defaultCount entries are bundled assets, the rest are files
            Typeface typeface = null;
            // With 10 fonts and defaultCount 3, position 0 is the default, positions 1 to 6 are
            // read from files and positions 7 to 9 come from assets.
            if (i == 0) {
                typeface = Typeface.DEFAULT;
            } else if (i < this.fonts.size() - this.defaultCount) {
                typeface = Typeface.createFromFile(fontItem.getPath());
            } else {
                typeface = Typeface.createFromAsset(this.context.getAssets(), fontItem.getPath());
            }
            fontHolder.previewText.setTypeface(typeface);
            fontHolder.fontButton.setOnClickListener(view -> onItemClick(fontHolder, fontItem, view));
        }
    }

    private void onItemClick(FontHolder fontHolder, FontItem fontItem, View view) {

        Typeface createFromAsset;
        // Uses the position at tap time but the FontItem captured at bind time, and loads the
        // Typeface again instead of reusing the one set on the preview.
        if (fontHolder.getAdapterPosition() == 0) {
            createFromAsset = Typeface.DEFAULT;
        } else if (fontHolder.getAdapterPosition() < this.fonts.size() - this.defaultCount) {
            createFromAsset = Typeface.createFromFile(fontItem.getPath());
        } else {
            createFromAsset = Typeface.createFromAsset(this.context.getAssets(), fontItem.getPath());
        }
        if (this.listener != null) {
            this.listener.onFontSelected(createFromAsset);
        }
    }

    public int getItemCount() {

        return this.fonts.size();
    }

    /**
     * Keeps the caller's list itself, so its size and contents are read live on each bind and
     * count.
     */
    public FontAdapter(Context context, List<FontItem> fonts, int defaultCount) {

        this.context = context;
        this.fonts = fonts;
        this.defaultCount = defaultCount;
    }

    public void setListener(FontListener fontListener) {
        this.listener = fontListener;
    }
}
