/*
 * Fills a RecyclerView with background thumbnails named in BagIconList.bagIcons. Each row loads
 * its image with Glide from the app assets, and a tap hands that row's name to the
 * BackgroundListener given through setListener. The name list is copied once when the adapter is
 * built. The listener is read at tap time, so it can be set before or after binding.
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
import dallavan.com.photoblender.utils.EditorUtils;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {
    private final Context context;
    /**
     * Private copy of the names, filled in the constructor; its size is the row count.
     */
    private final List<String> items = new ArrayList();
    private BackgroundListener listener;

    /**
     * Receives the name string of the tapped row, not its position.
     */
    public interface BackgroundListener {
        void onBackgroundSelected(String str);
    }

    public static class BackgroundHolder extends RecyclerView.ViewHolder {
        private final CustomRoundImage image;

        public BackgroundHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.iv_hybrid_bg);
        }
    }

    @NonNull
    public BackgroundHolder onCreateViewHolder(@NonNull ViewGroup container, int i) {
        return new BackgroundHolder(LayoutInflater.from(this.context).inflate(R.layout.item_background_pattern, container, false));
    }

    public void onBindViewHolder(BackgroundHolder backgroundHolder, int i) {
        // Uses EditorUtils.pathPrefix, not BagIconList.bagDirectory, so the same names resolve
        // under a different asset folder than in PatternAdapter and FrameAdapter.
        Glide.with(this.context).asBitmap().load(Uri.parse("file:///android_asset/" + EditorUtils.pathPrefix + this.items.get(i))).into(backgroundHolder.image);
        backgroundHolder.image.setOnClickListener(view -> onItemClick(backgroundHolder, view));
    }

    /**
     * Looks up the name by the holder's position at tap time rather than by the bind index, and
     * does nothing while no listener is set.
     */
    private void onItemClick(BackgroundHolder backgroundHolder, View view) {
        if (this.listener != null) {
            this.listener.onBackgroundSelected(this.items.get(backgroundHolder.getAdapterPosition()));
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    public BackgroundAdapter(Context context) {
        this.context = context;
        this.items.clear();
        // Copies the names into a private list, so later changes to BagIconList.bagIcons do not show
        // up here.
        this.items.addAll(BagIconList.bagIcons);
    }

    /**
     * Returns this adapter so the call can be chained onto the constructor.
     */
    public BackgroundAdapter setListener(BackgroundListener backgroundListener) {
        this.listener = backgroundListener;
        return this;
    }
}
