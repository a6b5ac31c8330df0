// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: a splash ad.
// loadAd answers onAdLoaded(false) or onNoAdError on the main looper; show adds the ad ("广告", a
// tap is onAdClick) with a skip control ("跳过") to the container, then onAdShow; a skip or the end
// of the countdown (COUNTDOWN_MILLIS) removes it and calls onAdDismiss.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdService;

public class ATSplashAd {
    public static final long COUNTDOWN_MILLIS = 3000;
    private final String key;
    private final String placementId;
    private final ATSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ATAdInfo info = new ATAdInfo();
    private View adView;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, String defaultAdSourceConfig) {
        this.key = "splash:" + placementId;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Unlike TopOn, which reports a slow load through onAdLoadTimeout, this stub never times out
     * and never calls onAdLoadTimeout.
     */
    public void loadAd() {
        AdService.load(key, placementId, error -> {
            if (error == null) {
                listener.onAdLoaded(false);
            } else {
                listener.onNoAdError(error);
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (!AdService.take(key)) {
            AdService.post(() -> listener.onNoAdError(AdService.error("no splash loaded for " + placementId)));
            return;
        }
        FrameLayout view = new FrameLayout(activity);
        view.addView(AdService.label(activity, AdService.AD_TEXT, 48, Color.rgb(40, 110, 200), v -> listener.onAdClick(info)),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(AdService.label(activity, "跳过", 18, Color.argb(160, 0, 0, 0), v -> dismiss()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = view;
        handler.post(() -> listener.onAdShow(info));
        handler.postDelayed(this::dismiss, COUNTDOWN_MILLIS);
    }

    private void dismiss() {
        if (adView == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
        listener.onAdDismiss(info, new ATSplashAdExtraInfo());
    }
}
