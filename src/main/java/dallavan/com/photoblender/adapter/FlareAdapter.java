/*
 * Lists flare assets as thumbnails and draws a cyan bitmap border around the selected one. The
 * selection starts at 0. A tap stores the tapped position and reports the old and new positions to
 * the listener. The adapter itself issues no redraw, so borders change only when rows are rebound.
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

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FlareAdapter extends RecyclerView.Adapter<FlareAdapter.FlareViewHolder> {
    private final Context context;
    private final ArrayList<String> flares;
    /**
     * RGB (0, 235, 232) is the highlight border color.
     */
    private final int borderColor = Color.rgb(0, 235, 232);
    private int selectedPosition = 0;
    private OnFlareSelectedListener listener;


    public FlareAdapter(Context context, ArrayList<String> flares) {
        this.context = context;
        this.flares = flares;
    }

    @Override
    public void onBindViewHolder(final FlareViewHolder holder, int position) {
        final String path = "file:///android_asset/" + flares.get(position);

        // The thumbnail is loaded from the assets folder.
        Glide.with(context).asBitmap().load(path).into(holder.image);


        // Decoded on every bind, and used only when this row is the selected one.
        final Bitmap inputImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_border_layout);

        holder.container.setOnClickListener(view -> onItemClick(holder, view));

        if (position == selectedPosition) {
            holder.image.setBorderColor(borderColor);
            holder.image.setShowBorder(true);
            holder.image.setBorderWidth(1);
            holder.image.setBorderBitmap(true, inputImage);

        } else {
            // Clearing the border matters because recycled holders may have been the selected row
            // before.
            holder.image.setShowBorder(false);
        }
    }

    private void onItemClick(FlareViewHolder holder, View view) {
        // Both positions are passed on so the listener can refresh the two rows. This method calls
        // no notifyItemChanged.
        int oldSelection = selectedPosition;
        selectedPosition = holder.getAdapterPosition();
        if (listener != null) {
            listener.onSelectionChanged(oldSelection, selectedPosition);
        }
    }

    @NonNull
    @Override
    public FlareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.flares_item, parent, false);

        return new FlareViewHolder(rootView);
    }

    public FlareAdapter setListener(OnFlareSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return flares.size();
    }

    public static class FlareViewHolder extends RecyclerView.ViewHolder {
        private final BorderImageView image;
        private final LinearLayout container;

        public FlareViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_flares);
            container = itemView.findViewById(R.id.btn_item_flare);
        }
    }

    public interface OnFlareSelectedListener {
        void onSelectionChanged(int oldSelection, int newSelection);
    }
}
