/*
 * Shows a grid of photo thumbnails and hands a tapped photo to a PhotoLoadListener. Binding marks
 * the PhotoModel as loading and starts a Glide load from its media id, and the request listener
 * records the outcome by setting available and clearing loading. handleItemClick reads those
 * flags: taps during loading are ignored, a loaded photo goes to the listener as a copy, and a
 * failed one shows an error dialog. The flags are written on the list's own PhotoModel objects, so
 * they persist across rebinds.
 */
package dallavan.com.lib_gallery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_gallery.R;
import dallavan.com.lib_gallery.model.PhotoModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import listeners.PhotoLoadListener;
import media.UriHelper;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    /**
     * Null by default; with no listener a tap does nothing at all, not even the error dialog.
     */
    private PhotoLoadListener listener = null;
    private final Context context;
    /**
     * Held by reference; the loading and available flags written during binding change the
     * caller's PhotoModel objects.
     */
    private final List<PhotoModel> photos;
    private final RequestOptions options;

    public PhotoAdapter(Context context, List<PhotoModel> photos) {
        this.context = context;
        this.photos = photos;

        // Set Glide options
        options = new RequestOptions()
                .override(300, 300)
                .centerCrop()
                .placeholder(R.drawable.img_placeholder);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbnail;

        public PhotoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_photo);
        }
    }

    /**
     * Taps while the thumbnail is still loading do nothing.
     */
    private void handleItemClick(PhotoModel photo, PhotoViewHolder holder, View view) {
        // Bỏ qua khi ảnh còn đang tải
        if (photo.loading) return;

        if (listener != null) {
            // The listener receives the result of copy(), not the list's own object.
            PhotoModel clonePhoto = photo.copy();
            if (clonePhoto == null) return; // Check if cloning was successful

            // available is set only by a successful load, so a photo whose load failed never
            // reaches the listener.
            if (clonePhoto.available) {
                listener.onPhotoClick(clonePhoto, holder.itemView);
            } else {
                showErrorDialog();
            }
        }
    }

    /**
     * setCancelable(false) blocks the back button and outside taps, so only the OK button, which
     * has no action of its own, closes the dialog.
     */
    private void showErrorDialog() {
        // show() needs a context that can host a window, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(context.getString(R.string.msg_photo_unavailable));
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        PhotoModel photo = photos.get(position);
        // A null entry returns early, so the holder keeps the image and click listener from its
        // previous bind.
        if (photo == null) return; // Check if photo is null

        Uri uri = UriHelper.toUri(photo.mediaId, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // Set before the request starts, because on a memory-cache hit Glide can call
        // onResourceReady synchronously inside into(); setting it afterwards would overwrite that
        // result and leave the photo marked as loading.
        photo.loading = true; // Set to true before loading the image
        Glide.with(context)
                .load(uri)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load leaves available false, and a later click then shows the
                        // error dialog instead of opening the photo.
                        photo.available = false;
                        photo.loading = false;
                        return false; // Allow the error drawable to be set
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        photo.available = true;
                        photo.loading = false;
                        return false; // Allow the image to be set
                    }
                }).apply(options)
                .into(holder.thumbnail);

        // The lambda captures this bind's photo; when the holder is reused, the next bind replaces
        // it.
        holder.itemView.setOnClickListener(view -> handleItemClick(photo, holder, view));
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Returns this so setup can be chained after the constructor.
     */
    public PhotoAdapter setListener(PhotoLoadListener listener) {
        this.listener = listener;
        return this;
    }
}
