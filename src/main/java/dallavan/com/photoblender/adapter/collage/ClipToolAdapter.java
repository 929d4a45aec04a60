/*
 * Shows a fixed strip of nine sticker tool icons and turns a tap on one into the matching call on
 * an EditorActionListener. The row index is the only link between icon and action: icons[i] is
 * drawn at position i, and onItemClick switches on that same position. That switch picks opacity,
 * one of two rotate calls, one of four moves or one of two zooms.
 */
package dallavan.com.photoblender.adapter.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import app.editor.EditorActionListener;

public class ClipToolAdapter extends RecyclerView.Adapter<ClipToolAdapter.ClipToolHolder> {
    private final Context context;
    private EditorActionListener listener;
    /**
     * Order matters: each index must line up with its case in onItemClick, and the array length
     * sets the item count.
     */
    private final int[] icons = new int[]{R.drawable.ic_opacity, R.drawable.ic_forward_5_24dp, R.drawable.ic_replay_5_24dp, R.drawable.ic_arrow_upward_white_24px, R.drawable.ic_arrow_down_white_24px, R.drawable.ic_arrow_left_white_24px, R.drawable.ic_arrow_right_white_24px, R.drawable.ic_zoom_in_24px, R.drawable.ic_zoom_out_24px};

    public static class ClipToolHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView icon;

        public ClipToolHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.ivItemEditor);
        }
    }

    @NonNull
    public ClipToolHolder onCreateViewHolder(@NonNull ViewGroup container, int i) {
        return new ClipToolHolder(LayoutInflater.from(this.context).inflate(R.layout.item_editor_layout, container, false));
    }

    public void onBindViewHolder(ClipToolHolder clipToolHolder, int i) {
        clipToolHolder.icon.setImageResource(this.icons[i]);
        // The click listener is attached only if a listener exists at bind time, so setListener
        // must be called before rows are bound, or those rows stay unclickable until they are
        // rebound.
        if (this.listener != null) {
            clipToolHolder.itemView.setOnClickListener(view -> onItemClick(clipToolHolder, view));
        }
    }

    private void onItemClick(ClipToolHolder clipToolHolder, View view) {
        // The default label sits between cases 5 and 6, but Java matches by value, so its place
        // has no effect; any position outside 0 to 8, such as -1, does nothing.
        switch (clipToolHolder.getAdapterPosition()) {
            case 0:
                this.listener.onEditStickerOpacity();
                return;
            case 1:
                this.listener.onRotateStickerRight();
                return;
            case 2:
                this.listener.onRotateStickerLeft();
                return;
            case 3:
                this.listener.onMoveStickerUp();
                return;
            case 4:
                this.listener.onMoveStickerDown();
                return;
            case 5:
                this.listener.onMoveStickerLeft();
                return;
            default:
                return;
            case 6:
                this.listener.onMoveStickerRight();
                return;
            case 7:
                this.listener.onZoomStickerIn();
                return;
            case 8:
                this.listener.onZoomStickerOut();
                break;
        }
    }

    public int getItemCount() {
        return this.icons.length;
    }

    public void setListener(EditorActionListener editorActionListener) {
        this.listener = editorActionListener;
    }

    public ClipToolAdapter(Context context) {
        this.context = context;
    }
}
