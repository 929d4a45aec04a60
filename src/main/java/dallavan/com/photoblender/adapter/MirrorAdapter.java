/*
 * Lists mirror layouts from assets as rounded, center-cropped thumbnails and highlights the
 * selected one. The constructor picks a highlight style from the item count: 14 items give mode 1,
 * 11 give mode 3, and any other count gives mode 2. Each bind paints the row's background from
 * that mode and the current selectedPosition. A tap records the new position and reports the old
 * and new positions, but does not redraw any row itself.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;

public class MirrorAdapter extends RecyclerView.Adapter<MirrorAdapter.MirrorViewHolder> {
    private final Context context;
    private final ArrayList<String> mirrors;
    /**
     * When true, thumbnails get the blue color filter. Otherwise they get a transparent filter.
     */
    private final boolean tintEnabled;
    /**
     * 1 and 3 use flat colors for selected and unselected rows. 2 uses a border drawable for the
     * selected row.
     */
    private final int layoutMode;
    private int selectedPosition;
    private OnMirrorSelectedListener listener;


    public MirrorAdapter(Context context, ArrayList<String> mirrors,
                         int initSelect, boolean tintEnabled) {
        this.context = context;
        this.mirrors = mirrors;
        this.tintEnabled = tintEnabled;

        // the highlight style depends on the number of items
        if (mirrors.size() == 14) {
            layoutMode = 1;
            this.selectedPosition = initSelect;
        }else if(mirrors.size()==11)
        {
            this.selectedPosition=initSelect;
            layoutMode=3;
        }
        else {
            layoutMode = 2;
            this.selectedPosition = initSelect;
        }
    }

    @Override
    public void onBindViewHolder(final MirrorViewHolder holder, int position) {
        String path = "file:///android_asset/" + mirrors.get(position);

        Glide.with(context)
                .asBitmap()
                .load(path)
                .transform(new CenterCrop(), new RoundedCorners(5))
                .into(holder.image);

        // Set on every bind, so recycled holders never keep a filter from an earlier item.
        int color = ContextCompat.getColor(context, tintEnabled ? R.color.color_blue : android.R.color.transparent);
        holder.image.setColorFilter(color);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldSelection = selectedPosition;
                // The listener gets both positions. No notifyItemChanged is made here.
                selectedPosition = holder.getAdapterPosition();
                if (listener != null) {
                    listener.onSelectionChanged(oldSelection, selectedPosition);
                }
            }
        });

        if(selectedPosition ==1){
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_home_bottom));
        }

        // Modes 1 and 3 draw the same way: the selected row gets color_home_bottom and every other
        // row gets color_bg.
        if (layoutMode == 1 || layoutMode==3) {
            if (position == selectedPosition)
                holder.container.setBackgroundColor(context.getResources()
                        .getColor(R.color.color_home_bottom));
            else {
                holder.container.setBackgroundColor(context.getResources()
                        .getColor(R.color.color_bg));

            }
        }

        else if (layoutMode == 2) {
            // In mode 2 the selected row gets the ic_mirror_border drawable and every other row
            // gets color_menu_app.
            if (position == selectedPosition) {
                holder.container.setBackgroundResource(R.drawable.ic_mirror_border);
            } else {
                holder.container.setBackgroundColor(context.getResources()
                        .getColor(R.color.color_menu_app));
            }
        }
    }

    @NonNull
    @Override
    public MirrorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.mirror_item, parent, false);
        return new MirrorViewHolder(rootView);
    }

    public MirrorAdapter setListener(OnMirrorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return mirrors.size();
    }

    public static class MirrorViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final LinearLayout container;

        public MirrorViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_mirror);
            container = itemView.findViewById(R.id.btn_mirror);
        }
    }

    public interface OnMirrorSelectedListener {
        void onSelectionChanged(int oldSelection, int newSelection);
    }
}
