// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: a loaded native ad:
// a self-rendered one (not express) with placeholder texts and no images; the app draws it.
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

public class NativeAd {
    private static final ATNativeMaterial MATERIAL = new ATNativeMaterial() {
        @Override
        public String getTitle() {
            return "原生广告";
        }

        @Override
        public String getDescriptionText() {
            return "占位广告内容";
        }

        @Override
        public String getIconImageUrl() {
            return null;
        }

        @Override
        public String getCallToActionText() {
            return "去看看";
        }

        @Override
        public String getMainImageUrl() {
            return null;
        }

        @Override
        public String getAdChoiceIconUrl() {
            return null;
        }

        @Override
        public String getAdFrom() {
            return null;
        }

        @Override
        public View getAdIconView() {
            return null;
        }

        @Override
        public View getAdMediaView(Object... objects) {
            return null;
        }

        @Override
        public int getMainImageHeight() {
            return 0;
        }

        @Override
        public int getMainImageWidth() {
            return 0;
        }

        @Override
        public Bitmap getAdLogo() {
            return null;
        }
    };

    NativeAd() {
    }

    public boolean isNativeExpress() {
        return false;
    }

    /** Puts the app's rendered view (none for an express ad) into the ad view. */
    public void renderAdContainer(ATNativeAdView adView, View view) {
        adView.removeAllViews();
        if (view != null) {
            adView.addView(view);
        }
    }

    public ATNativeMaterial getAdMaterial() {
        return MATERIAL;
    }

    /** The app listens to no native ad events, so the click views need no wiring here. */
    public void prepare(ATNativeAdView adView, ATNativePrepareInfo prepareInfo) {
    }
}
