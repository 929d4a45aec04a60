package dallavan.com.photoblender.adapter.collage;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.collage.CustomRoundImage;
import dallavan.com.photoblender.utils.BagIconList;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import app.editor.NameListener;

import java.util.List;

/**
 * Shows the entries of BagIconList.bagIcons as frame thumbnails and reports the tapped name to a
 * NameListener.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
    private final Context context;
    private final List<String> items;
    private NameListener listener;

    public static class FrameHolder extends RecyclerView.ViewHolder {
        private final CustomRoundImage borderImage;
        private final CustomRoundImage insideImage;

        public FrameHolder(View view) {
            super(view);
            this.borderImage = view.findViewById(R.id.iv_border_editor);
            this.insideImage = view.findViewById(R.id.iv_inside);
        }
    }

    @NonNull
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup container, int i) {
        return new FrameHolder(LayoutInflater.from(this.context).inflate(R.layout.item_frame_pattern, container, false));
    }

    public void onBindViewHolder(FrameHolder frameHolder, int i) {
        // Only borderImage gets the picture and the click listener. The path is the asset root
        // plus BagIconList.bagDirectory plus the name.
        Glide.with(this.context).asBitmap().load(Uri.parse("file:///android_asset/" + BagIconList.bagDirectory + this.items.get(i))).into(frameHolder.borderImage);
        frameHolder.borderImage.setOnClickListener(view -> onItemClick(frameHolder, view));
    }

    private void onItemClick(FrameHolder frameHolder, View view) {
        if (this.listener != null) {
            // Sends the bare name at the holder's position when tapped, not the full asset path.
            this.listener.onNameChanged(this.items.get(frameHolder.getAdapterPosition()));
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    public FrameAdapter(Context context) {
        this.context = context;
        // Holds the shared BagIconList.bagIcons list itself, so anything that changes that list
        // changes this adapter too.
        this.items = BagIconList.bagIcons;
    }

    public void setListener(NameListener nameListener) {
        this.listener = nameListener;
    }
}
