/*
 * Feeds a RecyclerView of frame previews, each layered over the same background bitmap. Row 0
 * shows a fixed original-square drawable, while every other row loads its frame image from assets.
 * A tap moves selectedPosition, reports the position and its BorderFrameItem to the listener, and
 * rebinds the old and new rows so onBindViewHolder moves the highlight border.
 */
package dallavan.com.photoblender.adapter.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_filter.filter.border.BorderImageView;
import dallavan.com.photoblender.model.BorderFrameItem;

import com.app.editor.photoeditor.R;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    private final int borderColor = Color.rgb(0, 235, 232);
    private final Context context;
    private final List<BorderFrameItem> frames;
    /**
     * Bitmap given at construction and shown as the thumbnail under every row's frame.
     */
    private final Bitmap backgroundBitmap;
    /**
     * Index of the highlighted row; with a value outside 0..size-1 no row is highlighted until the
     * first tap.
     */
    private int selectedPosition;

    private OnFrameSelectedListener listener;
    public interface OnFrameSelectedListener {
        void onFrameSelected(int position, BorderFrameItem item);
    }

    public FrameAdapter(Context context, Bitmap backgroundBitmap, List<BorderFrameItem> frames, int selectedPosition) {
        this.context = context;
        this.frames = frames;
        this.selectedPosition = selectedPosition;
        this.backgroundBitmap = backgroundBitmap;
    }

    /**
     * The selection is updated before the listener check, so it changes even without a listener.
     * The two notifyItemChanged calls run only when one is set.
     */
    private void onItemClick(FrameViewHolder holder, View v) {
        int lastSelectedPosition = selectedPosition;
        selectedPosition = holder.getAdapterPosition();
        if (listener != null) {
            listener.onFrameSelected(selectedPosition, frames.get(selectedPosition));
            notifyItemChanged(lastSelectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final FrameViewHolder holder, final int position) {
        // The path is built before the branch, so it is also computed for row 0, where it goes
        // unused because row 0 always shows the ic_original_sq drawable.
        String path = "file:///android_asset/" + frames.get(position).getImagePath();
        if (position == 0) {
            com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.ic_original_sq)
                    .into(holder.borderImage);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(path)
                    .into(holder.borderImage);
        }

        Bitmap borderBitmap = BitmapFactory.decodeResource(
                context.getResources(),
                R.drawable.ic_border_layout);

        // Position is read from the holder at tap time, so a recycled or moved holder reports the
        // row it currently shows.
        holder.borderImage.setOnClickListener(v -> onItemClick(holder, v));

        // Every row gets the same backgroundBitmap, so the previews differ only in the frame drawn
        // over it.
        holder.thumbnail.setImageBitmap(backgroundBitmap);

        // The else branch clears the border on recycled holders that were last bound to the
        // selected row.
        if (position == selectedPosition){
            holder.borderImage.setBorderColor(borderColor);
            holder.borderImage.setShowBorder(true);
            holder.borderImage.setBorderWidth(1.0f);
            holder.borderImage.setBorderBitmap(true, borderBitmap);
        } else
            holder.borderImage.setShowBorder(false);
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View layoutView = LayoutInflater.from(context).inflate(
                R.layout.item_sframe,
                parent,
                false);
        return new FrameViewHolder(layoutView);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FrameAdapter setOnFrameSelectedListener(OnFrameSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {

        private final BorderImageView borderImage;
        private final ImageView thumbnail;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            borderImage = itemView.findViewById(R.id.img_sframe);
            thumbnail = itemView.findViewById(R.id.img_bg);
        }
    }
}
