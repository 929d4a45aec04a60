/*
 * Declares the two gallery callbacks; implementers only receive data and return nothing, so all
 * reaction to a load or tap happens on their side.
 */
package listeners;

import android.view.View;

import java.util.List;

import dallavan.com.lib_gallery.model.PhotoModel;

/**
 * Gallery callbacks: PhotoLoader reports the loaded bucket names on the main thread, and
 * PhotoAdapter reports a tapped photo (a copy) with its grid item view.
 */
public interface PhotoLoadListener {
    void onBucketsLoaded(List<String> bucketNames);

    void onPhotoClick(PhotoModel photo, View itemView);
}
