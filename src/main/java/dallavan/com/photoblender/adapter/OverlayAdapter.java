/*
 * Lists overlay filters as rounded thumbnails, with a cyan bitmap border on the selected one. Row
 * 0 always shows the ic_none_overlay drawable in place of its item's bitmap. Every other row shows
 * the bitmap from its FilterItem. The starting selection comes from the constructor. A tap moves
 * it and, only when a listener is set, reports the change and redraws the two affected rows.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_filter.filter.border.BorderImageView;
import dallavan.com.lib_filter.filter.gpu.FilterItem;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {
    private final Context context;
    private final ArrayList<FilterItem> overlays;
    /**
     * RGB (0, 235, 232) is the border color for the selected row.
     */
    private final int borderColor = Color.rgb(0, 235, 232);
    private int selectedPosition;
    private OnOverlaySelectedListener listener = null;

    public OverlayAdapter(Context context, ArrayList<FilterItem> overlays, int initSelection) {
        this.context = context;
        this.overlays = overlays;
        // Not range-checked. A value outside 0..size-1 leaves no row bordered until a tap.
        this.selectedPosition = initSelection;
    }

    @Override
    public void onBindViewHolder(@NonNull final OverlayViewHolder holder, int position) {
        // show image
        if (position == 0)
            Glide.with(context).asBitmap().load(R.drawable.ic_none_overlay).transform(new CenterCrop(), new RoundedCorners(8)).into(holder.image);
        else {
            // The bitmap is fetched on every bind and handed to Glide for cropping and rounding.
            Bitmap bitmap = overlays.get(position).getBitmap();
            Glide.with(context).asBitmap().load(bitmap).transform(new CenterCrop(), new RoundedCorners(8)).into(holder.image);
        }

        // show frame
        final Bitmap inputImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);

        holder.container.setOnClickListener(view -> onItemClick(holder, view));

        if (position == selectedPosition) {
            holder.image.setBorderColor(borderColor);
            holder.image.setShowBorder(true);
            holder.image.setBorderWidth(1);
            holder.image.setBorderBitmap(true, inputImage);

        } else {
            // Clearing the border keeps recycled holders from still showing a highlight they had
            // on an earlier row.
            holder.image.setShowBorder(false);
        }
    }

    /**
     * The listener is called before notifyItemChanged runs for the old and the new position. With
     * no listener set, the field still changes but neither notifyItemChanged call is made.
     */
    private void onItemClick(OverlayViewHolder holder, View view) {
        int oldSelection = selectedPosition;
        selectedPosition = holder.getAdapterPosition();
        if (listener != null) {
            listener.onOverlaySelected(oldSelection, selectedPosition);
            // Redrawing the old row removes its border. The new row is redrawn even when it equals
            // the old one.
            notifyItemChanged(oldSelection);
            notifyItemChanged(selectedPosition);
        }
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.overlay_item, parent, false);
        return new OverlayViewHolder(rootView);
    }

    public OverlayAdapter setListener(OnOverlaySelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return overlays.size();
    }

    @Override
    public long getItemId(int position) {
        // Keeps the default ids, which do not depend on the overlays.
        return super.getItemId(position);
    }

    public static class OverlayViewHolder extends RecyclerView.ViewHolder {
        private final BorderImageView image;
        private final LinearLayout container;

        public OverlayViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_overlay);
            container = itemView.findViewById(R.id.btn_item_overlay);
        }
    }

    public interface OnOverlaySelectedListener {
        void onOverlaySelected(int oldSelection, int newSelection);
    }
}
