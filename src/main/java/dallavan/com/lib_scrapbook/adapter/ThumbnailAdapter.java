/*
 * Shows asset thumbnails in a RecyclerView and reports the position of a tapped thumbnail to the
 * listener; it draws no selection.
 */
package dallavan.com.lib_scrapbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import resources.ResourceIds;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    private final ArrayList<String> items;
    private final Context context;
    private OnItemClickListener listener;

    public ThumbnailAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    private void onItemClick(ThumbnailAdapter.ThumbnailViewHolder holder, View view) {
        // Taps are ignored until a listener is set.
        if (listener != null) {
            // The position is read when the tap happens, not when the row was bound, so it follows
            // any shift in the list; it is -1 while the item has no adapter position.
            listener.onThumbnailSelected(holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(
            final ThumbnailAdapter.ThumbnailViewHolder holder, int position) {
        String str = "file:///android_asset/" + items.get(position);
        Glide.with(context).asDrawable().load(str).into(holder.imageView);

        // Set again on every bind, replacing the listener left from the holder's previous item.
        holder.imageView.setOnClickListener((v) -> onItemClick(holder, v));
    }

    @Override
    @NonNull
    public ThumbnailAdapter.ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.itemThumbnail, viewGroup, false);
        return new ThumbnailAdapter.ThumbnailViewHolder(view);
    }

    /**
     * Returns this so the call can be chained.
     */
    public ThumbnailAdapter setOnItemClickListener(ThumbnailAdapter.OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onThumbnailSelected(int position);
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public ThumbnailViewHolder(View view) {
            super(view);
            imageView = view.findViewById(ResourceIds.ViewIds.thumbnailImageView);
        }
    }
}
