/*
 * Shows a fixed strip of eleven photo tool icons and forwards a tap to a ToolbarActionListener
 * call picked by the row's position. toolIcons[i] is drawn at position i, and onItemClick maps
 * that same position to filter, replace, delete, border, rotate, move or zoom calls. The array
 * order and the switch cases must therefore be kept in step.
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

import app.editor.ToolbarActionListener;

public class EditorToolAdapter extends RecyclerView.Adapter<EditorToolAdapter.ToolHolder> {
    /**
     * Each value equals the index of its icon in toolIcons, from 0 for filter through 10 for zoom
     * out; onItemClick switches on literal numbers rather than on these names.
     */
    private static final int TYPE_FIND_REPLACE = 1;
    private static final int TYPE_DELETE = 2;
    private static final int TYPE_FRAME = 3;
    private static final int TYPE_ROTATE = 4;
    private static final int TYPE_UP = 5;
    private static final int TYPE_DOWN = 6;
    private static final int TYPE_LEFT = 7;
    private static final int TYPE_RIGHT = 8;
    private static final int TYPE_ZOOM_IN = 9;
    private static final int TYPE_ZOOM_OUT = 10;
    private static final int TYPE_FREE = 0;
    private final Context context;
    private ToolbarActionListener listener;
    private final int[] toolIcons = new int[]{R.drawable.ic_filter_free, R.drawable.ic_find_replace_white_24px1, R.drawable.ic_delete_button, R.drawable.ic_collage_frame, R.drawable.ic_correct_rotate, R.drawable.ic_arrow_upward_white_24px, R.drawable.ic_arrow_down_white_24px, R.drawable.ic_arrow_left_white_24px, R.drawable.ic_arrow_right_white_24px, R.drawable.ic_zoom_in_24px, R.drawable.ic_zoom_out_24px};

    public static class ToolHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(view) returns, so itemView is already set when this
         * lookup runs.
         */
        private final AppCompatImageView icon = this.itemView.findViewById(R.id.ivItemEditor);

        public ToolHolder(View view) {
            super(view);
        }
    }

    @NonNull
    public ToolHolder onCreateViewHolder(@NonNull ViewGroup container, int i) {
        return new ToolHolder(LayoutInflater.from(this.context).inflate(R.layout.item_editor_layout, container, false));
    }

    public void onBindViewHolder(ToolHolder toolHolder, int i) {
        toolHolder.icon.setImageResource(this.toolIcons[i]);
        // Rows bound while no listener is set get no click listener and stay inert until rebound,
        // so setListener has to come before the list is shown.
        if (this.listener != null) {
            toolHolder.itemView.setOnClickListener(view -> onItemClick(toolHolder, view));
        }
    }

    private void onItemClick(ToolHolder toolHolder, View view) {
        // Nothing follows the switch, so return and break end the method the same way; a position
        // outside 0 to 10, such as -1, matches no case and is ignored.
        switch (toolHolder.getAdapterPosition()) {
            case 0:
                this.listener.onFilterPhoto();
                return;
            case 1:
                this.listener.onReplacePhoto();
                return;
            case 2:
                this.listener.onDeletePhoto();
                return;
            case 3:
                this.listener.onEditPhotoBorder();
                return;
            case 4:
                this.listener.onRotateRight();
                return;
            case 5:
                this.listener.onMovePhotoUp();
                break;
            case 6:
                this.listener.onMovePhotoDown();
                break;
            case 7:
                this.listener.onMovePhotoLeft();
                break;
            case 8:
                this.listener.onMovePhotoRight();
                break;
            case 9:
                this.listener.onZoomIn();
                break;
            case 10:
                this.listener.onRotateLeft();
                break;
        }
    }

    public int getItemCount() {
        return this.toolIcons.length;
    }

    /**
     * Replaces the listener used by every later bind and tap.
     */
    public void setListener(ToolbarActionListener toolbarActionListener) {
        this.listener = toolbarActionListener;
    }

    public EditorToolAdapter(Context context) {
        this.context = context;
    }
}
