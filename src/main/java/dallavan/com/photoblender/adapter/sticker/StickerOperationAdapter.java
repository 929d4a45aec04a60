/*
 * Shows a fixed row of eight sticker-editing buttons and turns a tap on each into a call on the
 * operation listener. The icons array sets both the item count and the button order, and
 * onItemClick maps each adapter position to one listener method by index. The adapter keeps no
 * editing state of its own; every effect of a tap happens in the listener.
 */
package dallavan.com.photoblender.adapter.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

public class StickerOperationAdapter extends RecyclerView.Adapter<StickerOperationAdapter.OperationViewHolder> {

    private final Context context;
    /**
     * Order here must match the switch in onItemClick: index 0 is rotate right through index 7
     * zoom out, so reordering icons without changing the switch would make buttons trigger the
     * wrong action.
     */
    private final int[] icons = {
            R.drawable.ic_sticker_rotate_right,
            R.drawable.ic_sticker_rotate_left,
            R.drawable.ic_sticker_up,
            R.drawable.ic_sticker_down,
            R.drawable.ic_sticker_left,
            R.drawable.ic_sticker_right,
            R.drawable.ic_sticker_zoom_in,
            R.drawable.ic_sticker_zoom_out
    };

    private OnStickerOperationListener listener;
    public interface OnStickerOperationListener {
        void rotateRight();
        void rotateLeft();
        void moveUp();
        void moveDown();
        void moveLeft();
        void moveRight();
        void zoomIn();
        void zoomOut();
        void onAlphaChanged(int progress);
    }

    public StickerOperationAdapter(Context context) {
        this.context = context;
    }

    private void onItemClick(OperationViewHolder holder, View v) {
        // Position is read at tap time; any value outside 0..7 falls through every case and does
        // nothing.
        switch (holder.getAdapterPosition()){
            case 0:
                if (listener != null) listener.rotateRight();
                break;

            case 1:
                if (listener != null) listener.rotateLeft();
                break;

            case 2:
                if (listener != null) listener.moveUp();
                break;

            case 3:
                if (listener != null) listener.moveDown();
                break;

            case 4:
                if (listener != null) listener.moveLeft();
                break;

            case 5:
                if (listener != null) listener.moveRight();
                break;

            case 6:
                if (listener != null) listener.zoomIn();
                break;

            case 7:
                if (listener != null) listener.zoomOut();
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final OperationViewHolder holder, final int position) {
        // position stays within icons because getItemCount returns icons.length.
        holder.icon.setImageResource(icons[position]);
        // The tap handler goes on the button view, not on the icon.
        holder.button.setOnClickListener(view -> onItemClick(holder, view));
    }

    @NonNull
    @Override
    public OperationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View layoutView = LayoutInflater.from(context).inflate(
                R.layout.editer_sticker_item,
                parent,
                false);
        return new OperationViewHolder(layoutView);
    }

    /**
     * Returns this for chaining; while the listener is null every tap does nothing.
     */
    public StickerOperationAdapter setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    public static class OperationViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayoutCompat button;
        private final ImageView icon;

        public OperationViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.editer_sticker);
            button = itemView.findViewById(R.id.btn_editer_icon);
        }
    }
}
