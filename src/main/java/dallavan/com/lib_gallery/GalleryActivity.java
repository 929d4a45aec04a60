package dallavan.com.lib_gallery;

import android.app.Activity;

/**
 * TEMPORARY in branch issue10 until issue 3's GalleryActivity lands on main (take theirs on merge).
 */
public class GalleryActivity extends Activity {
}
