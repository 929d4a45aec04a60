/*
 * Feeds a RecyclerView of popular border thumbnails from assets, with at most one row highlighted.
 * Unlike the other square adapters it starts with no selection and reports only the tapped
 * position, through onEffectToggled. Taps pass through onItemClick, which updates selectedPosition
 * and rebinds the affected rows, and onBindViewHolder draws the highlight from that index.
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

public class PopularBorderAdapter extends RecyclerView.Adapter<PopularBorderAdapter.PopularViewHolder> {

    private final Context context;
    private final ArrayList<String> items;
    private final int borderColor = Color.rgb(0, 235, 232);
    /**
     * -1 matches no adapter position, so nothing is highlighted until the first tap.
     */
    private int selectedPosition = -1;

    private OnPopularClickListener listener;
    public interface OnPopularClickListener {
        void onEffectToggled(int position);
    }

    public PopularBorderAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The old selection is saved before it is overwritten, so both the old and the new position
     * can be passed to notifyItemChanged. With no listener set, the stored position still changes but neither
     * notifyItemChanged call runs.
     */
    private void onItemClick(PopularViewHolder holder, View v) {
        int lastSelectedPosition = selectedPosition;
        // A second tap on the highlighted row keeps it highlighted and reports the same position
        // again; nothing here clears the selection.
        selectedPosition = holder.getAdapterPosition();
        if (listener != null) {
            listener.onEffectToggled(selectedPosition);
            notifyItemChanged(lastSelectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final PopularViewHolder holder, final int position) {
        String path = "file:///android_asset/" + items.get(position);
        com.bumptech.glide.Glide.with(context)
                .load(Uri.parse(path))
                .into(holder.borderImage);

        // Decoded on every bind and handed to the view only when this row is the selected one.
        Bitmap borderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);

        // The lambda looks up the holder's position when tapped rather than using the bound
        // position.
        holder.borderImage.setOnClickListener(v -> onItemClick(holder, v));

        // The else branch turns the border off because a recycled holder may still carry the
        // previous highlight.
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
    public PopularViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View layoutView = LayoutInflater.from(context).inflate(
                R.layout.item_popular,
                parent,
                false);
        return new PopularViewHolder(layoutView);
    }

    public PopularBorderAdapter setOnPopularClickListener(OnPopularClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PopularViewHolder extends RecyclerView.ViewHolder {

        private final BorderImageView borderImage;

        public PopularViewHolder(@NonNull View itemView) {
            super(itemView);
            borderImage = itemView.findViewById(R.id.img_popular);
        }
    }
}
