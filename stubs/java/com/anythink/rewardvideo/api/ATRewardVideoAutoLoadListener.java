// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: load answers of
// ATRewardVideoAutoAd.init.
package com.anythink.rewardvideo.api;

import com.anythink.core.api.AdError;

public interface ATRewardVideoAutoLoadListener {
    void onRewardVideoAutoLoaded(String placementId);

    void onRewardVideoAutoLoadFail(String placementId, AdError adError);
}
