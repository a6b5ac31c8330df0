/*
 * Splash ad lifecycle callbacks: the loaded ad, then start, click, skip, close, and errors.
 */
package app.ad.listener;

import com.anythink.splashad.api.ATSplashAd;

public interface SplashListener extends ErrorCallback {

    void onAdLoaded(ATSplashAd atSplashAd);
    void onAdStart();
    void onAdClicked();
    void onAdSkip();
    void onClose();

}
