/*
 * Shows sticker thumbnails from assets with one highlighted row. When a listener is set, a tap on
 * a row's container stores the previous and new positions, reports the new one and rebinds both
 * rows. Binding paints the selected row with the app background color and every other row with the
 * menu color.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private StickerListener listener;
    private final Context context;
    private final ArrayList<String> items;
    /**
     * Starts at 0, so the first sticker is highlighted before any tap.
     */
    private int selectedPosition = 0;
    private int previousPosition = 0;

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayoutCompat container;
        private final ImageView thumbnail;

        public StickerViewHolder(View v) {
            super(v);
            this.thumbnail = v.findViewById(R.id.img_sticker);
            this.container = v.findViewById(R.id.btn_icon_sticker);
        }
    }

    public interface StickerListener {
        void onItemSelected(int position);
    }

    public StickerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    private void onItemClick(StickerViewHolder holder, View w) {
        if (this.listener != null) {
            this.previousPosition = this.selectedPosition;
            // Read from the holder when tapped, because recycled holders move between rows; it is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            int pos = holder.getAdapterPosition();
            this.selectedPosition = pos;
            this.listener.onItemSelected(pos);
            // The new row is rebound with the highlight and the old one without it; tapping the
            // selected row notifies the same row twice.
            notifyItemChanged(this.selectedPosition);
            notifyItemChanged(this.previousPosition);
        }
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Glide.with(this.context).asBitmap().load(Uri.parse("file:///android_asset/" + this.items.get(position))).into(holder.thumbnail);
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View w) {
                StickerAdapter.this.onItemClick(holder, w);
            }
        });
        // Both branches set a color because recycled views keep the last color set on them.
        if (position == this.selectedPosition) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_bg_app));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_menu_app));
        }
    }

    @Override
    @NonNull
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(this.context).inflate(R.layout.sticker_item, parent, false));
    }

    public StickerAdapter setListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
