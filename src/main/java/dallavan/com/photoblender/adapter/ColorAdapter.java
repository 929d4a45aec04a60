/*
 * Shows a grid of color swatches and reports the tapped color to a listener. The color array
 * doubles as the data source. Position 0 is painted plain white, position 1 uses the
 * item_color_white drawable, and every later position uses its own array entry. The adapter keeps
 * no selection state.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_gallery.custom.RoundedCornerLayout;

import com.app.editor.photoeditor.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private final Context context;
    private final int[] colors;
    private OnColorSelectedListener listener;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, final int position) {
        // Only from position 2 on is the array value painted, so colors[0] and colors[1] are not
        // shown as such.
        if (position == 0) {
            holder.colorView.setBackgroundColor(Color.WHITE);
        } else if (position == 1) {
            holder.colorView.setBackgroundResource(R.drawable.item_color_white);
        } else {
            holder.colorView.setBackgroundColor(colors[position]);
        }

        // The inner layer is white on every row.
        holder.insideView.setBackgroundColor(Color.WHITE);

        holder.colorView.setOnClickListener(view -> this.onItemClick(holder, view));
    }

    private void onItemClick(ColorViewHolder holder, View view) {
        if (listener != null) {
            // Reports the array value at the tapped position, even for the first two rows whose
            // swatch does not show that value.
            listener.onColorSelected(colors[holder.getAdapterPosition()]);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.item_frame_color, parent, false);
        return new ColorViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        // The item count is the full array length, including the two special leading rows.
        return colors.length;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        private final RoundedCornerLayout colorView;
        private final RoundedCornerLayout insideView;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.btn_color);
            insideView = itemView.findViewById(R.id.btn_inside);
        }
    }
}
