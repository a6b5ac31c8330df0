// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: SDK set-up. init
// keeps the app id that loads need; the other settings are only logged.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    /** A (re)started SDK holds no ads: loads need a non-empty appId. */
    public static void init(Context context, String appId, String appKey) {
        AdService.appId = appId;
        AdService.loading.clear();
        AdService.ready.clear();
        Log.i(AdService.TAG, "init appId=" + appId);
    }

    public static void setChannel(String channel) {
        Log.i(AdService.TAG, "channel=" + channel);
    }

    public static void setAdLogoVisible(boolean visible) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }
}
