// Stand-in for the Umeng crash SDK (com.umeng.umcrash), not served by any registry here: nothing is
// sent; custom logs are logged and kept in memory (customLogs), so tests can see them.
package com.umeng.umcrash;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMCrash {
    /** The recorded custom logs, oldest first: "type: log". */
    public static final List<String> customLogs = new CopyOnWriteArrayList<>();

    public static void generateCustomLog(String log, String type) {
        Log.w("UMCrash", type + ": " + log);
        customLogs.add(type + ": " + log);
    }
}
