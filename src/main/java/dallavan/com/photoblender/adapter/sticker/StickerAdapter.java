/*
 * Lists sticker images from assets in a RecyclerView and passes the tapped sticker's
 * asset-relative path to a listener. It keeps no selection state, so a tap never rebinds rows.
 */
package dallavan.com.photoblender.adapter.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private final Context context;
    /**
     * Paths relative to the assets folder; the same string is both loaded as a thumbnail and
     * reported on tap.
     */
    private final ArrayList<String> stickers;

    private OnStickerClickListener listener;
    public interface OnStickerClickListener {
        void onItemClick(String stickerPath);
    }

    public StickerAdapter(Context context, ArrayList<String> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    private void onItemClick(String stickerPath, View v) {
        // With no listener set, taps are ignored.
        if (listener != null) listener.onItemClick(stickerPath);
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerViewHolder holder, final int position) {
        String stickerPath = stickers.get(position);
        String path = "file:///android_asset/" + stickers.get(position);
        // asBitmap makes Glide decode the asset as a single still bitmap, so an animated image
        // shows one frame.
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(path)
                .into(holder.icon);

        holder.icon.setOnClickListener(view -> onItemClick(stickerPath, view));
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View layoutView = LayoutInflater.from(context).inflate(
                R.layout.icon_sticker_item,
                parent,
                false);
        return new StickerViewHolder(layoutView);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public StickerAdapter setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
        }
    }
}
