package dallavan.com.photoblender.custom.asynctask1;

import android.os.AsyncTask;

/**
 * Base of the editor's load and save tasks: doInBackground runs on a worker thread, the other
 * callbacks on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
