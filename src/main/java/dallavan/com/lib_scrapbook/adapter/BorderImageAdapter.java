/*
 * Shows a row of asset images as BorderImageView tiles and keeps one selected position, drawn with
 * a coloured border and a selection icon. A click moves the selection, reports the new position to
 * the listener, then refreshes the old and new rows so onBindViewHolder redraws both. The starting
 * selection comes from the constructor, and position 0 always shows the placeholder drawable
 * instead of its asset.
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
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import resources.ResourceIds;

public class BorderImageAdapter extends RecyclerView.Adapter<BorderImageAdapter.BorderViewHolder> {
    private final List<String> imagePaths;
    private final Context context;
    private final int highlightColor = Color.rgb(0, 235, 232);
    /**
     * Starts at -1 and is overwritten from selectedPosition on every click before it is used.
     */
    private int previousPosition = -1;
    private int selectedPosition;
    private OnItemClickListener listener;

    public BorderImageAdapter(Context context, List<String> imagePaths, int selectedPosition) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.selectedPosition = selectedPosition;
    }



    private void onItemClick(final BorderViewHolder holder, View view) {
        // The old selection is saved first so both the old and the new position can be passed to
        // notifyItemChanged.
        previousPosition = this.selectedPosition;
        // Read at click time, so a recycled holder reports the item it now shows; it is -1 while
        // the item has no adapter position, which then matches no row.
        selectedPosition = holder.getAdapterPosition();
        if (listener != null) {
            listener.onBorderSelected(selectedPosition);
        }
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull final BorderViewHolder holder, final int position) {
        String str = "file:///android_asset/" + this.imagePaths.get(position);
        // Positions after 0 load their asset and show the placeholder while it loads; position 0
        // loads the placeholder itself, so imagePaths.get(0) is never displayed.
        if (position != 0) {
            Glide.with(context).asDrawable().load(str).apply(RequestOptions.placeholderOf(ResourceIds.DrawableIds.placeholder)).into(holder.imageView);
        } else {
            Glide.with(context).asDrawable().load(ResourceIds.DrawableIds.placeholder).into(holder.imageView);
        }
        // Decoded on every bind but passed on only for the selected tile.
        Bitmap selectionIcon = BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.selectionIcon);
        holder.imageView.setOnClickListener((view) -> onItemClick(holder, view));
        if (position == this.selectedPosition) {
            holder.imageView.setBorderColor(this.highlightColor);
            holder.imageView.setShowBorder(true);
            holder.imageView.setBorderWidth(5f);
            holder.imageView.setBorderBitmap(true, selectionIcon);
        } else {
            // Hiding the border here stops a recycled holder that showed the old selection from
            // keeping its highlight.
            holder.imageView.setShowBorder(false);
        }
    }

    @Override
    public int getItemCount() {
        return this.imagePaths.size();
    }

    @Override
    @NonNull
    public BorderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(ResourceIds.LayoutIds.itemBorderImage, viewGroup, false);
        return new BorderViewHolder(inflate);
    }

    public BorderImageAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        void onBorderSelected(int position);
    }

    public static class BorderViewHolder extends RecyclerView.ViewHolder {
        private final BorderImageView imageView;

        public BorderViewHolder(View view) {
            super(view);
            imageView = view.findViewById(ResourceIds.ViewIds.borderImageView);
        }
    }
}
