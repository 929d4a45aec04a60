/*
 * Shows aspect-ratio choices as labels whose own box is drawn in that ratio, highlights the
 * selected one and reports the tapped index to a RatioListener. Binding sizes each label from the
 * _40sdp dimension and records the tallest height seen in itemSize. A tap then sets the host
 * RecyclerView's height from that value, moves the selection and redraws the old and new rows.
 */
package dallavan.com.photoblender.adapter.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {
    private final Context context;
    /**
     * Each entry is {width, height}; a width of 0 means the default choice and 100 means a circle.
     */
    private final int[][] ratios;
    private final RecyclerView recyclerView;
    private int itemSize;
    private RatioListener listener;
    private int previousSelected = 0;
    private int selected;

    public interface RatioListener {
        void onRatioSelected(int i);
    }

    public static class RatioHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        public RatioHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.txt_mirror);
        }
    }

    @NonNull
    public RatioHolder onCreateViewHolder(@NonNull ViewGroup container, int i) {
        return new RatioHolder(LayoutInflater.from(this.context).inflate(R.layout.item_ratio_new, container, false));
    }

    public void onBindViewHolder(@NonNull RatioHolder ratioHolder, int i) {
        String str;
        float f = 0.0f;
        // By the end of the method, f is the label height and f2 its width.
        if (this.ratios[i][0] == 0) {
            str = "Default";
        } else if (this.ratios[i][0] == 100) {
            str = this.context.getString(R.string.circle);
        } else {
            str = this.ratios[i][0] + ":" + this.ratios[i][1];
        }
        ratioHolder.label.setText(str);
        ratioHolder.label.setOnClickListener(view -> onItemClick(ratioHolder, view));
        if (this.selected == i) {
            ratioHolder.label.setBackgroundResource(R.drawable.stroke_item_ratio_select);
        } else {
            ratioHolder.label.setBackgroundResource(R.drawable.stroke_item_ratio_default);
        }
        float f2 = 0.0f;
        // The shorter side gets the base size and the other side scales by the ratio; with a base
        // of 80px, 16:9 gives 142 wide by 80 tall and 9:16 gives 80 by 142.
        if (this.ratios[i][0] > this.ratios[i][1]) {
            f2 = (((float) this.ratios[i][0]) * this.context.getResources().getDimension(R.dimen._40sdp)) / ((float) this.ratios[i][1]);
            f = this.context.getResources().getDimension(R.dimen._40sdp);
        } else {
            f2 = this.context.getResources().getDimension(R.dimen._40sdp);

            f = (((float) this.ratios[i][1]) * f2) / ((float) this.ratios[i][0]);
        }
        // For width 0 the division above is a float division by zero, which yields infinity or NaN
        // without throwing; it is replaced here by a box one base wide and two tall, and 100
        // becomes a base square.
        if (this.ratios[i][0] == 0) {
            f2 = this.context.getResources().getDimension(R.dimen._40sdp);
            f = 2.0f * f2;
        } else if (this.ratios[i][0] == 100) {
            f = this.context.getResources().getDimension(R.dimen._40sdp);
            f2 = this.context.getResources().getDimension(R.dimen._40sdp);
        }
        ViewGroup.LayoutParams layoutParams = ratioHolder.label.getLayoutParams();
        layoutParams.height = (int) f;
        layoutParams.width = (int) f2;
        ratioHolder.label.setLayoutParams(layoutParams);
        ratioHolder.label.requestLayout();
        // itemSize only grows, so it holds the tallest label bound so far, starting at the base
        // size.
        if (f > ((float) this.itemSize)) {
            this.itemSize = (int) f;
        }
    }

    private void onItemClick(RatioHolder ratioHolder, View view) {
        ViewGroup.LayoutParams layoutParams = this.recyclerView.getLayoutParams();
        // The list's height becomes that tallest label plus two _5sdp margins, and it is set only
        // when a row is tapped.
        layoutParams.height = (int) (((float) this.itemSize) + (this.context.getResources().getDimension(R.dimen._5sdp) * 2.0f));
        this.recyclerView.setLayoutParams(layoutParams);
        this.recyclerView.requestLayout();
        this.previousSelected = this.selected;
        this.selected = ratioHolder.getAdapterPosition();
        if (this.listener != null) {
            this.listener.onRatioSelected(this.selected);
        }
        // Rebinding both rows moves the highlight; when the same row is tapped again, both calls
        // refer to that one row.
        notifyItemChanged(this.selected);
        notifyItemChanged(this.previousSelected);
    }

    public RatioAdapter setListener(RatioListener ratioListener) {
        this.listener = ratioListener;
        return this;
    }

    public int getItemCount() {
        return this.ratios.length;
    }

    public RatioAdapter(Context context, int[][] ratios, RecyclerView recyclerView, int selected) {
        this.context = context;
        this.ratios = ratios;
        this.recyclerView = recyclerView;
        this.itemSize = (int) context.getResources().getDimension(R.dimen._40sdp);
        this.selected = selected;
    }
}
