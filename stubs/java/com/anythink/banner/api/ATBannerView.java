// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: a banner. loadAd
// answers on the main looper: onBannerLoaded with a placeholder ad ("横幅广告", a tap is
// onBannerClicked) inside this view, or onBannerFailed.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdService;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Answers on the main looper without any network, unlike the SDK, which fetches banners
        // from its ad networks.
        AdService.load(null, placementId, error -> {
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            removeAllViews();
            addView(AdService.label(getContext(), "横幅广告", 16, Color.rgb(40, 150, 90), v -> listener.onBannerClicked(new ATAdInfo())),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onBannerLoaded();
        });
    }
}
