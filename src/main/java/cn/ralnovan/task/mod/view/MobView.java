/*
 * A container view that loads one AnyThink ad into its ad_container. Callers set the source, type
 * and post id, and optionally a width and height, then call loadAd. loadAd returns without loading
 * if any of the three strings is empty, falls back to the screen width when no width was given,
 * and dispatches by type to a native or banner request through AdManager. The shared adListener
 * fills the container when the ad arrives, or empties it and collapses its height on an error or
 * close. Width is in dp and is converted to pixels only when applied to the layout.
 */
package cn.ralnovan.task.mod.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.listener.AdViewListener;
import app.ad.manager.AdManager;
import app.ad.render.NativeAdViewRenderer;
import app.config.AppConstants;
import app.util.ScreenUtils;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.NativeAd;
import com.slaves.idyll.waive.R;

/**
 * 自定义广告View
 */
public class MobView extends FrameLayout {

    /**
     * 广告拉取平台
     */
    public String adSource;
    /**
     * 广告类型
     */
    public String adType;
    /**
     * 广告id
     */
    public String adPost;
    /**
     * 广告宽度
     */
    public float adWidth;
    /**
     * 广告高度
     */
    public float adHeight;
    /**
     * loadAd assigns this, and it is null until then, which is why every listener callback checks
     * it first.
     */
    public FrameLayout adContainer;
    /**
     * Each loaded callback clears the container's existing children before adding a new one, so
     * the container never holds more than one ad from this listener.
     */
    public AdViewListener adListener = new AdViewListener() {
        @Override
        public void onBannerAdLoaded(ATBannerView banner) {
            if (adContainer == null || banner == null) {
                return;
            }
            adContainer.removeAllViews();
            // This records the banner's 600:90 ratio, so a 360dp width gives 54dp. The container
            // itself is set to wrap content.
            adHeight = adWidth * 90 / 600;
            adContainer.getLayoutParams().width = ScreenUtils.getInstance().dpToPx(adWidth);
            adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adContainer.addView(banner);
        }

        @Override
        public void onNativeAdLoaded(ATNative atNative) {
            if (adContainer == null || atNative == null) {
                return;
            }
            // A new ATNativeAdView is created for each callback. The container is cleared before
            // the null check, so a missing ad still removes the previous one.
            NativeAd nativeAd = atNative.getNativeAd();
            ATNativeAdView atNativeAdView = new ATNativeAdView(adContainer.getContext());
            adContainer.removeAllViews();

            if (nativeAd == null) {
                return;
            }

            adContainer.addView(atNativeAdView);
            // This records a 3:2 width-to-height ratio, so 300dp wide gives 200dp. It is kept only
            // in adHeight, because the container wraps its content.
            adHeight = adWidth * 2 / 3;
            adContainer.getLayoutParams().width = ScreenUtils.getInstance().dpToPx(adWidth);
            adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ATNativePrepareExInfo prepareInfo = new ATNativePrepareExInfo();
            // Express ads render themselves, so no custom view is passed. Other ads are drawn by
            // NativeAdViewRenderer and bound to the ad material at adWidth, which also fills
            // prepareInfo.
            if (nativeAd.isNativeExpress()) {
                nativeAd.renderAdContainer(atNativeAdView, null);
            } else {
                NativeAdViewRenderer viewRenderer = new NativeAdViewRenderer();
                View adView = viewRenderer.createAdView(getContext());
                nativeAd.renderAdContainer(atNativeAdView, adView);
                viewRenderer.bindView(adView, nativeAd.getAdMaterial(), adWidth, prepareInfo);
            }

            // prepare runs after rendering in both branches, using the same prepareInfo that the
            // renderer may have filled.
            nativeAd.prepare(atNativeAdView, prepareInfo);
        }

        @Override
        public void onError(int code, String message) {
            if (adContainer != null) {
                adContainer.removeAllViews();
                // A height of 0 collapses the slot, and the width is left at the last value set.
                // onClose below does the same.
                adContainer.getLayoutParams().height = 0;
            }
        }

        @Override
        public void onClose() {
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.getLayoutParams().height = 0;
            }
        }
    };

    public MobView(Context context) {
        this(context, null);
    }

    public MobView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_express_layout, this);
    }

    public void setAdSource(String source) {
        this.adSource = source;
    }

    public void setAdType(String type) {
        this.adType = type;
    }

    public void setAdPost(String post) {
        this.adPost = post;
    }

    public void setAdWidth(float width) {
        this.adWidth = width;
    }

    public void setAdHeight(float height) {
        this.adHeight = height;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        if (TextUtils.isEmpty(adSource) || TextUtils.isEmpty(adType) || TextUtils.isEmpty(adPost)) {
            return;
        }
        // A width of 0 or less falls back to the screen width in dp, which keeps the later height
        // ratios from producing 0.
        if (adWidth <= 0) {
            adWidth = ScreenUtils.getInstance().getScreenWidthDp();
        }

        // This must be assigned before either load call, so the listener has a container when the
        // ad arrives.
        adContainer = findViewById(R.id.ad_container);

        // Only AD_TYPE_NATIVE and AD_TYPE_BANNER load an ad. AD_TYPE_INTERSTITIAL and unknown types do
        // nothing.
        if (AppConstants.AD_TYPE_NATIVE.equals(adType)) {
            loadNativeAd();
        } else if (AppConstants.AD_TYPE_BANNER.equals(adType)) {
            loadBannerAd();
        } else if (AppConstants.AD_TYPE_INTERSTITIAL.equals(adType)) {
            // 暂不处理
        }
    }

    /**
     * 信息流广告
     */
    private void loadNativeAd() {
        if (adWidth <= 0) {
            adWidth = ScreenUtils.getInstance().getScreenWidthDp();
        }
        // The activity is resolved from the view's context when the request is made, and
        // adListener receives the result.
        AdManager.getInstance().loadNative(ScreenUtils.getInstance().getActivity(getContext()), adPost, 1, adWidth, adListener);
    }

    /**
     * banner广告
     */
    private void loadBannerAd() {
        // The height defaults to the 600:90 ratio only when it has not been set, so 320dp wide
        // gives 48dp. An explicit setAdHeight value is used as given.
        if (adHeight <= 0) {
            adHeight = adWidth * 90 / 600;
        }
        AdManager.getInstance().loadBanner(ScreenUtils.getInstance().getActivity(getContext()), adPost, adWidth, adHeight, adListener);
    }

    public void release() {

    }
}
