package media;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * TEMPORARY in branch issue10 until issue 3's UriHelper lands on main (take theirs on merge).
 */
public class UriHelper {

    public static Uri toUri(long mediaId, int type) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
    }
}
