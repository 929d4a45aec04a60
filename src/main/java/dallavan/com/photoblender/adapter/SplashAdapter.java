/*
 * Lists splash shape thumbnails loaded from app assets and keeps one selected row plus one style
 * shared by the whole adapter. Tapping a photo moves the selection and reports the old and new
 * positions. The selected row hides its photo and shows a pressed image and a style button;
 * tapping that button cycles the style and reports it. A reset button reports its row's position.
 * None of the click handlers calls notifyItemChanged; every change goes out through the
 * SplashListener.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.splash.SplashShapeView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.SplashViewHolder> {
    /**
     * Defaults to 0, so the first row starts with the selected look.
     */
    private int selectedPosition;
    private final ArrayList<String> paths;
    /**
     * Shared by every row, so there is one style for the whole list rather than one per item; it
     * starts at 1, which applyStyle maps to B_W.
     */
    private int styleIndex = 1;
    /**
     * Stays null until applyStyle runs, either when the selected row is bound or when the style
     * button is tapped.
     */
    private SplashShapeView.SplashStyle selectedStyle;
    private SplashListener listener = null;
    private final Context context;

    public SplashAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    private void onImageClick(SplashViewHolder holder, View view) {
        if (listener != null) {
            int oldPos = selectedPosition;
            // The selection changes only when a listener is set. The holder's current position is
            // read because the holder may have been rebound to another row since its click
            // listener was attached.
            selectedPosition = holder.getAdapterPosition();
            listener.onPositionChanged(oldPos, selectedPosition);
        }
    }

    private void onResetClick(SplashViewHolder holder, View view) {
        if (listener != null) {
            listener.onShapeReset(holder.getAdapterPosition());
        }
    }

    private void onChangeStyleClick(SplashViewHolder holder, View view) {
        // Cycle through styles 1..3
        if (this.styleIndex == 3) {
            // Resetting to 0 before the increment gives the sequence 1, 2, 3, 1: from 3 the index
            // becomes 0 and then 1.
            this.styleIndex = 0;
        }
        this.styleIndex++;
        // applyStyle has to run before the listener call, since it is what stores the new
        // selectedStyle that is passed on.
        applyStyle(holder);
        if (this.listener != null) {
            this.listener.onStyleChanged(this.selectedStyle);
        }
    }

    private void applyStyle(SplashViewHolder holder) {
        int i = this.styleIndex;
        // Any index outside 1 to 3 leaves both the style and the icon unchanged.
        if (i == 1) {
            this.selectedStyle = SplashShapeView.SplashStyle.B_W;
            holder.styleIcon.setImageResource(R.drawable.img_splash_style_1);
        } else if (i == 2) {
            this.selectedStyle = SplashShapeView.SplashStyle.MOSAIC;
            holder.styleIcon.setImageResource(R.drawable.img_splash_style_2);
        } else if (i == 3) {
            this.selectedStyle = SplashShapeView.SplashStyle.POLKA_DOT;
            holder.styleIcon.setImageResource(R.drawable.img_splash_style_3);
        }
    }

    @Override
    public void onBindViewHolder(SplashViewHolder holder, int position) {
        String path = "file:///android_asset/" + this.paths.get(position);
        Glide.with(this.context).asBitmap().load(path).into(holder.photo);
        holder.photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashAdapter.this.onImageClick(holder, v);
            }
        });
        holder.styleIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashAdapter.this.onChangeStyleClick(holder, v);
            }
        });
        holder.changeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashAdapter.this.onResetClick(holder, v);
            }
        });
        // In the selected row the style is reapplied so its icon matches the shared styleIndex,
        // and INVISIBLE keeps the hidden photo's space in the layout.
        if (position == this.selectedPosition) {
            applyStyle(holder);
            holder.styleContainer.setVisibility(View.VISIBLE);
            holder.pressedOverlay.setImageResource(R.drawable.splash_i2);
            holder.photo.setVisibility(View.INVISIBLE);
            holder.pressedOverlay.setVisibility(View.VISIBLE);
            return;
        }
        // Every visibility change made by the selected branch is undone here, because holders are
        // recycled between rows.
        holder.styleContainer.setVisibility(View.GONE);
        Glide.with(this.context).asBitmap().load(Uri.parse("file:///android_asset/" + this.paths.get(position))).into(holder.photo);
        holder.photo.setVisibility(View.VISIBLE);
        holder.pressedOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    @NonNull
    public SplashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SplashViewHolder(LayoutInflater.from(this.context).inflate(R.layout.splash_item, parent, false));
    }

    public SplashAdapter setListener(SplashListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    public static class SplashViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photo;
        private final ImageView pressedOverlay;
        private final ImageView changeButton;
        private final ImageView styleIcon;
        private final LinearLayout styleContainer;

        public SplashViewHolder(View itemView) {
            super(itemView);
            this.photo = itemView.findViewById(R.id.img_splash);
            this.pressedOverlay = itemView.findViewById(R.id.img_splash_press);
            this.styleIcon = itemView.findViewById(R.id.img_stype);
            this.changeButton = itemView.findViewById(R.id.img_change);
            this.styleContainer = itemView.findViewById(R.id.container_stype);
        }
    }

    public interface SplashListener {
        void onStyleChanged(SplashShapeView.SplashStyle splashStyle);

        void onShapeReset(int position);

        void onPositionChanged(int oldPosition, int newPosition);
    }
}
