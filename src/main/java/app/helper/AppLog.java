/*
 * Static logging front end over android.util.Log: each method writes at debug, error or info level
 * when the shared enabled flag is true, using the fixed tag, or the caller's tag in the Tagged
 * variants.
 */
package app.helper;

import android.util.Log;

/**
 * Used to wrap the Log calls in the application. By default logs are enabled.
 */
public class AppLog {
    private static String tag = "CollageAppLib";
    private static boolean enabled = true;

    public static void debug(String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    /**
     * The tag parameter shadows the static field, so the caller's tag is used here.
     */
    public static void debugTagged(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    public static void error(String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    public static void errorTagged(String tag, String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    public static void info(String msg) {
        if (enabled)
            Log.i(tag, msg);
    }

    public static void infoTagged(String tag, String msg) {
        if (enabled)
            Log.i(tag, msg);
    }


}
