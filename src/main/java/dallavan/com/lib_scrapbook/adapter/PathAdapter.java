/*
 * Shows each asset path as an image in a RecyclerView and reports the path of a tapped image to
 * the listener; it keeps no selection.
 */
package dallavan.com.lib_scrapbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import resources.ResourceIds;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {
    /**
     * Holds asset-relative paths; the list is the caller's own reference, so changes to it show
     * only after the adapter is notified.
     */
    private final ArrayList<String> items;
    private final Context context;
    private OnItemClickListener listener;

    public PathAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    private void onItemClick(String path, View view) {
        if (listener != null) {
            // Clicks are dropped while no listener is set.
            listener.onPathClick(path);
        }
    }

    @Override
    public void onBindViewHolder(final PathAdapter.PathViewHolder holder, int position) {
        // The path is captured at bind time, and since a reused holder is bound again, its click
        // listener is replaced and reports the item now shown.
        final String item = items.get(position);
        String str = "file:///android_asset/" + items.get(position);
        Glide.with(context).asDrawable().load(str).into(holder.imageView);
        holder.imageView.setOnClickListener((v) -> onItemClick(item, v));
    }

    @Override
    @NonNull
    public PathAdapter.PathViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.itemPath, viewGroup, false);
        return new PathAdapter.PathViewHolder(view);
    }

    /**
     * Returns this for chaining.
     */
    public PathAdapter setOnItemClickListener(PathAdapter.OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onPathClick(String path);
    }

    public static class PathViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public PathViewHolder(View view) {
            super(view);
            imageView = view.findViewById(ResourceIds.ViewIds.imageView);
        }
    }
}
