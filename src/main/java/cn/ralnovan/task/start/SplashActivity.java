/*
 * Start page that gates entry to the app. The permission check leads to initSdk, which on Android
 * 10+ waits for the OAID, then sets up the HTTP client and loads the app config, with a retry
 * dialog on failure. Once the config is loaded, the splash ad and the user-info request start side
 * by side. Each one ends by setting its flag and calling navigateNext, which moves on only when
 * both flags are set and a config exists. The target is FullGameActivity when
 * isBlackListedAppInstalled is true or is_majia is "1", and MainActivity otherwise.
 */
package cn.ralnovan.task.start;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ad.listener.SplashListener;
import app.ad.manager.AdManager;
import app.ad.manager.AdPostManager;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.net.api.NetworkUtils;
import app.util.DeviceUtils;
import netlib.http.setup.HttpClientInitializer;

import cn.ralnovan.task.activity.FullGameActivity;
import cn.ralnovan.task.activity.MainActivity;
import cn.ralnovan.task.base.BaseActivity;

import com.anythink.splashad.api.ATSplashAd;
import com.slaves.idyll.waive.R;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class SplashActivity extends BaseActivity implements ApiCallback, SplashListener {
    public FrameLayout adContainer;

    /**
     * Set by close, skip or error of the splash ad.
     */
    public boolean adFinished = false;

    /**
     * Set only when user info loads; a failure leaves it false and offers a retry.
     */
    public boolean loginFinished = false;

    @Override
    public void initViews() {
        adContainer = findViewById(R.id.ad_container);
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(DeviceUtils.getInstance().getAppName());
    }

    @Override
    public void onFailure(int code, String msg) {
        // No dialog is built for a page that is already finishing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle("登录失败")
                    .setMessage(msg)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Retry loads the user info again; the config and the splash ad
                            // went on meanwhile.
                            ApiPresenter.getInstance().fetchUserInfo(SplashActivity.this);
                        }
                    })
                    .setNegativeButton(null, null)
                    // only retry moves the start page on, so back or a tap outside keeps the dialog
                    .setCancelable(false)
                    .create()
                    .show();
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
        // A close counts as the ad being done; navigation still waits for login and config.
        adFinished = true;
        navigateNext();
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

        // Everything else, including config, ad and login, starts from here.
        checkPermissionsAndInit();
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
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onError(int code, String msg) {
        adFinished = true;
        navigateNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Setup goes ahead whether the permission was granted or denied, so a denial never stalls
        // the page.
        initSdk(true);
    }

    @Override
    public void onAdLoaded(ATSplashAd ad) {
        if (isFinishing()) return;
        if (adContainer != null && ad != null) {
            adContainer.removeAllViews();
            ad.show(this, adContainer);
        } else {
            // With no container or no ad, the page acts as if the ad closed, so startup can still
            // move on.
            onClose();
        }
    }

    @Override
    public void onAdSkip() {
        adFinished = true;
        navigateNext();
    }

    @Override
    public void onSuccess(Object data) {
        loginFinished = true;
        navigateNext();
    }

    private void initAdsAndLogin() {
        // 开屏广告
        AdManager.getInstance().loadSplash(AdPostManager.getInstance().getSplashCode(), this);
        // 更新用户信息
        ApiPresenter.getInstance().fetchUserInfo(this);
    }

    private void loadAppConfig() {
        ApiPresenter.getInstance().fetchAppConfig(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                initAdsAndLogin();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle("初始化失败")
                            .setMessage("初始化失败，请切换网络重试！msg:" + msg)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    // Retry runs the whole config load again; nothing else starts
                                    // until it succeeds.
                                    loadAppConfig();
                                }
                            })
                            .setNegativeButton(null, null)
                            // only retry moves the start page on, so back or a tap outside keeps the dialog
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        });

    }

    private void navigateNext() {
        boolean hasConfig = ApiPresenter.getInstance().hasAppConfig();
        // For example, the ad closes first with adFinished true and loginFinished false, so
        // nothing happens; the later onSuccess makes all three true and navigates.
        if (adFinished && loginFinished && hasConfig) {
            if (DeviceUtils.getInstance().isBlackListedAppInstalled() || "1".equals(ApiPresenter.getInstance().getAppConfig().getIs_majia())) {
                Intent intent = new Intent(SplashActivity.this, FullGameActivity.class);
                // Only the FullGameActivity route adds the new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }
    }

    private void initSdk(boolean permissionGranted) {

        // On Android 10+, the HTTP client is set up inside the OAID callback, after a non-empty
        // OAID has been stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // umeng获取oaid
            UMConfigure.getOaid(getApplicationContext(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    // An empty OAID leaves the stored value unchanged.
                    if (!TextUtils.isEmpty(oaid)) {
                        DeviceUtils.getInstance().setOaid(oaid);
                    }
                    HttpClientInitializer.init(NetworkUtils.getInstance().buildCommonParams());
                    loadAppConfig();
                }
            });
        } else {
            HttpClientInitializer.init(NetworkUtils.getInstance().buildCommonParams());
            loadAppConfig();
        }
    }


    /**
     * Android 6.0 及以上先申请读取手机状态权限，再进行初始化
     */
    private void checkPermissionsAndInit() {
        // Below Android 6.0, permissions are granted at install, so setup starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initSdk(true);
            return;
        }
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which ignores this request
                // code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            } else {
                initSdk(true);
            }
        } catch (Exception e) {
            // A failed check still runs setup, so the page never hangs here.
            e.printStackTrace();
            initSdk(false);
        }
    }
}
