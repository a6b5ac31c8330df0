/*
 * Wraps the AnyThink ad SDK for the app. It sets the SDK up, then loads and shows banner, native,
 * interstitial, rewarded-video and splash ads. Each entry point first checks the app id, placement
 * id and activity, and reports a bad input to the caller with code 0 and a localized message.
 * Interstitial, rewarded-video and splash ads each keep one ad object and one caller listener in
 * fields of the singleton, and SDK callbacks read those fields when they fire, so the latest load
 * or show call decides which listener an ad reports to. The auto paths ask the SDK for the
 * placement's status: a ready ad is handed back or shown at once, a loading one is left alone, and
 * otherwise an auto-load starts and answers a one-shot pending listener. Load, failure and
 * impression events go to AdReporter, and rewarded-video play-start and click events drive
 * RewardTaskManager, partly through delayed tasks posted via getHandler().
 */
package app.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.handler.MainHandler;
import app.ad.listener.AdListenerAdapter;
import app.ad.listener.AdViewListener;
import app.ad.listener.ErrorCallback;
import app.ad.listener.InterstitialListener;
import app.ad.listener.RewardVideoListener;
import app.ad.listener.SplashListener;
import app.api.presenter.ApiPresenter;
import app.config.AppConstants;
import app.net.api.NetworkUtils;
import app.util.AdCountParser;
import app.util.ScreenUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.activity.TaskRewardStatusActivity;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * getHandler() and removeCallbacks() come from MainHandler. removeCallbacks() runs when a rewarded
 * video fails or closes and before a new rewarded video is loaded.
 */
public class AdManager extends MainHandler {

    /**
     * Created lazily by getInstance() with double-checked locking. It is volatile so that a thread
     * reading it without the lock sees a fully built object.
     */
    public static volatile AdManager instance;

    /**
     * Shared by the manual path (loadInterstitial/showInterstitial) and the auto path
     * (showInterstitialAuto*). Whichever call set it last receives the next interstitial event.
     */
    public InterstitialListener interstitialListener;
    /**
     * Cached manual interstitial. While it is non-null, loadInterstitial reports it as loaded
     * without a new request. It is set back to null on load failure, close, video error or
     * clearInterstitial().
     */
    public ATInterstitial interstitialAd;
    public RewardVideoListener rewardVideoListener;
    /**
     * Cached manual rewarded video, reused by loadRewardVideo while non-null. clearRewardVideo()
     * resets it on load failure, play failure or close.
     */
    public ATRewardVideoAd rewardVideoAd;
    public SplashListener splashListener;
    /**
     * Cached splash ad, reused by loadSplash while non-null. clearSplash() resets it on no-ad,
     * dismiss or load timeout.
     */
    public ATSplashAd splashAd;

    /**
     * Only stored and returned by setEnabled/isEnabled; none of the load or show methods here
     * reads it.
     */
    public boolean enabled = true;

    // 预加载相关
    public AdListenerAdapter autoLoadListener;
    /**
     * Placement and scene of the rewarded-video auto path. The auto-load and auto-event listeners
     * use this field in their reports, not the id the SDK passes in, so reports carry the
     * placement set most recently.
     */
    public String placementId;
    public String scene;
    /**
     * One-shot listener for the interstitial auto-load, set by preloadInterstitial. It is the
     * counterpart of autoLoadListener for rewarded video.
     */
    public AdListenerAdapter pendingAutoLoadListener;
    public String interstitialPlacementId;
    public String interstitialScene;

    /**
     * Passed to ATRewardVideoAutoAd.init. Each callback takes autoLoadListener and sets the field
     * to null before calling it, so one stored listener is answered at most once, and an auto-load
     * event with nothing pending is only reported.
     */
    public ATRewardVideoAutoLoadListener rewardVideoAutoLoadListener = new ATRewardVideoAutoLoadListener() {
        @Override
        public void onRewardVideoAutoLoaded(String placementId) {
            AdReporter.getInstance().reportAdRequest(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_REWARD_VIDEO, AdManager.this.placementId);
            AdListenerAdapter listener = autoLoadListener;
            autoLoadListener = null;
            if (listener != null) {
                listener.onAdLoaded(placementId);
            }
        }

        @Override
        public void onRewardVideoAutoLoadFail(String placementId, AdError adError) {
            // Clears handler callbacks, as the other rewarded-video end paths do.
            removeCallbacks();
            // Computed once here and reused for the listener after the field has been cleared.
            int code = toErrorCode(adError);
            // reportAdFail receives the raw SDK code as a string, while reportError and the
            // listener receive the parsed code from toErrorCode.
            AdReporter.getInstance().reportAdFail(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_REWARD_VIDEO, AdManager.this.placementId, adError.getCode() + "", adError.getDesc());
            AdReporter.getInstance().reportError(App.getInstance().getContext(), AdManager.this.placementId, toErrorCode(adError), adError.getDesc(), AppConstants.SCENE_DEFAULT);
            AdListenerAdapter listener = autoLoadListener;
            autoLoadListener = null;
            if (listener != null) {
                listener.onAdFailed(code, adError.getFullErrorInfo());
            }
        }
    };

    /**
     * Passed to ATInterstitialAutoAd.init. It works like the rewarded-video auto-load listener: it
     * consumes pendingAutoLoadListener one-shot and reports with the interstitialPlacementId
     * field. On failure it only calls reportAdFail and does not clear handler callbacks.
     */
    public ATInterstitialAutoLoadListener interstitialAutoLoadListener = new ATInterstitialAutoLoadListener() {
        @Override
        public void onInterstitialAutoLoaded(String placementId) {
            AdReporter.getInstance().reportAdRequest(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_INTERSTITIAL, interstitialPlacementId);
            AdListenerAdapter listener = pendingAutoLoadListener;
            pendingAutoLoadListener = null;
            if (listener != null) {
                listener.onAdLoaded(placementId);
            }
        }

        @Override
        public void onInterstitialAutoLoadFail(String placementId, AdError adError) {
            int code = toErrorCode(adError);
            AdReporter.getInstance().reportAdFail(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_INTERSTITIAL, interstitialPlacementId, adError.getCode() + "", adError.getDesc());
            AdListenerAdapter listener = pendingAutoLoadListener;
            pendingAutoLoadListener = null;
            if (listener != null) {
                listener.onAdFailed(code, adError.getFullErrorInfo());
            }
        }
    };

    /**
     * Passed to ATRewardVideoAutoAd.show. Every callback reads rewardVideoListener at the moment
     * it fires, so the listener set by the last show call gets the events.
     */
    public ATRewardVideoAutoEventListener rewardVideoAutoEventListener = new ATRewardVideoAutoEventListener() {
        @Override
        public void onReward(ATAdInfo adInfo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardVerify();
            }
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            // At play start, the network firm id picks a scene for ModManager and a position in
            // RewardTaskManager. The listener is then told through onAdPlayEnd, which is the
            // callback this SDK event maps to.
            ModManager.getInstance().setScene(RewardTaskManager.getInstance().getSceneByFirmId(adInfo.getNetworkFirmId()));
            AdReporter.getInstance().reportAdImpression(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_REWARD_VIDEO, placementId);
            RewardTaskManager.getInstance().setPositionByCode(adInfo.getNetworkFirmId());
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdPlayEnd();
            }
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            // A click schedules two tasks. prepareFiles runs after 1000 ms, and setReady(true)
            // runs after minWatchSeconds × 1000 ms; for example, minWatchSeconds = 15 gives 15000
            // ms. Both tasks capture this event's adInfo.
            AdManager.this.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RewardTaskManager.getInstance().prepareFiles(adInfo.getNetworkFirmId());
                }
            }, 1000L);
            AdManager.this.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RewardTaskManager.getInstance().setReady(true);
                }
            }, TaskRewardStatusActivity.minWatchSeconds * 1000);
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdStart();
            }
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
            // The listener field is set to null before the listener is called. A listener that
            // starts another ad inside onAdFailedWithCode therefore keeps its new registration
            // instead of having it wiped afterwards.
            removeCallbacks();
            RewardVideoListener listener = rewardVideoListener;
            rewardVideoListener = null;
            if (listener != null) {
                listener.onAdFailedWithCode(AppConstants.AD_TYPE_REWARD_VIDEO, toErrorCode(adError), adError.getFullErrorInfo());
            }
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            // Same order as the failure path: clear callbacks, detach the listener, then call
            // onClose, so a new show started from onClose is not undone.
            removeCallbacks();
            RewardVideoListener listener = rewardVideoListener;
            rewardVideoListener = null;
            if (listener != null) {
                listener.onClose();
            }
        }
    };

    /**
     * Passed to ATInterstitialAutoAd.show. A click maps to onAdStart and a show to onAdFinish;
     * close and video error detach the listener before notifying it, so each ad's end is delivered
     * once.
     */
    public ATInterstitialAutoEventListener interstitialAutoEventListener = new ATInterstitialAutoEventListener() {
        @Override
        public void onInterstitialAdClicked(ATAdInfo adInfo) {
            if (interstitialListener != null) {
                interstitialListener.onAdStart(); // 点击跳转
            }
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo adInfo) {
            AdReporter.getInstance().reportAdImpression(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_INTERSTITIAL, interstitialPlacementId);
            if (interstitialListener != null) {
                interstitialListener.onAdFinish(); // 展示成功
            }
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo adInfo) {
            InterstitialListener listener = interstitialListener;
            interstitialListener = null;
            if (listener != null) {
                listener.onClose(); // 关闭广告
            }
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            // InterstitialListener is used as an ErrorCallback here, so only onError is reachable
            // for this event.
            ErrorCallback callback = interstitialListener;
            interstitialListener = null;
            if (callback != null) {
                callback.onError(toErrorCode(adError), adError.getDesc());
            }
        }
    };

    /**
     * Turns the SDK's error code into an int through AdCountParser.parseErrorCode. A null error
     * gives 0, the same code the local input checks use.
     */
    private int toErrorCode(AdError adError) {
        return adError != null ? AdCountParser.parseErrorCode(adError.getCode()) : 0;
    }

    /**
     * Inner, non-static class, so its callbacks can call toErrorCode. loadNative creates a new
     * loader for each request, and the loader keeps the ATNative so the success callback can hand
     * it to the listener.
     */
    public class NativeAdLoader {
        public ATNative nativeAd;
        public AdViewListener listener;

        public NativeAdLoader() {
        }

        /**
         * The num argument is not used in the request. Only the width, converted from dp to px,
         * and a height of 0 go into the local extras.
         */
        public void load(Activity act, String placementId, int num, float width, AdViewListener listener) {
            this.listener = listener;
            // The callbacks read the nativeAd field, which is assigned before makeAdRequest()
            // starts the load. On failure the field is reset after the listener has been told.
            nativeAd = new ATNative(act, placementId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    if (listener != null) {
                        listener.onNativeAdLoaded(nativeAd);
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    if (listener != null) {
                        listener.onError(toErrorCode(adError), adError.getDesc());
                    }
                    nativeAd = null;
                }
            });
            // Local extras map for the SDK request, keyed by the SDK's key_width/key_height names.
            Map<String, Object> localMap = new HashMap<>();
            localMap.put("key_width", ScreenUtils.getInstance().dpToPx(width));
            localMap.put("key_height", 0);
            nativeAd.setLocalExtra(localMap);
            nativeAd.makeAdRequest();
        }
    }

    /**
     * One loader per loadBanner call. It builds the banner view, sizes it and forwards load,
     * failure and close to the caller; click, show and auto-refresh events are ignored.
     */
    public class BannerAdLoader {
        public ATBannerView bannerView;
        public AdViewListener listener;

        public BannerAdLoader() {
        }

        public void load(Context context, String postId, float width, float height, AdViewListener listener) {
            this.listener = listener;
            bannerView = new ATBannerView(context);
            bannerView.setPlacementId(postId);
            // Width is always converted from dp to px. The height is converted only when positive,
            // otherwise it is WRAP_CONTENT; for example, height 0 leaves the banner's height to
            // its content, and height 50 gives dpToPx(50).
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getInstance().dpToPx(width), height > 0 ? ScreenUtils.getInstance().dpToPx(height) : ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerView.setLayoutParams(layoutParams);
            bannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    if (listener != null) {
                        listener.onBannerAdLoaded(bannerView);
                    }
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    if (listener != null) {
                        listener.onError(toErrorCode(adError), adError.getDesc());
                    }
                    // On failure the listener never receives the view, and the loader drops its
                    // reference.
                    bannerView = null;
                }

                @Override
                public void onBannerClicked(ATAdInfo adInfo) {

                }

                @Override
                public void onBannerShow(ATAdInfo adInfo) {

                }

                @Override
                public void onBannerClose(ATAdInfo adInfo) {
                    if (listener != null) {
                        listener.onClose();
                    }
                    // After close the loader drops the view; the caller keeps it only if it kept
                    // the object passed to onBannerAdLoaded.
                    bannerView = null;
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo adInfo) {

                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {

                }
            });
            bannerView.loadAd();
        }
    }

    /**
     * The first check skips locking once the instance exists, and the second check inside the lock
     * stops two threads from both creating one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts or reuses a rewarded-video auto-load for the placement and answers the listener when
     * an ad is available.
     */
    public void preloadRewardVideo(Activity act, String placementId, String scene, AdListenerAdapter listener) {
        if (act == null) {
            if (listener != null) {
                listener.onAdFailed(0, ApiPresenter.getInstance().getStrings().getAd_unknown_context());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onAdFailed(0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        // The listener is stored before the status check. When a load is already running, the
        // method returns and the stored listener is answered by that load's auto-load callback.
        autoLoadListener = listener;
        ATAdStatusInfo atAdStatusInfo = ATRewardVideoAutoAd.checkAdStatus(placementId);
        // A ready ad is reported at once with the caller's placement id, and the SDK is not asked
        // to load again.
        if (atAdStatusInfo.isReady()) {
            if (listener != null) {
                listener.onAdLoaded(placementId);
            }
            return;
        }
        if (atAdStatusInfo.isLoading()) {
            return;
        }
        // placementId and scene are updated only when a new auto-load actually starts.
        this.placementId = placementId;
        this.scene = scene;
        ATRewardVideoAutoAd.init(act, new String[]{placementId}, rewardVideoAutoLoadListener);
    }

    /**
     * Does nothing when the app id constant is empty; every load method checks the same constant
     * and fails fast with the unknown-appid message.
     */
    public void initSdk(Context context) {
        if (TextUtils.isEmpty(AppConstants.TOPON_APP_ID)) {
            return;
        }
        ATSDK.init(context, AppConstants.TOPON_APP_ID, AppConstants.TOPON_APP_KEY);
        // The SDK channel is set to the site id from NetworkUtils; the ad logo and the SDK's
        // network debug log are then turned off.
        ATSDK.setChannel(NetworkUtils.getInstance().getSiteId());
        ATSDK.setAdLogoVisible(false);
        ATSDK.setNetworkLogDebug(false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks the app id and placement, then hands everything to a new BannerAdLoader. There is no
     * activity check, because a banner only needs a Context.
     */
    public void loadBanner(Context context, String placementId, float width, float height, AdViewListener listener) {
        if (TextUtils.isEmpty(AppConstants.TOPON_APP_ID)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_appid());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        new BannerAdLoader().load(context, placementId, width, height, listener);
    }

    /**
     * Checks run in this order: app id, placement, then activity (null or finishing). Only after
     * all three pass does the listener replace interstitialListener.
     */
    public void loadInterstitial(Activity act, String placementId, final InterstitialListener listener) {
        if (TextUtils.isEmpty(AppConstants.TOPON_APP_ID)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_appid());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        if (act == null || act.isFinishing()) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_context());
            }
            return;
        }
        interstitialListener = listener;
        // A cached ad is reported as loaded without checking SDK readiness; showInterstitial
        // checks isAdReady before showing it.
        if (interstitialAd != null) {
            if (listener != null) {
                listener.onAdLoaded(interstitialAd);
            }
            return;
        }
        // The listener below captures the placementId argument for its reports. Its callbacks read
        // interstitialListener when they fire, so a later loadInterstitial or showInterstitial
        // call redirects them.
        interstitialAd = new ATInterstitial(act, placementId);
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                AdReporter.getInstance().reportAdRequest(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_INTERSTITIAL, placementId);
                if (interstitialListener != null) {
                    interstitialListener.onAdLoaded(interstitialAd);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                AdReporter.getInstance().reportAdFail(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_INTERSTITIAL, placementId, adError.getCode() + "", adError.getDesc());
                if (interstitialListener != null) {
                    interstitialListener.onError(toErrorCode(adError), adError.getFullErrorInfo());
                }
                // The cached ad is dropped after a failure so the next loadInterstitial creates a
                // fresh one; the listener stays registered.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                if (interstitialListener != null) {
                    interstitialListener.onAdStart(); // 点击跳转
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                AdReporter.getInstance().reportAdImpression(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_INTERSTITIAL, placementId);
                if (interstitialListener != null) {
                    interstitialListener.onAdFinish(); // 展示成功
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                if (interstitialListener != null) {
                    interstitialListener.onClose(); // 关闭广告
                }
                // Close drops the ad but keeps interstitialListener, which clearInterstitial() or
                // the next call replaces.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (interstitialListener != null) {
                    interstitialListener.onError(toErrorCode(adError), adError.getDesc());
                }
                // A video error also drops the cached ad, so a retry starts a new load.
                interstitialAd = null;
            }
        });
        interstitialAd.load();
    }

    /**
     * Uses the app's current activity; when there is none, loadInterstitial reports the
     * unknown-context error.
     */
    public void loadInterstitialOnTop(String postId, InterstitialListener listener) {
        loadInterstitial(App.getInstance().getCurrentActivity(), postId, listener);
    }

    /**
     * Manual rewarded video, created with the application context, so no activity is checked here.
     */
    public void loadRewardVideo(String placementId, final RewardVideoListener listener) {
        if (TextUtils.isEmpty(AppConstants.TOPON_APP_ID)) {
            if (listener != null) {
                listener.onAdFailedWithCode(AppConstants.AD_TYPE_REWARD_VIDEO, 0, ApiPresenter.getInstance().getStrings().getAd_unknown_appid());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onAdFailedWithCode(AppConstants.AD_TYPE_REWARD_VIDEO, 0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        // Clears callbacks left by a previous rewarded video before the new listener takes over.
        removeCallbacks();
        rewardVideoListener = listener;
        // A cached ad is reported as loaded straight away. Only when a new ad must be created does
        // the listener get onVideoComplete first, before the load starts.
        if (rewardVideoAd != null) {
            if (listener != null) {
                listener.onAdLoaded(rewardVideoAd);
            }
            return;
        }
        if (listener != null) {
            listener.onVideoComplete();
        }
        rewardVideoAd = new ATRewardVideoAd(App.getInstance().getContext(), placementId);
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AdReporter.getInstance().reportAdRequest(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_REWARD_VIDEO, placementId);
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdLoaded(rewardVideoAd);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                AdReporter.getInstance().reportAdFail(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_REWARD_VIDEO, placementId, adError.getCode() + "", adError.getDesc());
                AdReporter.getInstance().reportError(App.getInstance().getContext(), placementId, toErrorCode(adError), adError.getDesc(), AppConstants.SCENE_DEFAULT);
                // The listener is captured before clearRewardVideo() resets both the ad and the
                // listener field. The failure therefore still reaches the caller, and the next
                // load starts from scratch.
                ErrorCallback callback = rewardVideoListener;
                clearRewardVideo();
                if (callback != null) {
                    callback.onError(toErrorCode(adError), adError.getFullErrorInfo());
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                // Same play-start handling as the auto path: firm id to scene and position, then
                // the listener's onAdPlayEnd.
                ModManager.getInstance().setScene(RewardTaskManager.getInstance().getSceneByFirmId(adInfo.getNetworkFirmId()));
                AdReporter.getInstance().reportAdImpression(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_REWARD_VIDEO, placementId);
                RewardTaskManager.getInstance().setPositionByCode(adInfo.getNetworkFirmId());
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdPlayEnd();
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
                // Same delayed tasks as the auto path: prepareFiles after 1 s, then setReady(true)
                // after minWatchSeconds seconds.
                AdManager.this.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RewardTaskManager.getInstance().prepareFiles(adInfo.getNetworkFirmId());
                    }
                }, 1000L);
                AdManager.this.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RewardTaskManager.getInstance().setReady(true);
                    }
                }, TaskRewardStatusActivity.minWatchSeconds * 1000);
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdStart();
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                // Callbacks are cleared, the ad and listener are dropped, and the captured
                // listener is then told the failure with the rewarded-video type and parsed code.
                removeCallbacks();
                RewardVideoListener callback = rewardVideoListener;
                clearRewardVideo();
                if (callback != null) {
                    callback.onAdFailedWithCode(AppConstants.AD_TYPE_REWARD_VIDEO, toErrorCode(adError), adError.getFullErrorInfo());
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
                removeCallbacks();
                RewardVideoListener callback = rewardVideoListener;
                clearRewardVideo(); // 关闭广告
                if (callback != null) {
                    callback.onClose();
                }
            }

            @Override
            public void onReward(ATAdInfo adInfo) {
                // The reward callback leaves the cached ad in place; only close, play failure or
                // load failure clear it.
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardVerify();
                }
            }
        });
        rewardVideoAd.load();
    }

    /**
     * Same checks as the other loads, then the listener replaces splashListener and a cached
     * splash ad is reused if present.
     */
    public void loadSplash(String placementId, final SplashListener listener) {
        if (TextUtils.isEmpty(AppConstants.TOPON_APP_ID)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_appid());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        splashListener = listener;
        if (splashAd != null) {
            if (listener != null) {
                listener.onAdLoaded(splashAd);
            }
            return;
        }
        // Built with the application context. The load callback ignores its isTimeout flag and
        // always reports a loaded ad.
        splashAd = new ATSplashAd(App.getInstance().getContext(), placementId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                AdReporter.getInstance().reportAdRequest(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_SPLASH, placementId);
                if (splashListener != null) {
                    splashListener.onAdLoaded(splashAd);
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                AdReporter.getInstance().reportAdFail(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_SPLASH, placementId, adError.getCode() + "", adError.getDesc());
                if (splashListener != null) {
                    splashListener.onError(toErrorCode(adError), adError.getDesc());
                }
                clearSplash();
            }

            // Event mapping for splash: show goes to onAdClicked, click goes to onAdStart, dismiss
            // goes to onClose, and load timeout goes to onAdSkip.
            @Override
            public void onAdShow(ATAdInfo adInfo) {
                AdReporter.getInstance().reportAdImpression(AppConstants.tabEight, AppConstants.SCENE_DEFAULT, AppConstants.AD_TYPE_SPLASH, placementId);
                if (splashListener != null) {
                    splashListener.onAdClicked(); // 展示成功
                }
            }

            @Override
            public void onAdClick(ATAdInfo adInfo) {
                if (splashListener != null) {
                    splashListener.onAdStart(); // 点击跳转
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo adInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                if (splashListener != null) {
                    splashListener.onClose(); // 关闭广告
                }
                // Dismiss, no-ad and timeout all end in clearSplash(), so each later loadSplash
                // creates a new ATSplashAd.
                clearSplash();
            }

            @Override
            public void onAdLoadTimeout() {
                if (splashListener != null) {
                    splashListener.onAdSkip();
                }
                clearSplash();
            }
        }, null);
        splashAd.loadAd();
    }

    /**
     * The activity is checked last: a usable activity goes to a new NativeAdLoader, and a null or
     * finishing one gets the unknown-context error.
     */
    public void loadNative(Activity act, String placementId, int num, float width, AdViewListener listener) {
        if (TextUtils.isEmpty(AppConstants.TOPON_APP_ID)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_appid());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        if (act != null && !act.isFinishing()) {
            new NativeAdLoader().load(act, placementId, num, width, listener);
            return;
        }
        if (listener != null) {
            listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_context());
        }
    }

    /**
     * Drops the cached ad and its listener together, so the next loadInterstitial builds a new
     * ATInterstitial.
     */
    public void clearInterstitial() {
        interstitialListener = null;
        interstitialAd = null;
    }

    public void clearRewardVideo() {
        rewardVideoAd = null;
        rewardVideoListener = null;
    }

    public void clearSplash() {
        splashAd = null;
        splashListener = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * SDK callbacks read this field as they fire, so the new listener receives every later event
     * of the current rewarded video.
     */
    public void setRewardVideoListener(RewardVideoListener listener) {
        rewardVideoListener = listener;
    }

    public void setSplashListener(SplashListener listener) {
        splashListener = listener;
    }

    /**
     * Shows with the default scene.
     */
    public void showInterstitialAuto(Activity act, String placementId, InterstitialListener listener) {
        showInterstitialAutoWithScene(act, placementId, AppConstants.SCENE_DEFAULT, listener);
    }

    /**
     * Shows an auto-loaded interstitial now if the SDK has one ready, otherwise loads it and shows
     * it on arrival.
     */
    public void showInterstitialAutoWithScene(Activity act, String placementId, String scene, InterstitialListener listener) {
        if (act == null) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_context());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        // The listener, placement and scene are stored before the status check, so the auto event
        // listener reports to this caller whichever branch is taken.
        interstitialListener = listener;
        interstitialPlacementId = placementId;
        interstitialScene = scene;
        ATAdStatusInfo atAdStatusInfo = ATInterstitialAutoAd.checkAdStatus(placementId);
        if (atAdStatusInfo.isReady()) {
            ATInterstitialAutoAd.show(act, placementId, interstitialAutoEventListener);
            return;
        }
        // While a load is already running, the method returns without showing; only the preload
        // listener already pending receives that load's result.
        if (atAdStatusInfo.isLoading()) {
            return;
        }
        // 加载并展示
        preloadInterstitial(act, placementId, scene, new AdListenerAdapter() {
            // Shows with the placement id reported by the auto-load callback, using the activity
            // captured from the show call.
            @Override
            public void onAdLoaded(String placementId) {
                ATInterstitialAutoAd.show(act, placementId, interstitialAutoEventListener);
            }

            // A load failure detaches interstitialListener before notifying it, so the caller gets
            // one error and later auto events find no listener.
            @Override
            public void onAdFailed(int code, String reason) {
                ErrorCallback callback = interstitialListener;
                interstitialListener = null;
                if (callback != null) {
                    callback.onError(code, reason);
                }
            }
        });
    }

    /**
     * Shows with the default scene.
     */
    public void showRewardVideoAuto(Activity act, String placementId, RewardVideoListener listener) {
        showRewardVideoAuto(act, placementId, AppConstants.SCENE_DEFAULT, listener);
    }

    /**
     * Rewarded-video counterpart of showInterstitialAutoWithScene. After the input checks the
     * listener gets onVideoComplete first, before any status check or show.
     */
    public void showRewardVideoAuto(Activity act, String placementId, String scene, RewardVideoListener listener) {
        if (act == null) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_context());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        if (listener != null) {
            listener.onVideoComplete();
        }
        // The listener, placement and scene are stored before the status check, so the auto event
        // listener and the auto-load reports use this call's values.
        rewardVideoListener = listener;
        this.placementId = placementId;
        this.scene = scene;
        ATAdStatusInfo atAdStatusInfo = ATRewardVideoAutoAd.checkAdStatus(placementId);
        if (atAdStatusInfo.isReady()) {
            ATRewardVideoAutoAd.show(act, placementId, rewardVideoAutoEventListener);
            return;
        }
        if (atAdStatusInfo.isLoading()) {
            return;
        }
        // 加载并展示
        preloadRewardVideo(act, placementId, scene, new AdListenerAdapter() {
            @Override
            public void onAdLoaded(String placementId) {
                ATRewardVideoAutoAd.show(act, placementId, rewardVideoAutoEventListener);
            }

            // A load failure detaches rewardVideoListener and passes the code and reason as an
            // onError call.
            @Override
            public void onAdFailed(int code, String reason) {
                ErrorCallback callback = rewardVideoListener;
                rewardVideoListener = null;
                if (callback != null) {
                    callback.onError(code, reason);
                }
            }
        });
    }

    /**
     * Shows the cached manual interstitial on the current activity. The ad must be non-null and
     * ready, and the activity must not be finishing; otherwise the listener gets the unknown-ad
     * error and all interstitial state is cleared.
     */
    public void showInterstitial(InterstitialListener listener) {
        interstitialListener = listener;
        try {
            Activity activity = App.getInstance().getCurrentActivity();
            if (interstitialAd != null && interstitialAd.isAdReady() && !activity.isFinishing()) {
                interstitialAd.show(activity);
            } else {
                if (interstitialListener != null) {
                    interstitialListener.onError(0, ApiPresenter.getInstance().getStrings().getAd_unknown_ad());
                }
                clearInterstitial();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorCallback callback = interstitialListener;
            if (callback != null) {
                callback.onError(0, e.getMessage());
            }
            clearInterstitial();
        }
    }

    public ATSplashAd getSplashAd() {
        return splashAd;
    }

    /**
     * True whenever an ATInterstitial object is cached, even while it is still loading; it does
     * not ask the SDK whether the ad is ready.
     */
    public boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    /**
     * Preloads with the default scene.
     */
    public void preloadInterstitial(Activity act, String placementId, AdListenerAdapter listener) {
        preloadInterstitial(act, placementId, AppConstants.SCENE_DEFAULT, listener);
    }

    /**
     * Interstitial counterpart of preloadRewardVideo. The listener is stored as
     * pendingAutoLoadListener before the status check, a ready ad is reported at once, a running
     * load is left to answer it, and otherwise placement and scene are stored and an auto-load
     * starts.
     */
    public void preloadInterstitial(Activity act, String placementId, String scene, AdListenerAdapter listener) {
        if (act == null) {
            if (listener != null) {
                listener.onAdFailed(0, ApiPresenter.getInstance().getStrings().getAd_unknown_context());
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onAdFailed(0, ApiPresenter.getInstance().getStrings().getAd_unknown_postid());
            }
            return;
        }
        pendingAutoLoadListener = listener;
        ATAdStatusInfo atAdStatusInfo = ATInterstitialAutoAd.checkAdStatus(placementId);
        if (atAdStatusInfo.isReady()) {
            if (listener != null) {
                listener.onAdLoaded(placementId);
            }
            return;
        }
        if (atAdStatusInfo.isLoading()) {
            return;
        }
        interstitialPlacementId = placementId;
        interstitialScene = scene;
        ATInterstitialAutoAd.init(act, new String[]{placementId}, interstitialAutoLoadListener);
    }

    /**
     * Preloads with the default scene.
     */
    public void preloadRewardVideo(Activity act, String placementId, AdListenerAdapter listener) {
        preloadRewardVideo(act, placementId, AppConstants.SCENE_DEFAULT, listener);
    }
}
