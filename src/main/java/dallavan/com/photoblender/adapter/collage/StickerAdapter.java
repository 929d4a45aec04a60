/*
 * Shows sticker images from the app assets in a RecyclerView and reports taps to a StickerListener
 * by row position. Each string in the caller's list is a path inside the assets, loaded through
 * Glide.
 */
package dallavan.com.photoblender.adapter.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    private final Context context;
    /**
     * Holds the caller's list by reference, so the position the listener gets indexes into that
     * same list.
     */
    private final ArrayList<String> items;
    private StickerListener listener;

    public interface StickerListener {
        void onStickerSelected(int i);
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        public LinearLayoutCompat container;
        public ImageView stickerImage;

        public StickerHolder(View view) {
            super(view);
            this.stickerImage = view.findViewById(R.id.item_sticker_img);
            this.container = view.findViewById(R.id.llItemSticker);
        }
    }

    @NonNull
    public StickerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent's context instead of the stored one.
        return new StickerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycle_sticker, viewGroup, false));
    }

    public void onBindViewHolder(StickerHolder stickerHolder, int i) {
        // Paths go straight after the asset root, with no folder prefix added here.
        Glide.with(this.context).asBitmap().load("file:///android_asset/" + this.items.get(i)).into(stickerHolder.stickerImage);
        stickerHolder.stickerImage.setOnClickListener(view -> onItemClick(stickerHolder, view));
    }

    private void onItemClick(StickerHolder stickerHolder, View view) {
        if (this.listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row has no
            // position, and that value is passed on as is.
            this.listener.onStickerSelected(stickerHolder.getAdapterPosition());
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public StickerAdapter setListener(StickerListener stickerListener) {
        this.listener = stickerListener;
        return this;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public StickerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }
}
