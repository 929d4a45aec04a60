/*
 * Manages a fixed row of totalCount slots for chosen photos, with the slot count, starting
 * selection and any existing picks read from the host Activity's intent. A slot holds a
 * PhotoModel, or null when empty; empty slots show a placeholder drawable and the slot at
 * selectedIndex is highlighted. Tapping a slot moves the selection to it, the remove button
 * empties a slot and notifies the callback, and placePhoto fills the selected slot and then moves
 * the selection to the next empty one. getPhotos and getSelectedIndex expose the resulting state.
 */
package dallavan.com.lib_gallery.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_gallery.R;
import dallavan.com.lib_gallery.model.PhotoModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import media.UriHelper;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedViewHolder> {

    /**
     * Filled in the constructor; after that only entries are replaced, so its size never changes.
     */
    private final List<PhotoModel> photos = new ArrayList<>();
    private final OnPhotoRemovedListener callback;
    private final Activity activity;
    private final RequestOptions options;
    /**
     * Defaults to 0 when the extra is absent; getItemCount returns it regardless of photos.size().
     */
    private final int totalCount;
    /**
     * The highlighted slot and the target of the next placePhoto; the value taken from the intent
     * is not range-checked.
     */
    private int selectedIndex;

    public SelectedPhotoAdapter(Activity activity, OnPhotoRemovedListener callback) {
        this.activity = activity;
        this.callback = callback;

        // The extra keys are literal strings, so the launching code must use exactly these names.
        totalCount = activity.getIntent().getIntExtra("EXTRA_NUM_OF_PHOTOS", 0);
        selectedIndex = activity.getIntent().getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", 0);
        List<PhotoModel> photoListArg = activity.getIntent().getParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST");

        // A missing or empty list becomes totalCount empty slots. A non-empty list is used as is,
        // and it must hold at least totalCount entries because getItemCount reports totalCount and
        // bind reads photos.get(position).
        if (photoListArg == null || photoListArg.isEmpty()) {
            for (int i = 0; i < totalCount; i++) {
                photos.add(null);
            }
        } else {
            photos.addAll(photoListArg);
        }

        options = new RequestOptions()
                .override(300, 300)
                .centerCrop()
                .placeholder(R.drawable.img_placeholder);
    }

    public static class SelectedViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View removeButton;
        public FrameLayout container;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_slot_container);
            thumbnail = itemView.findViewById(R.id.iv_photo);
            removeButton = itemView.findViewById(R.id.btn_remove);
        }
    }

    private void onThumbnailClick(SelectedViewHolder holder, View view) {
        // notifyDataSetChanged rebinds every slot, so both the old and the new selection redraw
        // their backgrounds.
        selectedIndex = holder.getAdapterPosition();
        notifyDataSetChanged();
    }

    private void onRemoveClick(SelectedViewHolder holder, View view) {
        // Tapping remove on an already empty slot still moves the selection there, but does not
        // call the callback.
        PhotoModel photo = photos.get(holder.getAdapterPosition());
        if (photo != null) {
            photos.set(holder.getAdapterPosition(), null);
            if (callback != null) {
                callback.onRemoved();
            }
        }
        selectedIndex = holder.getAdapterPosition();
        notifyDataSetChanged();
    }

    /**
     * Counts only slots whose model has a non-null, non-empty filePath. Example: [photo with a
     * path, null, photo with ""] gives 1.
     */
    public int countPicked() {
        int count = 0;
        for (PhotoModel photoModel : photos) {
            if (photoModel != null && photoModel.filePath != null && !photoModel.filePath.equals("")) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position) {
        if (photos.get(position) != null) {
            Uri uri = UriHelper.toUri(photos.get(position).mediaId, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            Glide.with(activity)
                    .load(uri)
                    .apply(options)
                    .into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.img_empty_slot);
        }

        // Both branches set the background because a recycled holder keeps the background of the
        // slot it showed last.
        if (selectedIndex == position) {
            holder.container.setBackgroundResource(R.drawable.bg_selected_slot);
        } else {
            // A transparent background removes the highlight from slots that are not selected.
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.itemView.setOnClickListener(view -> onThumbnailClick(holder, view));
        holder.removeButton.setOnClickListener(view -> onRemoveClick(holder, view));
    }

    @NonNull
    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_photo, parent, false);
        return new SelectedViewHolder(view);
    }

    public void placePhoto(PhotoModel item) {
        // Replaces whatever is in the selected slot, even if it is already filled.
        photos.set(selectedIndex, item);
        notifyItemChanged(selectedIndex);

        // This check is needed because the loop below stops only on a null slot and would never
        // end on a full list.
        if (isFull()) return;

        // Chuyển sang ô trống kế tiếp
        do {
            selectedIndex++;
            if (selectedIndex >= photos.size()) selectedIndex = 0;
        } while (photos.get(selectedIndex) != null);
    }

    /**
     * Also true when there are no slots.
     */
    private boolean isFull() {
        for (PhotoModel photo : photos) {
            if (photo == null) return false;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    public interface OnPhotoRemovedListener {
        void onRemoved();
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter the slots directly; the
     * cast holds because the field is created as an ArrayList.
     */
    public ArrayList<PhotoModel> getPhotos() {
        return (ArrayList<PhotoModel>) photos;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
