// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: load answers of
// ATInterstitialAutoAd.init.
package com.anythink.interstitial.api;

import com.anythink.core.api.AdError;

public interface ATInterstitialAutoLoadListener {
    void onInterstitialAutoLoaded(String placementId);

    void onInterstitialAutoLoadFail(String placementId, AdError adError);
}
