/*
 * Shows device photos as thumbnails in two modes. In normal mode a tap reports the row position
 * through ItemClickListener. A long press selects that photo, reports it through StudioListener
 * and turns multiSelectMode on. After that, taps toggle each photo's selected flag, and another
 * long press asks the listener to clear and turns the mode off. Each PhotoItem carries its own
 * selected flag, which binding shows by making a background view visible or invisible.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.model.PhotoItem;
import media.UriHelper;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.StudioViewHolder> {
    private ItemClickListener clickListener = null;
    private final Context context;
    private final List<PhotoItem> items;
    private StudioListener listener = null;
    /**
     * Public, so callers can read or reset the mode directly; the long-press handler changes it
     * only when a StudioListener is set.
     */
    public boolean multiSelectMode = false;

    public static class StudioViewHolder extends RecyclerView.ViewHolder {
        private final View background;
        private final ImageView thumbnail;

        public StudioViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.image_thumbnail);
            this.background = itemView.findViewById(R.id.view_bg);
        }
    }

    public interface StudioListener {
        void onPhotoClicked(PhotoItem photoItem);

        void onSelectionCleared();

        void onPhotoSelected(PhotoItem photoItem);

        void onSelectionChanged();
    }

    public interface ItemClickListener {
        void onItemTap(int position);
    }

    public StudioAdapter(Context context, List<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    private void onItemClick(PhotoItem item, StudioViewHolder holder, View v) {
        if (this.multiSelectMode) {
            // The flag lives on the PhotoItem held in the list, so the change survives view
            // recycling.
            item.setSelected(!item.isSelected());
            notifyItemChanged(holder.getAdapterPosition());
            if (this.listener != null) {
                this.listener.onSelectionChanged();
            }
            return;
        }
        if (this.clickListener != null) {
            this.clickListener.onItemTap(holder.getAdapterPosition());
        }
    }

    // A long press toggles multi-select mode
    private boolean onItemLongClick(PhotoItem item, StudioViewHolder holder, View v) {
        // Leaving the mode only calls onSelectionCleared; the adapter does not reset any item's
        // selected flag itself.
        if (this.multiSelectMode) {
            if (this.listener != null) {
                this.listener.onSelectionCleared();
                this.multiSelectMode = false;
            }
        } else if (this.listener != null) {
            item.setSelected(!item.isSelected());
            notifyItemChanged(holder.getAdapterPosition());
            this.listener.onPhotoSelected(item);
            this.multiSelectMode = true;
        }
        // Returning true consumes the long press, so the regular click listener does not also fire
        // for it.
        return true;
    }

    @Override
    public void onBindViewHolder(StudioViewHolder holder, int position) {
        final PhotoItem item = this.items.get(position);
        // The item's id and the image media type are passed to UriHelper to build the Uri that
        // Glide loads.
        Uri imageUri = UriHelper.toUri(item.id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // override(250, 250) makes Glide decode at a 250 by 250 pixel target instead of the full
        // image size.
        Glide.with(this.context).asBitmap().override(250, 250).load(imageUri).into(holder.thumbnail);
        if (item.isSelected()) {
            // The overlay keeps its space either way.
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.background.setVisibility(View.INVISIBLE);
        }
        // item is captured at each bind, so a tap acts on the photo bound to this holder at that
        // time, while any reported position is read from the holder when tapped.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StudioAdapter.this.onItemClick(item, holder, v);
            }
        });
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View view) {
                return StudioAdapter.this.onItemLongClick(item, holder, view);
            }
        });
    }

    @Override
    @NonNull
    public StudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_studio_item, parent, false));
    }

    @Override
    public int getItemCount() {
        List<PhotoItem> list = this.items;
        // A null list counts as empty instead of throwing.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public StudioAdapter setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
        return this;
    }

    public StudioAdapter setSelectionListener(StudioListener listener) {
        this.listener = listener;
        return this;
    }
}
