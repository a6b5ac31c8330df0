/*
 * Interstitial ad lifecycle callbacks: the loaded ad object, then playback start, finish, close,
 * and errors.
 */
package app.ad.listener;

import com.anythink.interstitial.api.ATInterstitial;

public interface InterstitialListener extends ErrorCallback {

    void onAdLoaded(ATInterstitial atInterstitial);
    void onAdStart();
    void onAdFinish();
    void onClose();

}
