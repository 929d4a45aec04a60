/*
 * Binds a list of filter items to overlay rows, each showing the item's bitmap in a
 * BorderImageView, and tracks one selected row. A tap on a row's button records the new position,
 * tells the OverlayListener the old and new positions and rebinds both rows. Binding draws a
 * bordered frame only on the row whose position matches selectedPosition.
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

import dallavan.com.lib_filter.filter.gpu.GpuFilterItem;
import dallavan.com.lib_filter.filter.border.BorderImageView;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

public class GpuOverlayAdapter extends RecyclerView.Adapter<GpuOverlayAdapter.OverlayViewHolder> {
    public static class OverlayViewHolder extends RecyclerView.ViewHolder {
        private final BorderImageView image;
        private final LinearLayout button;

        public OverlayViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.img_overlay);
            this.button = view.findViewById(R.id.btn_item_overlay);
        }
    }

    private final Context context;
    private final ArrayList<GpuFilterItem> items;
    private OverlayListener listener = null;
    private final int borderColor = Color.rgb(0, 235, 232);
    /**
     * Index of the highlighted row; it starts at 0, so the first item is highlighted before any
     * tap, and with an empty list nothing ever matches it.
     */
    private int selectedPosition = 0;

    public interface OverlayListener {
        void onOverlaySelected(int oldPosition, int newPosition);
    }

    public GpuOverlayAdapter(Context context, ArrayList<GpuFilterItem> items) {
        this.context = context;
        this.items = items;
    }

    private void onItemClick(OverlayViewHolder holder, View view) {
        int oldPosition = this.selectedPosition;
        // The position is read from the holder when tapped rather than from the bind, because
        // recycled holders move between rows; it is RecyclerView.NO_POSITION (-1) while the row is
        // being removed.
        this.selectedPosition = holder.getAdapterPosition();
        if (this.listener != null) {
            this.listener.onOverlaySelected(oldPosition, this.selectedPosition);
            // Rebinding the old row clears its border and rebinding the new row draws it; both
            // calls sit inside the listener check.
            notifyItemChanged(oldPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(OverlayViewHolder holder, int position) {
        Bitmap bm = this.items.get(position).getBitmap();
        holder.image.setImageBitmap(bm);
        // The frame bitmap is decoded on every bind and is handed to the border view only for the
        // selected row.
        Bitmap myImg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_border_layout);
        holder.button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                GpuOverlayAdapter.this.onItemClick(holder, V);
            }
        });
        if (position == this.selectedPosition) {
            holder.image.setBorderColor(this.borderColor);
            holder.image.setShowBorder(true);
            holder.image.setBorderWidth(1.0f);
            holder.image.setBorderBitmap(true, myImg);
            return;
        }
        // Border color, width and bitmap set on a recycled view are left as they were; turning the
        // border off is enough to hide them.
        holder.image.setShowBorder(false);
    }

    @Override
    @NonNull
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OverlayViewHolder(LayoutInflater.from(this.context).inflate(R.layout.overlay_item, parent, false));
    }

    public GpuOverlayAdapter setListener(OverlayListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
