/*
 * Picks a media store collection by media type and appends the id as the last path segment.
 */
package media;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the content URI of a media store item from its id.
 */
public class UriHelper {

    /**
     * type is a MediaStore.Files media type: 1 image, 3 video; anything else gives a files URI.
     */
    public static Uri toUri(long mediaId, int type) {
        Uri base;
        // Only the image and video types get their own collection; any other type, audio for
        // example, falls back to the generic external files collection. For example, id 42 with
        // the image type gives the images URI ending in /42.
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = MediaStore.Files.getContentUri("external");
        }
        return ContentUris.withAppendedId(base, mediaId);
    }
}
