/*
 * Binds aspect-ratio choices to preview tiles, one of which is selected at a time. Each bind sets
 * the title and picks a platform logo by substring match on the item's platform text. It colors
 * the tile black when selected and white otherwise, then sizes the tile so its shape follows the
 * item's width-to-height ratio. A tap records the previous and current positions, passes the new
 * position to the RatioListener and rebinds both tiles.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.model.RatioItem;

import com.app.editor.photoeditor.R;

import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    public static class RatioViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final ConstraintLayout view_item_crop;

        public RatioViewHolder(View v) {
            super(v);
            this.title = v.findViewById(R.id.txt_name_ratio);
            this.view_item_crop = v.findViewById(R.id.view_item_crop);
            this.icon = v.findViewById(R.id.ic_avatar);
        }
    }

    private final Context context;
    private final List<RatioItem> items;
    private RatioListener listener;
    /**
     * Holds the prior selection only during a tap, so that both the old and the new tile can be
     * rebound.
     */
    private int previousPosition = 0;
    /**
     * Comes from the caller as defaultSelectedPos with no bounds check, so an index outside the
     * list leaves every tile unselected.
     */
    private int selectedPosition;

    public interface RatioListener {
        void onRatioSelected(int position);
    }

    public RatioAdapter(Context context, List<RatioItem> items, int defaultSelectedPos) {
        this.context = context;
        this.items = items;
        this.selectedPosition = defaultSelectedPos;
    }

    private void onItemClick(RatioViewHolder holder, View v) {
        this.previousPosition = this.selectedPosition;
        int pos = holder.getAdapterPosition();
        this.selectedPosition = pos;
        if (this.listener != null) {
            this.listener.onRatioSelected(pos);
        }
        // Rebinding is requested whether or not a listener is set; tapping the tile that is
        // already selected notifies the same row twice, which only rebinds it.
        notifyItemChanged(this.selectedPosition);
        notifyItemChanged(this.previousPosition);
    }

    @Override
    public void onBindViewHolder(final RatioViewHolder holder, int position) {
        holder.title.setText(this.items.get(position).getTitle());
        // The checks run in order and use contains, so platform text holding more than one key
        // shows only the logo of the first match.
        if (this.items.get(position).getPlatform().contains("Ins")) {
            // GONE frees the space when there is no logo.
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_instagram_logo);
        } else if (this.items.get(position).getPlatform().contains("Fb")) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_facebook_logo);
        } else if (this.items.get(position).getPlatform().contains("Youtube")) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_youtube_logo);
        } else if (this.items.get(position).getPlatform().contains("Twitter")) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_twitter_logo);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                RatioAdapter.this.onItemClick(holder, V);
            }
        });
        // Colors are set in both branches because recycled holders keep whatever the previous bind
        // set.
        if (this.selectedPosition == position) {
            holder.view_item_crop.setBackgroundResource(R.drawable.stroke_item_ratio_select);
            holder.icon.setColorFilter(ContextCompat.getColor(this.context, R.color.black));
            holder.title.setTextColor(ContextCompat.getColor(this.context, R.color.black));
        } else {
            holder.view_item_crop.setBackgroundResource(R.drawable.stroke_item_ratio_default);
            holder.icon.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            holder.title.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        }
        float newWidth;
        float newHeight;
        // The shorter side is held at the base _40sdp dimension in pixels and the other side
        // scales by the ratio. For example, 16:9 with a 100 px base gives a height of 100 and a
        // width of 16*100/9 ≈ 177.8. A square or portrait item fixes the width instead, so 4:5
        // gives a height of 125 px.
        if (this.items.get(position).getWidth() > this.items.get(position).getHeight()) {
            newHeight = this.context.getResources().getDimension(R.dimen._40sdp);
            newWidth = (this.items.get(position).getWidth() * newHeight) / this.items.get(position).getHeight();
        } else {
            newWidth = this.context.getResources().getDimension(R.dimen._40sdp);
            newHeight = (this.items.get(position).getHeight() * newWidth) / this.items.get(position).getWidth();
        }
        // Special width values select fixed preview shapes
        if (this.items.get(position).getWidth() == 0.0f) {
            newWidth = this.context.getResources().getDimension(R.dimen._40sdp);
            newHeight = 2.0f * newWidth;
        } else if (this.items.get(position).getWidth() == 100.0f) {
            newHeight = this.context.getResources().getDimension(R.dimen._40sdp);
            newWidth = this.context.getResources().getDimension(R.dimen._40sdp);
        } else if (this.items.get(position).getWidth() == 1000.0f) {
            newWidth = this.context.getResources().getDimension(R.dimen._40sdp);
            newHeight = (newWidth * 3.0f) / 2.0f;
        }
        ViewGroup.LayoutParams params = holder.view_item_crop.getLayoutParams();
        // The int casts truncate, so 177.8 becomes 177; the params are set back on the view so the
        // new size takes effect.
        params.height = (int) newHeight;
        params.width = (int) newWidth;
        holder.view_item_crop.setLayoutParams(params);
        holder.view_item_crop.requestLayout();
    }

    @Override
    @NonNull
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RatioViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_ratio_crop_new, parent, false));
    }

    public RatioAdapter setListener(RatioListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
