// Stand-in for the maker's Platform helper (named androidx.core.Platform, not a real androidx class),
// not served by any registry here: an info log and the channel record.
package androidx.core;

import android.content.Context;
import android.util.Log;

public class Platform {
    private static final Platform INSTANCE = new Platform();
    private String channel;

    public static Platform getPlatform() {
        return INSTANCE;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void setChannel(Context context, String channel) {
        this.channel = channel;
    }
}
