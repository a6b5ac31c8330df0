/*
 * Callbacks for a banner or native ad view: a load result for either format, a close event, and
 * errors inherited from ErrorCallback.
 */
package app.ad.listener;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNative;

public interface AdViewListener extends ErrorCallback {

    void onBannerAdLoaded(ATBannerView atBannerView);
    void onNativeAdLoaded(ATNative atNative);
    void onClose();

}
