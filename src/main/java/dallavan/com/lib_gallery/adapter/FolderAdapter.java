/*
 * Shows one row per album in a RecyclerView, binding an ImageInfo's title, a Glide-loaded
 * thumbnail from a MediaStore image URI, and its count in parentheses. Row taps go through
 * notifyItemClick to the listener registered with setListener, which receives the row's adapter
 * position at the moment of the tap. SpacingDecoration is a separate item decoration that puts the
 * given spacing above the first row and below every row.
 */
package dallavan.com.lib_gallery.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_gallery.R;
import dallavan.com.lib_gallery.model.ImageInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import media.UriHelper;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.AlbumViewHolder> {
    /**
     * Null until setListener is called; while it is null, row taps are ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    /**
     * Held by reference, and getItemCount and bind read it directly, so callers that change the
     * list must also call a notify method.
     */
    private final List<ImageInfo> items;
    private final Context context;
    private final RequestOptions options;

    /**
     * The position is read when the tap happens, not at bind time, so a row that moved since
     * binding reports its current position; during removal it can be RecyclerView.NO_POSITION
     * (-1).
     */
    private void notifyItemClick(AlbumViewHolder holder, View view) {
        if (listener != null) {
            // handle item click
            listener.onItemClick(holder.getAdapterPosition());
        }
    }

    public FolderAdapter(List<ImageInfo> items, Context context) {
        this.items = items;
        this.context = context;

        // Khởi tạo options một lần để tái sử dụng
        this.options = new RequestOptions()
                .override(300, 300)  // Width, Height
                .centerCrop()
                .placeholder(R.drawable.img_placeholder);
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still applies the layout params from item_folder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        return new AlbumViewHolder(view);
    }


    @Override
    public void onBindViewHolder(FolderAdapter.AlbumViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        // The thumbnail URI is built from the item's coverMediaId field.
        Uri uri = UriHelper.toUri(items.get(position).coverMediaId, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        Glide.with(context).load(uri).apply(options).into(holder.thumbnail);
        // Example: a count of 12 is shown as "(12)".
        holder.subtitle.setText("(" + items.get(position).count +")");

        // A new click listener is set on every bind, replacing the one from the item this holder
        // showed before.
        holder.itemView.setOnClickListener(view -> notifyItemClick(holder, view));
    }

    public void setListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView title;     // Tên album
        ImageView thumbnail; // Ảnh thumbnail
        TextView subtitle;

        public AlbumViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_folder_name);
            thumbnail = view.findViewById(R.id.iv_folder_thumbnail);
            subtitle = view.findViewById(R.id.tv_photo_count);
        }
    }

    /**
     * ItemDecoration tuỳ chỉnh để thêm khoảng cách giữa các item
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Used directly as pixel offsets in outRect.
         */
        private final int spacing; // Khoảng cách giữa các item

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            // Example: with spacing 8, the first row gets 8 above and 8 below and every other row
            // gets 8 below, so the gap between rows is 8; a view being removed reports -1 and gets
            // only the bottom spacing.
            int position = parent.getChildAdapterPosition(view);

            // Thêm khoảng cách phía trên cho item đầu tiên
            if (position == 0) outRect.top = spacing;
            // Thêm khoảng cách phía dưới cho mọi item
            outRect.bottom = spacing;
        }
    }
}
