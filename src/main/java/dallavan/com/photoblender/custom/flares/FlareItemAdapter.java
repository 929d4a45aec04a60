package dallavan.com.photoblender.custom.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The flares, in the order of EditorUtils.flareItems (flare/light_N.png are their thumbnails).
 */
public class FlareItemAdapter {
    private final ArrayList<FlareItem> items = new ArrayList<>();

    public FlareItemAdapter(Context context) {
        Bitmap ring = load(context, "flare/ring.png");
        Bitmap dot = load(context, "flare/dot.png");
        for (int i = 1; i <= 4; i++) {
            items.add(new FlareGroupItem(load(context, "flare/light_" + i + ".png"), 0.2f + 0.05f * i)
                    .add(new FlareItem(ring, 0.6f, 0.12f))
                    .add(new FlareItem(dot, 1.3f, 0.06f * i))
                    .add(new FlareItem(ring, 1.8f, 0.2f)));
        }
    }

    private static Bitmap load(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public int getCount() {
        return items.size();
    }

    public FlareItem getFlareItem(int position) {
        return items.get(position);
    }
}
