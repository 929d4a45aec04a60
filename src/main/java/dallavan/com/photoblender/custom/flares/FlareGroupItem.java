package dallavan.com.photoblender.custom.flares;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A flare: the light itself (this item) followed by its elements along the line.
 */
public class FlareGroupItem extends FlareItem {
    private final ArrayList<FlareItem> group = new ArrayList<>();

    public FlareGroupItem(Bitmap light, float size) {
        super(light, 0f, size);
        group.add(this);
    }

    FlareGroupItem add(FlareItem item) {
        group.add(item);
        return this;
    }

    public List<FlareItem> getFlareGroup() {
        return group;
    }
}
