/*
 * Shows asset thumbnails and marks the selected row by its background colour instead of a border.
 * Selection starts at position 0. Each click on a row's background layout moves it, tells the
 * listener, and refreshes the old and new rows so their backgrounds are redrawn.
 */
package dallavan.com.lib_scrapbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import resources.ResourceIds;

public class SelectableThumbnailAdapter extends RecyclerView.Adapter<SelectableThumbnailAdapter.SelectableViewHolder> {
    private final ArrayList<String> items;
    private final Context context;
    private int previousPosition = 0;
    /**
     * Starts at 0, so the first row is highlighted before any click.
     */
    private int selectedPosition = 0;
    private OnItemClickListener listener;

    public SelectableThumbnailAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    private void onItemClick(final SelectableViewHolder holder, View view) {
        // The old selection is saved first so both the old and the new position can be passed to
        // notifyItemChanged.
        previousPosition = selectedPosition;
        // Read at click time; for example, with row 2 selected, a tap on row 5 sets
        // previousPosition to 2 and selectedPosition to 5, so row 2 is rebound transparent and row
        // 5 coloured.
        selectedPosition = holder.getAdapterPosition();
        if (listener != null) {
            listener.onSelectableThumbnailSelected(selectedPosition);
        }
        // Unlike the border adapters, notifyItemChanged runs for both positions even when no listener is set.
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(final SelectableThumbnailAdapter.SelectableViewHolder holder, int position) {
        String str = "file:///android_asset/" + this.items.get(position);
        Glide.with(context).asDrawable().load(str).into(holder.imageView);
        // The click listener is set on backgroundLayout, not on the image view, while the colour
        // below is applied to itemView.
        holder.backgroundLayout.setOnClickListener(v -> onItemClick(holder, v));

        // Other rows are set transparent, which clears any colour a recycled holder carries from
        // the old selection.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(ResourceIds.ColorIds.selectedBackground));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    @NonNull
    public SelectableThumbnailAdapter.SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.itemSelectableThumbnail, viewGroup, false);
        return new SelectableViewHolder(view);
    }

    public SelectableThumbnailAdapter setOnItemClickListener(SelectableThumbnailAdapter.OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        return this;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface OnItemClickListener {
        void onSelectableThumbnailSelected(int position);
    }

    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final LinearLayoutCompat backgroundLayout;

        public SelectableViewHolder(View view) {
            super(view);
            imageView = view.findViewById(ResourceIds.ViewIds.thumbnailImageView);
            backgroundLayout = view.findViewById(ResourceIds.ViewIds.backgroundLayout);
        }
    }
}
