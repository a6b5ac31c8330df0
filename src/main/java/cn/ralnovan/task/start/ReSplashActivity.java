/*
 * Shows the splash ad that AdManager already holds, instead of loading a new one. If no ad is
 * held, the page finishes at once. Otherwise it becomes the splash listener and feeds the held ad
 * straight into onAdLoaded. Close, skip and error each finish the page, and back is ignored.
 */
package cn.ralnovan.task.start;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import app.ad.listener.SplashListener;
import app.ad.manager.AdManager;

import cn.ralnovan.task.base.BaseActivity;

import com.anythink.splashad.api.ATSplashAd;
import com.slaves.idyll.waive.R;

public class ReSplashActivity extends BaseActivity implements SplashListener {
    public FrameLayout adContainer;

    @Override
    public void initViews() {
        adContainer = findViewById(R.id.ad_container);
        // The held ad is used as is; this page never loads one.
        ATSplashAd splashAd = AdManager.getInstance().getSplashAd();
        if (splashAd != null) {
            // The listener is registered before showing, so close, skip and error events come back
            // to this page.
            AdManager.getInstance().setSplashListener(this);
            onAdLoaded(splashAd);
        } else {
            finish();
        }
    }


    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAdEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first back press goes to the empty onBackPressed and is consumed, so back never
            // closes the page.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onError(int code, String msg) {
        finish();
    }

    @Override
    public void onAdLoaded(ATSplashAd ad) {
        // The ad is not shown into a page that is already finishing.
        if (isFinishing()) return;
        if (adContainer != null && ad != null) {
            // Clears the container so only this ad is shown in it.
            adContainer.removeAllViews();
            ad.show(this, adContainer);
        }
    }

    @Override
    public void onAdSkip() {
        finish();
    }
}
