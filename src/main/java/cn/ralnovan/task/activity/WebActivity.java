/*
 * Shows a web page whose URL and title come from intent extras, with pull-to-refresh, a title bar
 * fed by the page title and a banner ad. Links load inside the WebView, downloads are handed to an
 * external browser and close the screen, and back moves through page history before closing. Each
 * intent, the first or a new one, reloads the page and the banner, and onDestroy releases both.
 */
package cn.ralnovan.task.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ad.manager.AdPostManager;
import app.ad.manager.InsertManager;

import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.h5.H5WebView;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.mod.view.MobView;
import cn.ralnovan.task.widget.TitleView;

import com.slaves.idyll.waive.R;

public class WebActivity extends BaseActivity {

    public String url;

	public H5WebView webView;
	public SwipeRefreshLayout swipeRefresh;
    public TitleView titleBar;
    public MobView bannerView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turned off before setContentView; what the flag controls is handled in BaseActivity.
		setAdEnabled(false);
		setContentView(R.layout.activity_tencent);
        // loadIntent uses webView and titleBar, which initViews assigns, so it depends on
        // initViews having run by this point.
        loadIntent(getIntent());
	}

	@Override
    public void initViews() {
		titleBar = findViewById(R.id.title_bar);
		titleBar.setTitleListener(new TitleView.TitleListener() {

			@Override
			public void onBackClick() {
				onBackPressed();
			}
		});

		swipeRefresh = findViewById(R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (webView != null) {
					webView.reload();
				}
			}
		});

		webView = findViewById(R.id.web_view);
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
										long contentLength) {
				// A download link is passed to the browser and this screen closes instead of
				// downloading inside the WebView.
				openInBrowser(url);
				finish();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (swipeRefresh != null) {
					// The spinner shows while any load is below 100, so it also appears for loads
					// not started by a pull.
					if (newProgress < 100) {
						swipeRefresh.setRefreshing(true);
					} else {
						swipeRefresh.setRefreshing(false);
					}
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
            public void onReceivedTitle(WebView view, String title) {
				if (titleBar != null) {
					titleBar.setTitle(title);
				}
				super.onReceivedTitle(view, title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Both overloads return the default false, so every link loads inside this
				// WebView; the String form serves older API levels that still call the deprecated
				// method.
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	public void openInBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, routed to onBackPressed and consumed; repeats from
		// a held key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    public void onResume() {
		super.onResume();
		if (webView != null) {
			// resumeTimers and pauseTimers act on every WebView in the process, not only this one.
			webView.resumeTimers();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.pauseTimers();
		}
	}

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntent(intent);
    }

    private void loadIntent(Intent intent){
        String url = intent.getStringExtra("url");
        // A missing or empty url closes the screen without loading a page or a banner.
        if(TextUtils.isEmpty(url)){
            finish();
        }else{
            String title = intent.getStringExtra("title");
            if(titleBar != null) {
                titleBar.setTitle(title);
            }
            this.url = url;
            webView.loadUrl(url);

            // The banner is set up from the current banner config each time an intent arrives, so
            // a new intent loads it again.
            PostConfig bannerConfig = AdPostManager.getInstance().getBannerConfig();
            bannerView = findViewById(R.id.banner);
            bannerView.setAdSource(bannerConfig.getAd_source());
            bannerView.setAdType(bannerConfig.getAd_type());
            bannerView.setAdPost(bannerConfig.getAd_code());
            bannerView.loadAd();

            InsertManager.getInstance().scheduleInsertDelayed(0, false);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// the banner that loadIntent loaded
		if(bannerView != null){
            bannerView.release();
            bannerView = null;
        }

		if (webView != null) {
			// Loading about:blank replaces the page before destroy, and nulling the field lets the
			// refresh listener's null check skip late calls.
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
	}
}
