/*
 * Shows texture thumbnails taken from BagIconList.bagIcons, loading each from the
 * EditorUtils.pathPrefix asset folder with a centre crop, and hands the tapped name to
 * TextCallback.onTextSubmitted. The names are copied once at construction, so the row count stays
 * fixed afterwards.
 */
package dallavan.com.photoblender.adapter.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.collage.CustomRoundImage;
import dallavan.com.photoblender.utils.BagIconList;
import dallavan.com.photoblender.utils.EditorUtils;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.editor.TextCallback;

import java.util.ArrayList;
import java.util.List;

public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.TextureHolder> {
    private final Context context;
    /**
     * Private copy filled in the constructor; the shared list is not changed through it.
     */
    private final List<String> items = new ArrayList();
    private TextCallback listener = null;


    /**
     * Uses the same row layout and image id as BackgroundAdapter and PatternAdapter.
     */
    public static class TextureHolder extends RecyclerView.ViewHolder {
        private final CustomRoundImage image;

        public TextureHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.iv_hybrid_bg);
        }
    }

    @NonNull
    public TextureHolder onCreateViewHolder(@NonNull ViewGroup container, int i) {
        return new TextureHolder(LayoutInflater.from(this.context).inflate(R.layout.item_background_pattern, container, false));
    }

    public void onBindViewHolder(TextureHolder textureHolder, int i) {
        // Uses the same folder as BackgroundAdapter, but centerCropTransform makes Glide crop each
        // image to fill the rounded view.
        Glide.with(this.context).asBitmap().load("file:///android_asset/" + EditorUtils.pathPrefix + this.items.get(i)).apply(RequestOptions.centerCropTransform()).into(textureHolder.image);
        textureHolder.image.setOnClickListener(view -> onItemClick(textureHolder, view));
    }

    /**
     * Passes the name, not the position, and drops the tap while no listener is set.
     */
    private void onItemClick(TextureHolder textureHolder, View view) {
        if (this.listener != null) {
            this.listener.onTextSubmitted(this.items.get(textureHolder.getAdapterPosition()));
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    public TextureAdapter(Context context) {
        this.context = context;
        this.items.clear();
        // Copies the shared names so that the removal below leaves BagIconList.bagIcons unchanged.
        this.items.addAll(BagIconList.bagIcons);
        // Drops the first name, so position i here is position i+1 in BagIconList.bagIcons. An empty
        // names list makes this throw IndexOutOfBoundsException.
        this.items.remove(0);
    }

    /**
     * Returns this so setting the listener can be chained onto the constructor.
     */
    public TextureAdapter setListener(TextCallback textCallback) {
        this.listener = textCallback;
        return this;
    }
}
