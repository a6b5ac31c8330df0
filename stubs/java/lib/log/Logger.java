// Stand-in for the maker's logging library (lib.log), not served by any registry here: android.util.Log
// behind a debug switch (errors are always logged).
package lib.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /** level is an android.util.Log priority (3 = DEBUG, 4 = INFO ...). */
    public static void log(String msg, int level) {
        if (debug) {
            Log.println(level, TAG, msg);
        }
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
