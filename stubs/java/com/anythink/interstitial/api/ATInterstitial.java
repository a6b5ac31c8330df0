// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: an interstitial
// loaded by hand (load, then show), with the same screen and events as ATInterstitialAutoAd.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdActivity;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdService;

public class ATInterstitial {
    private static final String KIND = "interstitial:";
    private final String placementId;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdService.load(KIND + placementId, placementId, error -> {
            if (error == null) {
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return AdService.status(KIND + placementId).isReady();
    }

    public void show(Activity activity) {
        if (!AdService.take(KIND + placementId)) {
            AdService.post(() -> listener.onInterstitialAdVideoError(AdService.error("no interstitial loaded for " + placementId)));
            return;
        }
        ATAdInfo info = new ATAdInfo();
        ATAdActivity.start(activity, new ATAdActivity.Events() {
            @Override
            public void onShow() {
                listener.onInterstitialAdShow(info);
            }

            @Override
            public void onClick() {
                listener.onInterstitialAdClicked(info);
            }

            @Override
            public void onClose() {
                listener.onInterstitialAdClose(info);
            }
        });
    }
}
