// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: a native ad loader.
// makeAdRequest answers on the main looper: onNativeAdLoaded (getNativeAd then gives the ad, with
// placeholder material) or onNativeAdLoadFail.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.AdService;

import java.util.Map;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** The size hints (key_width, key_height) change nothing in the placeholder ad. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        AdService.load(null, placementId, error -> {
            if (error == null) {
                nativeAd = new NativeAd();
                listener.onNativeAdLoaded();
            } else {
                listener.onNativeAdLoadFail(error);
            }
        });
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
