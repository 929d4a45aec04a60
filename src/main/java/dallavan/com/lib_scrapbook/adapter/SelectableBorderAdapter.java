/*
 * Shows asset images as BorderImageView tiles and lets one be selected, drawing the chosen tile
 * with a coloured border and the selection icon. It starts with nothing selected, and clicks
 * redraw rows only when a listener is set.
 */
package dallavan.com.lib_scrapbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_filter.filter.border.BorderImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import resources.ResourceIds;

public class SelectableBorderAdapter extends RecyclerView.Adapter<SelectableBorderAdapter.BorderViewHolder> {
    private final List<String> items;
    private final Context context;
    private final int highlightColor = Color.rgb(0, 235, 232);
    /**
     * -1 means no tile is selected, so no row is highlighted until the first click.
     */
    private int selectedPosition = -1;
    private int previousPosition;
    private OnItemClickListener listener;

    public SelectableBorderAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    private void onItemClick(BorderViewHolder holder, View view) {
        // The old selection is saved first so both the old and the new position can be passed to
        // notifyItemChanged.
        previousPosition = selectedPosition;
        // Read at click time, so a recycled holder reports the item it now shows.
        selectedPosition = holder.getAdapterPosition();
        // With no listener, selectedPosition still changes but no row is refreshed, so the
        // highlight moves only when rows are next bound.
        if (listener != null) {
            listener.onSelectableBorderSelected(selectedPosition);
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(final BorderViewHolder holder, int i) {
        // Every position, including 0, loads its asset; there is no placeholder.
        String url = "file:///android_asset/" + items.get(i);

        Glide.with(context).asDrawable().load(url).into(holder.imageView);

        // Decoded on every bind but passed on only for the selected tile.
        Bitmap selectionIcon = BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.selectionIcon);
        holder.imageView.setOnClickListener(v -> onItemClick(holder, v));

        // Unselected rows hide the border, so a recycled holder does not keep the old highlight.
        if (i == selectedPosition) {
            holder.imageView.setBorderColor(highlightColor);
            holder.imageView.setShowBorder(true);
            holder.imageView.setBorderWidth(5);
            holder.imageView.setBorderBitmap(true, selectionIcon);
        } else {
            holder.imageView.setShowBorder(false);
        }
    }

    @Override
    @NonNull
    public BorderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.itemSelectableBorder, viewGroup, false);
        return new BorderViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return items != null ? items.size() : 0;
    }

    public SelectableBorderAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        void onSelectableBorderSelected(int position);
    }

    public static class BorderViewHolder extends RecyclerView.ViewHolder {
        private final BorderImageView imageView;

        public BorderViewHolder(View view) {
            super(view);
            imageView = view.findViewById(ResourceIds.ViewIds.selectableBorderImageView);
        }
    }
}
