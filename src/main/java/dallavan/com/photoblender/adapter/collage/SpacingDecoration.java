/*
 * Gives every item the same padding: spacing above and below, and 1.5 times spacing, truncated to
 * int, on each side.
 */
package dallavan.com.photoblender.adapter.collage;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        rect.bottom = this.spacing;
        // Spacing 5 gives 7 on each side, so two neighbours sit 14 apart.
        rect.left = (int) (this.spacing * 1.5);
        rect.right = (int) (this.spacing * 1.5);
        rect.top = this.spacing;
    }
}
