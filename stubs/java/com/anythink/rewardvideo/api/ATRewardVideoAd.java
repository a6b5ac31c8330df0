// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: a reward video
// loaded by hand (load, then show), with the same screen and events as ATRewardVideoAutoAd.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdActivity;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdService;

public class ATRewardVideoAd {
    private static final String KIND = "rewardvideo:";
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdService.load(KIND + placementId, placementId, error -> {
            if (error == null) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    public boolean isAdReady() {
        return AdService.status(KIND + placementId).isReady();
    }

    public void show(Activity activity) {
        // Each event of a show gets this empty ATAdInfo, whereas the real SDK fills ATAdInfo with
        // details of the ad source that served the ad.
        ATAdInfo info = new ATAdInfo();
        if (!AdService.take(KIND + placementId)) {
            AdService.post(() -> listener.onRewardedVideoAdPlayFailed(AdService.error("no reward video loaded for " + placementId), info));
            return;
        }
        ATAdActivity.start(activity, new ATAdActivity.Events() {
            @Override
            public void onShow() {
                listener.onRewardedVideoAdPlayStart(info);
            }

            @Override
            public void onClick() {
                listener.onRewardedVideoAdPlayClicked(info);
            }

            @Override
            public void onPlayEnd() {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }

            @Override
            public void onClose() {
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }
}
