/*
 * Binds one rounded image per shared name, loading it from the asset folder
 * BagIconList.bagDirectory, and forwards a tap as the name string to PathListener.onPathSelected.
 */
package dallavan.com.photoblender.adapter.collage;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.collage.CustomRoundImage;
import dallavan.com.photoblender.utils.BagIconList;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import app.editor.PathListener;

import java.util.List;

/**
 * Shows every entry of BagIconList.bagIcons as a tappable thumbnail and reports the tapped name to a
 * PathListener.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternHolder> {
    private final Context context;
    private final List<String> items;
    private PathListener listener;

    /**
     * Uses the same row layout and image id as BackgroundAdapter and TextureAdapter.
     */
    public static class PatternHolder extends RecyclerView.ViewHolder {
        private final CustomRoundImage image;

        public PatternHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.iv_hybrid_bg);
        }
    }

    @NonNull
    public PatternHolder onCreateViewHolder(@NonNull ViewGroup container, int i) {
        return new PatternHolder(LayoutInflater.from(this.context).inflate(R.layout.item_background_pattern, container, false));
    }

    public void onBindViewHolder(PatternHolder patternHolder, int i) {
        // The concatenation turns the inner Uri.parse result back into its source string, so the
        // loaded path is the asset root plus folder plus name, as in FrameAdapter.
        Glide.with(this.context).asBitmap().load(Uri.parse("file:///android_asset/" + Uri.parse(BagIconList.bagDirectory + this.items.get(i)))).into(patternHolder.image);
        patternHolder.image.setOnClickListener(view -> onItemClick(patternHolder, view));
    }

    /**
     * Picks the name by the holder's position at tap time; with no listener set, the tap is
     * dropped.
     */
    private void onItemClick(PatternHolder patternHolder, View view) {
        if (this.listener != null) {
            this.listener.onPathSelected(this.items.get(patternHolder.getAdapterPosition()));
        }
    }

    /**
     * Reads the shared list's current size on every call.
     */
    public int getItemCount() {
        return this.items.size();
    }

    public PatternAdapter(Context context) {
        this.context = context;
        // This is the shared list itself, not a copy, so changes made to BagIconList.bagIcons also
        // change this adapter.
        this.items = BagIconList.bagIcons;
    }

    /**
     * Unlike BackgroundAdapter and TextureAdapter, this returns void and cannot be chained.
     */
    public void setListener(PathListener pathListener) {
        this.listener = pathListener;
    }
}
