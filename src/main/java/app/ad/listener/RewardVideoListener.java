/*
 * Rewarded video lifecycle callbacks: load, start, click, reward verification, video completion,
 * play end and close, plus a failure that also names the ad type and code.
 */
package app.ad.listener;

import com.anythink.rewardvideo.api.ATRewardVideoAd;

public interface RewardVideoListener extends ErrorCallback {

    void onAdLoaded(ATRewardVideoAd atRewardVideoAd);
    void onAdStart();
    void onAdFailedWithCode(String adType, int code, String errorMsg);
    void onRewardVerify();
    void onAdClicked();
    void onVideoComplete();
    void onAdPlayEnd();
    void onClose();

}
