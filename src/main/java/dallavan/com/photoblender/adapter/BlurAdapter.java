/*
 * Lists blur assets as thumbnails in a RecyclerView and highlights one of them. Each item's name
 * is loaded from the asset folder. A tap reports the tapped adapter position to the listener, and
 * the highlight moves only when setSelectedIndex is called. That method redraws both the
 * previously and the newly selected rows.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.BlurViewHolder> {
    private final Context context;
    private final ArrayList<String> blurs;
    private OnBlurSelectedListener listener = null;
    /**
     * Starts at 0, so the first blur appears selected before any tap.
     */
    private int selectedIndex = 0;

    public BlurAdapter(Context context, ArrayList<String> blurs) {
        this.context = context;
        this.blurs = blurs;
    }

    @Override
    public void onBindViewHolder(final BlurViewHolder holder, int position) {
        // Item names are paths relative to the app's assets folder.
        final String photo = "file:///android_asset/" + blurs.get(position);

        Glide.with(context).asBitmap().load(Uri.parse(photo)).into(holder.image);

        holder.image.setOnClickListener(view -> onItemClick(holder, view));
        // Marking the view selected lets its drawable state show which row is picked.
        holder.image.setSelected(position == selectedIndex);
    }

    /**
     * Does nothing when no listener is set. The listener marks the pick with setSelectedIndex.
     */
    private void onItemClick(BlurViewHolder holder, View view) {
        if (listener != null) {
            listener.onBlurSelected(holder.getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public BlurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.blur_item, parent, false);

        return new BlurViewHolder(rootView);
    }

    public BlurAdapter setListener(OnBlurSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelectedIndex(int index) {
        // Redraws the old row so it loses its highlight, then the new row. Passing the current
        // index just redraws that one row twice.
        int old = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return blurs.size();
    }

    public static class BlurViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        public BlurViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_blur);
        }
    }

    public interface OnBlurSelectedListener {
        void onBlurSelected(int newSelection);
    }
}
