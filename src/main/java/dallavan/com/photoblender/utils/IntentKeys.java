/*
 * Holds the string names that senders and receivers of Intent extras and other keyed values share,
 * so both sides use the same spelling.
 */
package dallavan.com.photoblender.utils;

public class IntentKeys {

    public static final String PICK_IMAGE_KEY = "pick_image";
    public static final String PICK_IMAGE_MODEL_KEY = "PICK_IMAGE_MODEL";
    public static final String SPLASH_PICK_IMG_KEY = "splash_pick_img";
    public static final String SPLASH_KEY = "splash";
    public static final String BLUR_PICK_IMG_KEY = "blur_pick_img";
    public static final String BLUR_KEY = "blur";
    public static final String IMG_PATH_KEY = "img_path";
    public static final String FUN_FRAGMENT_KEY = "fun_fragment";
    public static final String OVERLAY_KEY = "overlay";
    public static final String CROP_IMAGE_KEY = "crop_image";
    public static final String ICON_STICKER_KEY = "icon_sticker";
    /**
     * These two carry a package-style prefix, unlike the bare names above.
     */
    public static final String  INTENT_URI_KEY = "com.dallavan.keys.URI";
    public static final String  INTENT_LANG_KEY = "com.dallavan.keys.LANG";
    public static final String IMG_PATH_MIRROR_KEY = "img_path_mirror";
    public static final String TXT_HEIGHT_KEY = "txt_height";
    public static final String H_ADS_KEY = "h_ads";
    public static final String PHOTO_TYPE_KEY = "photo_type";
    /**
     * squarePicImage and uriKey are not final, so any code may reassign them; both sides then see
     * the current value.
     */
    public static String squarePicImage = "square_pic_image";
    public static String uriKey = "URI_KEY";
}
