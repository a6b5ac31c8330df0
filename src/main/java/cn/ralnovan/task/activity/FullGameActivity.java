/*
 * Shows a game web page full screen in a WebView, with a banner ad loaded below it when
 * AdPostManager has a banner config. The page URL comes from the app config, with a fixed fallback
 * when that is empty. Script on the page can call a Java object named injectedObject. That object
 * answers by running continue_game() back in the page on the UI thread. Back exits only after a
 * second press within two seconds.
 */
package cn.ralnovan.task.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ad.manager.AdPostManager;
import app.api.presenter.ApiPresenter;
import app.util.ScreenUtils;

import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.mod.view.MobView;

import com.slaves.idyll.waive.R;
import com.umeng.analytics.MobclickAgent;

public class FullGameActivity extends AppCompatActivity {
    /**
     * Created in setupWebView and destroyed in onDestroy.
     */
    public WebView webView;
    /**
     * Time of the last back press in milliseconds; 0 means there has been none yet.
     */
    public long lastBackPressTime = 0;

    /**
     * 设置WebView的相关配置与客户端
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        webView = findViewById(R.id.web_view);
        webView.setVerticalScrollBarEnabled(false);//纵向滚动条不显示
        webView.setHorizontalScrollBarEnabled(false);//横向滚动条不显示

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);// 任意比例缩放
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // 设置是否可缩放.
        webSettings.setSupportZoom(false);
        // 设置是否出现缩放工具
        webSettings.setBuiltInZoomControls(false);
        // 不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        String agent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(agent);
        webSettings.setAllowFileAccess(true);// 允许访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // getDir creates a private app_database directory if needed; the same path serves both the
        // geolocation and web database settings.
        String dir = this.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDatabasePath(dir);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 开启Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // API 21 added third-party cookie control and flush; older versions sync through
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);//关闭WebView调试
        }
        WebViewClient webViewClient = new WebViewClient() {
            // The base implementation cancels the load, so a page with a certificate error does
            // not open.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        };

        webView.setWebViewClient(webViewClient);
        JsBridge jsBridge = new JsBridge();
        // Page script reaches the bridge as window.injectedObject, e.g.
        // injectedObject.setJsContent(a, b).
        webView.addJavascriptInterface(jsBridge, "injectedObject");//设置JS访问的对象此处是jsBridge,名字为injectedObject
    }


    /**
     * 是否退出
     */
    private boolean confirmExit(String content) {
        long currentTime = System.currentTimeMillis();

        // Example: a press at 5_000 after one at 4_000 gives 1_000 ≤ 2000, so it is a second press
        // and returns true. A press at 7_500 after 5_000 gives 2_500 > 2000, so it counts as a
        // first press and shows the toast again.
        boolean isFirstPress = (0 == lastBackPressTime) | (currentTime - lastBackPressTime) > 2000;
        if (isFirstPress) {
            lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        } else {
            // The time is refreshed in both branches, so each press is measured against the one
            // just before it.
            lastBackPressTime = currentTime;
        }

        return !isFirstPress;
    }

    /**
     * 调用JS的方法
     */
    private void evaluateJs(final String value) {
        if (null == webView) {
            return;
        }
        // Bridge methods run on a WebView background thread, but loadUrl must be called on the UI
        // thread, so off-thread calls are posted there.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + value);
                }
            });
        } else {
            webView.loadUrl("javascript:" + value);
        }
    }

    /**
     * JS调用Java方法
     */
    public class JsBridge {
        @JavascriptInterface
        public void setJsContent(String data, String callBack) {
            evaluateJs("continue_game()");
        }
    }

    public String getGameUrl() {
        // A null or empty game_url falls back to the fixed URL.
        if (!TextUtils.isEmpty(ApiPresenter.getInstance().getAppConfig().getGame_url())) {
            return ApiPresenter.getInstance().getAppConfig().getGame_url();
        }
        return "https://games.example/play";
    }

    @Override
    public void onBackPressed() {

        if (confirmExit("再按一次退出游戏")) {
            finish();
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later, the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //设置状态栏
            //  clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // draw bar bg color transparent
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_full_game);
        setupWebView();

        PostConfig ad = AdPostManager.getInstance().getBannerConfig();
        if (ad != null) {
            MobView bannerView = findViewById(R.id.ad_view);
            bannerView.setAdPost(ad.getAd_code());
            bannerView.setAdType(ad.getAd_type());
            // The banner is sized to the full screen width in dp.
            bannerView.setAdWidth(ScreenUtils.getInstance().getScreenWidthDp());
            bannerView.setAdSource(ad.getAd_source());
            bannerView.loadAd();
        }
        // The page is loaded last, so the client and JS bridge are in place before any page script
        // runs.
        webView.loadUrl(getGameUrl());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A zero repeat count keeps a held back key from counting as a second press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onDestroy() {
        super.onDestroy();
        // stops the game page's scripts, timers and sound with the screen
        webView.destroy();
    }
}
