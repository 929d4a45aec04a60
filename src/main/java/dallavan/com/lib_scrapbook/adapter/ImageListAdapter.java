/*
 * Lists asset images for an AdapterView and reports the clicked image's asset path, not its
 * position, to the listener.
 */
package dallavan.com.lib_scrapbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import resources.ResourceIds;

public class ImageListAdapter extends BaseAdapter {
    private final ArrayList<String> items;
    private final Context context;
    private ImageListAdapter.OnItemClickListener listener;

    public ImageListAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    private void onItemClick(String path, View view) {
        if (listener != null) {
            listener.onItemClick(path);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the passed-in view is not read.
        View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.LayoutIds.itemImageList, viewGroup, false);
        ImageView imageView = inflate.findViewById(ResourceIds.ViewIds.imageView);
        // The path is captured at bind time, so the click reports the image this row was built
        // for.
        final String item = items.get(i);
        String str = "file:///android_asset/" + this.items.get(i);
        Glide.with(context).asDrawable().load(str).into(imageView);
        imageView.setOnClickListener((v) -> onItemClick(item, v));
        return inflate;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ImageListAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        return this;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(String path);
    }
}
