// Stand-in for the Umeng analytics SDK (com.umeng.analytics), not served by any registry here:
// nothing is sent; events are logged and kept in memory (events), so tests can see what reached
// analytics. Page time is not measured.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    /** The recorded events, oldest first: "id", or "id {key=value, ...}" for an event with values. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        record(eventId + " " + map);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    private static void record(String event) {
        Log.i("MobclickAgent", event);
        events.add(event);
    }
}
