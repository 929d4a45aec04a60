/*
 * Feeds a RecyclerView of background thumbnails loaded from the app's assets and tracks which row
 * is highlighted. A tap on a row reaches onItemClick. For row 0 it reports to the original-image
 * listener; for any other row it moves selectedPosition, reports the chosen asset name and rebinds
 * the old and new rows. onBindViewHolder then draws the border only on the row matching
 * selectedPosition, and resetSelection moves the highlight back to row 0 the same way.
 */
package dallavan.com.photoblender.adapter.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_filter.filter.border.BorderImageView;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    private final int borderColor = Color.rgb(0, 235, 232);
    private final Context context;
    private final ArrayList<String> items;
    /**
     * Index of the highlighted row. It starts from the constructor argument and changes only
     * through taps on rows other than 0 and through resetSelection. It is not checked against the
     * list size.
     */
    private int selectedPosition;

    private OnOriginalClickListener originalListener;
    public interface OnOriginalClickListener {
        void onOriginalSelected(int position);
    }
    private OnBackgroundSelectedListener listener;
    public interface OnBackgroundSelectedListener {
        void onBackgroundSelected(String bg, int position);
    }

    public BackgroundAdapter(Context context, ArrayList<String> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    private void onItemClick(BackgroundViewHolder holder, View v) {
        // Row 0 is handled on its own path: it goes to the original listener and leaves
        // selectedPosition and the highlight untouched, so a tap there redraws nothing.
        if (holder.getAdapterPosition() == 0) {
            if (originalListener != null)
                originalListener.onOriginalSelected(holder.getAdapterPosition());
        } else {
            // With no background listener set, a tap on any row but 0 does nothing at all, not
            // even moving the highlight.
            if (listener != null) {
                int lastSelectedPosition = selectedPosition;
                selectedPosition = holder.getAdapterPosition();
                listener.onBackgroundSelected(items.get(selectedPosition), selectedPosition);

                // The previous position is passed first so both the old and the new row are handed
                // to notifyItemChanged.
                notifyItemChanged(lastSelectedPosition);
                notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final BackgroundViewHolder holder, final int position) {
        String path = "file:///android_asset/" + items.get(position);
        com.bumptech.glide.Glide.with(context)
                .load(Uri.parse(path))
                .into(holder.borderImage);

        Bitmap borderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);

        // The handler asks the holder for its position at tap time instead of capturing position,
        // so it reports the row the holder shows now even after rows move.
        holder.borderImage.setOnClickListener(v -> onItemClick(holder, v));

        // Both branches set the border flag because holders are recycled; without the else a
        // reused holder would keep the highlight from the row it showed before.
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
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View layoutView = LayoutInflater.from(context).inflate(
                R.layout.item_bg,
                parent,
                false);
        return new BackgroundViewHolder(layoutView);
    }

    public BackgroundAdapter setListeners(OnOriginalClickListener originalListener, OnBackgroundSelectedListener listener) {
        this.originalListener = originalListener;
        this.listener = listener;
        return this;
    }

    /**
     * Moves the highlight back to row 0. If 0 was already selected, both notifyItemChanged calls receive 0.
     */
    public void resetSelection(){
        int lastSelectedPosition = selectedPosition;
        selectedPosition = 0;

        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {

        private final BorderImageView borderImage;

        public BackgroundViewHolder(@NonNull View itemView) {
            super(itemView);
            borderImage = itemView.findViewById(R.id.img_bg);
        }
    }
}
