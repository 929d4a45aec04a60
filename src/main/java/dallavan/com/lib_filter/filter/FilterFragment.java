/*
 * Every filter is built from one colour matrix chosen by list position, so the positions, NAMES
 * and the switch in createFilter must stay in step. The view makes one small copy of the source
 * and filters it again each time a row is bound. A tap filters the full-size source and passes the
 * new bitmap to the listener.
 */
package dallavan.com.lib_filter.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * A strip of colour filters along the bottom, each shown on a small copy of the photo. A tap hands
 * the listener the photo with that filter applied; the host closes the strip.
 */
public class FilterFragment extends Fragment {

    public interface FilterListener {
        void deliverBitmap(Bitmap filtered);
    }

    /**
     * Row labels; their order matches the cases in createFilter.
     */
    private static final String[] NAMES = {"Original", "Mono", "Sepia", "Vivid", "Cool", "Warm", "Invert"};

    private Bitmap source;
    private FilterListener listener;

    public static FilterFragment newInstance(Bitmap bitmap, FilterListener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.source = bitmap;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Position 0, and any position without a case, leaves the identity matrix, so the photo is
     * unchanged.
     */
    static BaseFilter createFilter(int position) {
        ColorMatrix m = new ColorMatrix();
        switch (position) {
            case 1:
                m.setSaturation(0f);
                break;
            case 2:
                // Position 2 in NAMES; the last row passes alpha through unchanged.
                m.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 3:
                m.setSaturation(1.8f);
                break;
            case 4:
                // Scales red down and blue up by 15% and leaves green and alpha alone; the warm
                // case swaps the two.
                m.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            case 5:
                m.setScale(1.15f, 1f, 0.85f, 1f);
                break;
            case 6:
                // Each colour channel becomes 255 minus itself, so 0 becomes 255 and 200 becomes
                // 55; alpha is kept.
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
        }
        return new BaseFilter(m);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        RecyclerView recycler = view.findViewById(R.id.filter_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int size = getResources().getDimensionPixelSize(R.dimen.filter_thumb_size);
        // Width is the thumb size, and height keeps the aspect ratio in integer maths with a
        // minimum of 1: size 200 and a 4000x3000 photo give 150.
        final Bitmap thumb = Bitmap.createScaledBitmap(source, size,
                Math.max(1, size * source.getHeight() / source.getWidth()), true);
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An anonymous ViewHolder is enough, since each row's views are looked up by id on
                // bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_filter, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView.findViewById(R.id.img_filter))
                        .setImageBitmap(createFilter(position).apply(thumb));
                ((TextView) holder.itemView.findViewById(R.id.txt_filter)).setText(NAMES[position]);
                // Reads the holder's position when the tap happens, so a recycled row applies the
                // filter it shows at that moment.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.deliverBitmap(createFilter(holder.getAdapterPosition()).apply(source));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return NAMES.length;
            }
        });
        return view;
    }
}
