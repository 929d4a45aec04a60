/*
 * Groups generated R ids for the scrapbook rows into static fields by kind: row layouts, view ids
 * inside them, drawables and colours. The fields are public and not final, so they are plain
 * copies of R values that any code can reassign at run time, and a reassignment changes what every
 * later reader inflates or looks up.
 */
package resources;

import scrapbook.R;

/**
 * Resource names of the scrapbook list rows, read by the scrapbook adapters.
 */
public class ResourceIds {

    /**
     * Layout resources to inflate, one per row style.
     */
    public static class LayoutIds {
        public static int itemBorderImage = R.layout.scrapbook_item_border_image;
        public static int itemImageList = R.layout.scrapbook_item_image_list;
        public static int itemPath = R.layout.scrapbook_item_path;
        public static int itemSelectableBorder = R.layout.scrapbook_item_selectable_border;
        public static int itemSelectableThumbnail = R.layout.scrapbook_item_selectable_thumbnail;
        public static int itemSignatureBorderImage = R.layout.scrapbook_item_signature_border_image;
        public static int itemThumbnail = R.layout.scrapbook_item_thumbnail;
    }

    /**
     * View ids looked up inside the inflated rows.
     */
    public static class ViewIds {
        public static int borderImageView = R.id.border_image_view;
        public static int imageView = R.id.image_view;
        public static int selectableBorderImageView = R.id.selectable_border_image_view;
        public static int signatureBorderImageView = R.id.signature_border_image_view;
        public static int thumbnailImageView = R.id.thumbnail_image_view;
        public static int backgroundLayout = R.id.background_layout;
    }

    /**
     * Drawables for the empty image and the selection marker.
     */
    public static class DrawableIds {
        public static int placeholder = R.drawable.scrapbook_placeholder;
        public static int selectionIcon = R.drawable.scrapbook_selection_icon;
    }

    /**
     * Colour resource used for the background of a selected row.
     */
    public static class ColorIds {
        public static int selectedBackground = R.color.scrapbook_selected_background;
    }
}
