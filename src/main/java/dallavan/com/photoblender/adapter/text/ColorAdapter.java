package dallavan.com.photoblender.adapter.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import app.editor.TextAndResourceCallback;

/**
 * Colour swatches of the text menu; a tap reports the colour through onResourceSelected.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
    private final Context context;
    private final int[] colors;
    private TextAndResourceCallback listener;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public ColorAdapter setListener(TextAndResourceCallback listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        holder.color.setBackgroundColor(colors[position]);
        holder.color.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResourceSelected(colors[holder.getAdapterPosition()]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        private final View color;

        public ColorHolder(View view) {
            super(view);
            color = view.findViewById(R.id.view_text_color);
        }
    }
}
