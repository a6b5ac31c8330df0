// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: the info of a
// shown ad. Every stand-in ad is served by one network, Kuaishou (firm id 28).
package com.anythink.core.api;

public class ATAdInfo {
    /** 28 (Kuaishou): a click saves the advertised APK into getExternalFilesDir("ksadsdk/Download/"). */
    public int getNetworkFirmId() {
        return 28;
    }
}
