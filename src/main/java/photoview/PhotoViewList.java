/*
 * An ArrayList of photo slots that also carries one selection index; nothing in the list checks or
 * updates that index when elements are added or removed.
 */
package photoview;

import com.lib.collageview.customviews.views.PhotoView;

import java.util.ArrayList;

/**
 * The photo slots of a collage, in layout order, with the selected one (-1 = none).
 */
public class PhotoViewList extends ArrayList<PhotoView> {
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
