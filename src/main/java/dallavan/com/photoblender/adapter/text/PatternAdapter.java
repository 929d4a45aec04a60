package dallavan.com.photoblender.adapter.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.List;

import app.editor.TextAndResourceCallback;

/**
 * Pattern thumbnails of the text menu; a tap reports the pattern's asset path through
 * onTextChanged.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternHolder> {
    private final Context context;
    private final List<String> patterns;
    private final List<String> thumbs;
    private TextAndResourceCallback listener;

    public PatternAdapter(Context context, List<String> patterns, List<String> thumbs) {
        this.context = context;
        this.patterns = patterns;
        this.thumbs = thumbs;
    }

    public PatternAdapter setListener(TextAndResourceCallback listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public PatternHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PatternHolder(LayoutInflater.from(context).inflate(R.layout.item_text_pattern, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PatternHolder holder, int position) {
        Glide.with(context).asBitmap().load("file:///android_asset/" + thumbs.get(position)).into(holder.image);
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTextChanged(patterns.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    public static class PatternHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        public PatternHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_text_pattern);
        }
    }
}
