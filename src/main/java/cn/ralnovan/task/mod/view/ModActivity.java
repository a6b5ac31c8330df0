/*
 * Runs one rewarded-video ad request and reports what came of it. onCreate marks ModManager as
 * launched, registers for app-wide activity lifecycle events and reads the intent, which starts
 * the ad with adListener. The lifecycle hook keeps the ad SDK's own page in adActivity, so tips
 * and the video popup can be drawn over it. Listener events set rewarded and clicked; failures
 * swap the loading view for a message and a close button. onDestroy hands both flags to
 * ModManager's callback, then emits one PostConfig, or null when nothing was earned, on
 * ModManager's subject and completes it.
 */
package cn.ralnovan.task.mod.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.ad.listener.RewardVideoListener;
import app.ad.manager.AdManager;
import app.ad.manager.AdPostManager;
import app.ad.manager.AdReporter;
import app.ad.manager.ModManager;
import app.ad.manager.RewardTipsHelper;
import app.api.presenter.ApiPresenter;
import app.config.AppConstants;

import cn.ralnovan.task.App;
import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.mod.data.Tips;
import cn.ralnovan.task.widget.LoadingView;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.kwad.sdk.api.proxy.BaseProxyActivity;
import com.qq.e.ads.ADActivity;
import com.slaves.idyll.waive.R;

/**
 * 广告奖励页面
 */
public class ModActivity extends BaseActivity implements Application.ActivityLifecycleCallbacks {
    public static final int REQUEST_SPLASH = 0x02;
    public static final int REQUEST_REWARD = 0x01;

    /**
     * Set only by onActivityCreated; it stays null until a matching SDK page is created.
     */
    public Activity adActivity;                     // 广告SDK页面
    public LoadingView loadingView;                 // 加载中
    public TextView closeButton;                    // 关闭
    public String adType;                           // 广告类型
    public String scene;                            // 场景
    public int openType;                            // 设置场景
    /**
     * Read together with clicked in onDestroy to build the reported result.
     */
    public boolean rewarded = false;                // 是否应该奖励
    public boolean clicked = false;                 // 是否点击
    /**
     * Callbacks from the ad SDK; each one reaches this page's state through the static helpers
     * below.
     */
    public RewardVideoListener adListener = new RewardVideoListener() {
        @Override
        public void onAdLoaded(ATRewardVideoAd ad) {
            // A late load callback can arrive after the page has begun to close; showing the ad
            // then is skipped.
            if (isFinishing()) return;
            if (ad != null && ad.isAdReady()) {
                ad.show(ModActivity.this);
            }
        }

        @Override
        public void onAdFailedWithCode(String placementId, int errorCode, String message) {
            // The remote format string is given the error code and message as its two arguments.
            showError(String.format(ApiPresenter.getInstance().getStrings().getAd_unknown_error(), errorCode, message));
        }

        @Override
        public void onError(int errorCode, String message) {
            // Same output as the coded failure above.
            showError(String.format(ApiPresenter.getInstance().getStrings().getAd_unknown_error(), errorCode, message));
        }

        @Override
        public void onAdStart() {
            // Only the scene equal to AppConstants.SCENE_TASK_REWARD sends the extra close report with code
            // "9", and it is sent when the ad starts.
            if (AppConstants.SCENE_TASK_REWARD.equals(getScene(ModActivity.this))) {
                AdReporter.getInstance().reportUv("9");
            }
            // Starting playback already counts as both clicked and rewarded, so closing early
            // still reports a reward.
            setClicked(ModActivity.this, true);
            setRewarded(ModActivity.this, true);
        }

        @Override
        public void onAdClicked() {
            // The success text goes through showError, so the close button also appears.
            showError(ApiPresenter.getInstance().getStrings().getAd_unknown_success());
            setRewarded(ModActivity.this, true);
        }

        @Override
        public void onRewardVerify() {
            setRewarded(ModActivity.this, true);
        }

        @Override
        public void onVideoComplete() {
            // Hides the close button while the loading text shows.
            showLoading(ApiPresenter.getInstance().getStrings().getAd_unknown_loading());
        }

        @Override
        public void onAdPlayEnd() {
            setRewarded(ModActivity.this, true);
            // The popup needs a positive openType, a live ad-SDK activity and the remote switch;
            // otherwise a plain tip is shown for the scene.
            if (canShowVideoPopup(ModActivity.this)) {
                // The popup is drawn over the SDK page and receives the intent's openType.
                RewardTipsHelper.getInstance().showToastWindow(getAdActivity(ModActivity.this), getOpenType(ModActivity.this));
            } else {
                RewardTipsHelper.getInstance().showTip(getScene(ModActivity.this));
            }
        }

        @Override
        public void onClose() {
            // Every close marks the request as rewarded, whatever came before; tips over the SDK
            // page are cleared before the page finishes.
            setRewarded(ModActivity.this, true);
            RewardTipsHelper.getInstance().cancelTipRepeat();
            RewardTipsHelper.getInstance().removeTipView(getAdActivity(ModActivity.this));
            finish();
        }
    };

    /**
     * The static helpers take the page as an argument and return the value they set, so the
     * anonymous listener can reach the fields through them.
     */
    public static boolean setRewarded(ModActivity activity, boolean value) {
        activity.rewarded = value;
        return value;
    }

    public static boolean canShowVideoPopup(ModActivity activity) {
        return activity.shouldShowVideoPopup();
    }

    public static Activity getAdActivity(ModActivity activity) {
        return activity.adActivity;
    }

    public static int getOpenType(ModActivity activity) {
        return activity.openType;
    }

    public static String getScene(ModActivity activity) {
        return activity.scene;
    }

    public static boolean setClicked(ModActivity activity, boolean value) {
        activity.clicked = value;
        return value;
    }

    @Override
    public void initViews() {
        loadingView = findViewById(R.id.lo_view);
        closeButton = findViewById(R.id.tv_close);
        // The close label comes from the remote strings, like every other text on this page.
        closeButton.setText(ApiPresenter.getInstance().getStrings().getAd_close());
    }

    /**
     * Reads the ad type, scene and open type from the intent, then starts the ad. A missing or
     * empty type stops here with an error, and the fields stay unchanged.
     */
    private void handleIntent(Intent intent) {
        String type = intent.getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            showError(String.format(ApiPresenter.getInstance().getStrings().getAd_unknown_type(), type));
            return;
        }
        adType = type;
        // May be null; it only decides the final tip and the extra report in onAdStart.
        scene = intent.getStringExtra("scene");
        // openType defaults to 0, which turns the video popup off.
        openType = intent.getIntExtra("setScene", 0);
        // In debug mode no ad is requested. Closing the error view still yields a full result,
        // because onDestroy treats debug as rewarded and clicked.
        if (App.debugFlag) {
            showError("调试模式,已为你跳过广告");
        } else {
            // onDestroy reports this same reward code in the PostConfig.
            AdManager.getInstance().showRewardVideoAuto(this, AdPostManager.getInstance().getRewardCode(), adListener);
        }
    }

    /**
     * All five checks must hold. For example, openType 2, a live SDK page and offon_window "1"
     * give true, while openType 0 or a null popup config gives false.
     */
    private boolean shouldShowVideoPopup() {
        Tips videoPopup = ApiPresenter.getInstance().getAppConfig().getVideo_ad_popup();
        if (openType > 0 && adActivity != null &&
                !adActivity.isFinishing() && videoPopup != null &&
                "1".equals(videoPopup.getOffon_window())) {
            return true;
        }
        return false;
    }

    public void showError(String message) {
        // Tips over the SDK page are removed before the error shows; adActivity may still be null
        // here.
        RewardTipsHelper.getInstance().cancelTipRepeat();
        RewardTipsHelper.getInstance().removeTipView(adActivity);
        if (loadingView != null) {
            loadingView.showError(message);
        }
        if (closeButton != null) {
            // The button is shown again here after showLoading hid it, and tapping it finishes the
            // page.
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void showLoading(String text) {
        if (loadingView != null) {
            loadingView.showLoading(text);
        }
        if (closeButton != null) {
            // INVISIBLE keeps the button's space in the layout, so the view does not shift.
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void finish() {
        // Unregistering comes first, so no later activity can be taken as the ad page while this
        // one closes.
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.finish();
        // The launched flag is cleared as soon as finish is called, before onDestroy clears it
        // again.
        ModManager.getInstance().setLaunched(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Called for every activity in the app while registered; only the two SDK page types are
        // kept, and a later one replaces an earlier one.
        if (activity instanceof BaseProxyActivity) {
            adActivity = activity;
        } else if (activity instanceof ADActivity) {
            adActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onBackPressed() {
        // Back closes this page normally, unlike the splash pages.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAdEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // This stays true until finish or onDestroy clears it.
        ModManager.getInstance().setLaunched(true);
        // Must come before handleIntent, so that the SDK page opened by the ad is seen in
        // onActivityCreated.
        getApplication().registerActivityLifecycleCallbacks(this);
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        // Repeated here because the page can be destroyed without finish having run.
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
        ModManager.getInstance().setLaunched(false);
        ModManager.getInstance().notifyCallback(rewarded, clicked);
        // 调试模式或已获得奖励时回调广告信息，否则回调空
        PostConfig postConfig = null;
        if (App.debugFlag || rewarded) {
            postConfig = new PostConfig();
            String scene = ModManager.getInstance().getScene();
            // Uses ModManager's scene, not this page's scene field, and falls back to tabEight
            // when that one is empty.
            postConfig.setAd_source(TextUtils.isEmpty(scene) ? AppConstants.tabEight : scene);
            postConfig.setAd_type(AppConstants.AD_TYPE_REWARD_VIDEO);
            postConfig.setAd_code(AdPostManager.getInstance().getRewardCode());
            // Debug mode always reports "1".
            postConfig.setIs_click((clicked || App.debugFlag) ? "1" : "0");
        }
        // Subscribers get null when nothing was earned; after onCompleted the subject delivers
        // nothing more.
        ModManager.getInstance().getSubject().onNext(postConfig);
        ModManager.getInstance().getSubject().onCompleted();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; key repeats are consumed without acting.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused page starts a new request, but rewarded and clicked keep their old values.
        handleIntent(intent);
    }

}
