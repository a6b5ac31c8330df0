// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: auto-loaded reward
// videos. init loads each placement (answers on the main looper); show opens the stand-in ad screen
// (ATAdActivity): PlayStart, then after ATAdActivity.PLAY_MILLIS PlayEnd and onReward; a tap on the
// ad is PlayClicked; close is Closed. A show with no loaded ad gets PlayFailed.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdActivity;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdService;

public class ATRewardVideoAutoAd {
    private static final String KIND = "rewardvideo-auto:";

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        for (String placementId : placementIds) {
            AdService.load(KIND + placementId, placementId, error -> {
                if (error == null) {
                    listener.onRewardVideoAutoLoaded(placementId);
                } else {
                    listener.onRewardVideoAutoLoadFail(placementId, error);
                }
            });
        }
    }

    public static ATAdStatusInfo checkAdStatus(String placementId) {
        return AdService.status(KIND + placementId);
    }

    public static void show(Activity activity, String placementId, ATRewardVideoAutoEventListener listener) {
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
