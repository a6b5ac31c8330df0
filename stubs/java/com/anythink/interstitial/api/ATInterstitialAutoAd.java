// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: auto-loaded
// interstitials. init loads each placement (answers on the main looper); show opens the stand-in ad
// screen (ATAdActivity): Show; a tap on the ad is Clicked; close is Close. A show with no loaded ad
// gets VideoError.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdActivity;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdService;

public class ATInterstitialAutoAd {
    private static final String KIND = "interstitial-auto:";

    public static void init(Context context, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        for (String placementId : placementIds) {
            AdService.load(KIND + placementId, placementId, error -> {
                if (error == null) {
                    listener.onInterstitialAutoLoaded(placementId);
                } else {
                    listener.onInterstitialAutoLoadFail(placementId, error);
                }
            });
        }
    }

    public static ATAdStatusInfo checkAdStatus(String placementId) {
        return AdService.status(KIND + placementId);
    }

    public static void show(Activity activity, String placementId, ATInterstitialAutoEventListener listener) {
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
