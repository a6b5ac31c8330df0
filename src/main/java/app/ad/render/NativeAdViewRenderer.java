/*
 * Fills a layout from createAdView with one native ad's material, and records the filled views in
 * an ATNativePrepareInfo so the ad SDK can track taps on them. bindView goes through the elements
 * in a fixed order: title, description, icon, call-to-action, main media, ad-choice logo and
 * source label. It shows each element that has data, hides the rest, and adds the shown text,
 * icon, CTA and media views to one shared click list. The media box is sized from the requested
 * width in dp and the ad's reported image ratio. Last, the close button, the click list and the
 * choice-icon layout are stored, and the extended info type also gets the CTA as its creative
 * click area.
 */
package app.ad.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ad.listener.NativeAdRenderer;
import app.view.RoundOutlineProvider;
import app.util.ScreenUtils;

import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.slaves.idyll.waive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Supply a default ad renderer
 */
public class NativeAdViewRenderer implements NativeAdRenderer {
    @Override
    public View createAdView(Context context) {
        // Inflating with a null root means the layout's root params are not resolved against a
        // parent, so whoever adds the returned view supplies them. The layout must contain every
        // id that bindView looks up.
        return View.inflate(context, R.layout.view_native_render, null);
    }

    @Override
    public void bindView(View view, ATNativeMaterial nativeAd, float widthDp, ATNativePrepareInfo prepareInfo) {
        // A null ad or view binds nothing and leaves prepareInfo untouched.
        if (nativeAd == null || view == null) {
            return;
        }
        TextView titleView = view.findViewById(R.id.lib_native_title);
        FrameLayout iconViewGroup = view.findViewById(R.id.lib_native_icon);
        // setOutlineProvider exists only from API 21, so older devices keep the icon container's
        // default outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radius = ScreenUtils.getInstance().dpToPx(9.0f);
            iconViewGroup.setOutlineProvider(new RoundOutlineProvider(radius));
        }
        TextView descView = view.findViewById(R.id.lib_native_desc);
        TextView ctaView = view.findViewById(R.id.lib_native_btn);
        TextView adFromView = view.findViewById(R.id.lib_native_from);
        ATNativeImageView adLogoView = view.findViewById(R.id.lib_native_ad_logo);
        View closeBtnView = view.findViewById(R.id.lib_native_close);
        FrameLayout mediaViewGroup = view.findViewById(R.id.lib_native_ad_container);

        ATNativePrepareInfo localNativePrepareInfo;
        // With no caller-supplied info, a private one is filled and then dropped when the method
        // returns. The SDK learns the registered views only when the caller passes its own
        // prepareInfo.
        if (null == prepareInfo) {
            localNativePrepareInfo = new ATNativePrepareInfo();
        } else {
            localNativePrepareInfo = prepareInfo;
        }
        // Collects every view whose tap should count as an ad click; it is handed to the prepare
        // info at the end.
        List<View> clickViewList = new ArrayList<>();
        //Main title  标题
        String title = nativeAd.getTitle();
        // An empty or null title hides the view with GONE so the layout collapses, and the view is
        // neither registered nor clickable. Description and CTA follow the same pattern.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            localNativePrepareInfo.setTitleView(titleView);
            clickViewList.add(titleView);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        //Main content 内容
        String desc = nativeAd.getDescriptionText();
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
            localNativePrepareInfo.setDescView(descView);
            clickViewList.add(descView);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        //ICON 图标
        View iconView = nativeAd.getAdIconView();
        String iconImageUrl = nativeAd.getIconImageUrl();
        // Clearing first keeps a reused view from stacking an earlier ad's icon beside this one.
        iconViewGroup.removeAllViews();

        ATNativeImageView iconImageView = new ATNativeImageView(view.getContext());
        // An SDK-supplied icon view wins over the URL. With neither, the container goes INVISIBLE
        // rather than GONE, so its space in the layout stays reserved.
        if (iconView != null) {
            iconViewGroup.addView(iconView);
            localNativePrepareInfo.setIconView(iconView);
            clickViewList.add(iconView);
            iconViewGroup.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(iconImageUrl)) {
                iconViewGroup.addView(iconImageView);
                iconImageView.setImage(iconImageUrl);
                localNativePrepareInfo.setIconView(iconImageView);
                clickViewList.add(iconImageView);
                iconViewGroup.setVisibility(View.VISIBLE);
            } else {
                iconViewGroup.setVisibility(View.INVISIBLE);
            }
        }

        //CTA 按钮
        String ctaText = nativeAd.getCallToActionText();
        if (!TextUtils.isEmpty(ctaText)) {
            ctaView.setText(ctaText);
            localNativePrepareInfo.setCtaView(ctaView);
            clickViewList.add(ctaView);
            ctaView.setVisibility(View.VISIBLE);
        } else {
            ctaView.setVisibility(View.GONE);
        }

        //main image view 大图
        View videoView = nativeAd.getAdMediaView(mediaViewGroup);
        // Customize the width and height of the element， the ratio of height and width depends on value of ad.getMainImageWidth() and ad.getMainImageHeight().
        int imageHeight = nativeAd.getMainImageHeight();
        int imageWidth = nativeAd.getMainImageWidth();
        // adWidth is in pixels; for example, widthDp 320 on a density-3 screen gives 960.
        int adWidth = ScreenUtils.getInstance().dpToPx(widthDp);
        // Customize the width and height of the element， Adjusted according to whether or not the ad reports its image size
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height follows the reported ratio with integer division: a 1200x627 image at 960 px wide
        // gives 960*627/1200 = 501 px. If either size is zero or negative, the box falls back to
        // 16:9, which is 960*9/16 = 540 px. Width is always adWidth, which overrides MATCH_PARENT.
        if (imageWidth > 0 && imageHeight > 0) {
            layoutParams.width = adWidth;
            layoutParams.height = adWidth * imageHeight / imageWidth;
        } else {
            layoutParams.width = adWidth;
            layoutParams.height = adWidth * 9 / 16;
        }

        // Emptied before adding so that a rebinding does not keep the previous ad's media.
        mediaViewGroup.removeAllViews();
        if (videoView != null) {
            // A View can have only one parent, and addView throws if it already has one, so the
            // SDK's media view is first detached from wherever it was last shown.
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            layoutParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(layoutParams);
            mediaViewGroup.addView(videoView, layoutParams);
            // The media view is made clickable but is not passed to setMainImageView; only the
            // image fallback below is.
            clickViewList.add(videoView);
            mediaViewGroup.setVisibility(View.VISIBLE);
        } else {
            // Without a media view, a main-image URL is loaded into a new image view of the same
            // computed size. With neither, the container is hidden.
            if (!TextUtils.isEmpty(nativeAd.getMainImageUrl())) {
                ATNativeImageView mainImageView = new ATNativeImageView(view.getContext());
                mainImageView.setImage(nativeAd.getMainImageUrl());
                mainImageView.setLayoutParams(layoutParams);
                mediaViewGroup.addView(mainImageView, layoutParams);
                localNativePrepareInfo.setMainImageView(mainImageView);
                clickViewList.add(mainImageView);
                mediaViewGroup.setVisibility(View.VISIBLE);
            } else {
                mediaViewGroup.removeAllViews();
                mediaViewGroup.setVisibility(View.GONE);
            }
        }


        // load AdChoice Icon if needed
        final String resourceAdChoiceIconUrl = nativeAd.getAdChoiceIconUrl();
        Bitmap resourceBitmapAdChoiceIcon = nativeAd.getAdLogo();
        // A logo URL takes priority over the bitmap, and only the URL path registers adLogoView
        // with the prepare info. A bitmap-only logo is shown but not registered.
        if (!TextUtils.isEmpty(resourceAdChoiceIconUrl)) {
            adLogoView.setImage(resourceAdChoiceIconUrl);
            localNativePrepareInfo.setAdLogoView(adLogoView);
            adLogoView.setVisibility(View.VISIBLE);
        } else if (resourceBitmapAdChoiceIcon != null) {
            adLogoView.setImageBitmap(resourceBitmapAdChoiceIcon);
            adLogoView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the bitmap drops any logo left from a previously bound ad.
            adLogoView.setImageBitmap(null);
            adLogoView.setVisibility(View.GONE);
        }

        //ad source
        final String resourceAdFrom = nativeAd.getAdFrom();
        if (!TextUtils.isEmpty(resourceAdFrom)) {
            adFromView.setText(resourceAdFrom);
            adFromView.setVisibility(View.VISIBLE);
        } else {
            adFromView.setVisibility(View.GONE);
        }

        // Registered even when it was hidden for an empty source string.
        localNativePrepareInfo.setAdFromView(adFromView);
        // Size and bottom-right placement given to the SDK for its own ad-choice view: 40 by 10
        // dp.
        FrameLayout.LayoutParams choiceParams = new FrameLayout.LayoutParams(
                ScreenUtils.getInstance().dpToPx(40.0f),
                ScreenUtils.getInstance().dpToPx(10.0f));
        choiceParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        localNativePrepareInfo.setChoiceViewLayoutParams(choiceParams);
        localNativePrepareInfo.setCloseView(closeBtnView);
        localNativePrepareInfo.setClickViewList(clickViewList);

        // Only the extended info type takes a creative click list. The CTA is put there even when
        // it was hidden for empty text.
        if (localNativePrepareInfo instanceof ATNativePrepareExInfo) {
            List<View> creativeClickViewList = new ArrayList<>();
            //By default, the ctaView is set to the CreativeClick area.
            creativeClickViewList.add(ctaView);
            ((ATNativePrepareExInfo) localNativePrepareInfo).setCreativeClickViewList(creativeClickViewList);
        }
    }
}
