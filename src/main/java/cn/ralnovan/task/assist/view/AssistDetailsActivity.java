/*
 * Drives one ApkManager download for the url extra and installs the finished file. initViews makes
 * this activity the listener of the ApkManager singleton, and onDestroy clears that listener and
 * stops downloads. Each callback acts only when its url matches this screen's url. The button text
 * then tracks the state: download, a percentage, continue, install, or back to download after an
 * error.
 */
package cn.ralnovan.task.assist.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.presenter.ApiPresenter;
import app.apk.ApkManager;
import app.callback.ResultCallback;
import app.util.ImageLoader;

import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.widget.TitleView;

import com.slaves.idyll.waive.R;

import java.io.File;

/**
 * Details of a skin row (extras id, cover, title, url): cover, title and a button that downloads
 * and installs the url through ApkManager, as GameActivity does.
 */
public class AssistDetailsActivity extends BaseActivity implements ResultCallback {
    public String url;
    public TextView downloadButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist_details);
    }

    @Override
    public void initViews() {
        // url may be null; TextUtils.isEmpty and TextUtils.equals below both accept null.
        url = getIntent().getStringExtra("url");
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitle(ApiPresenter.getInstance().getStrings().getDwn_title());
        titleView.setStatusBarLightStyle(true);
        titleView.setTitleListener(new TitleView.TitleListener() {
            public void onBack() {
                onBackPressed();
            }
        });
        ImageLoader.getInstance().loadImageNoContext(findViewById(R.id.iv_cover), getIntent().getStringExtra("cover"));
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        downloadButton = findViewById(R.id.tv_download);
        // An empty or missing url shows the error label, and the click handler below then does
        // nothing.
        downloadButton.setText(TextUtils.isEmpty(url) ? ApiPresenter.getInstance().getStrings().getDwn_error() : ApiPresenter.getInstance().getStrings().getDwn_download());
        // Makes this activity ApkManager's listener, so the callbacks below receive its download
        // events.
        ApkManager.getInstance().setDownloadPath(ApkManager.getInstance().getDownloadDirectory(getApplicationContext())).setListener(this);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    ApkManager.getInstance().downloadFile(url, ApkManager.getInstance().getDownloadDirectory(getApplicationContext()));
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps ApkManager from calling back into this finished activity.
        ApkManager.getInstance().setListener(null);
        ApkManager.getInstance().stopDownloads();
    }

    public void onFileReady(File file, String path) {
        // ApkManager is shared, so events for other urls are ignored here.
        if (TextUtils.equals(path, url)) {
            downloadButton.setText(ApiPresenter.getInstance().getStrings().getDwn_install());
            ApkManager.getInstance().installApk(getApplicationContext(), file);
        }
    }

    public void onPaused(String path) {
        if (TextUtils.equals(path, url)) {
            downloadButton.setText(ApiPresenter.getInstance().getStrings().getDwn_continue());
        }
    }

    public void onProgress(int percent, String path) {
        // Progress and pending both reuse onConnected, so the button reads "42%" for a value of
        // 42.
        onConnected(percent, path);
    }

    public void onError(int id, String message, String path) {
        if (TextUtils.equals(path, url)) {
            // Restoring the download label lets a tap start the download again.
            downloadButton.setText(ApiPresenter.getInstance().getStrings().getDwn_download());
        }
    }

    public void onConnected(int progress, String path) {
        if (TextUtils.equals(path, url)) {
            downloadButton.setText(progress + "%");
        }
    }

    public void onPending(int percent, String path) {
        onConnected(percent, path);
    }
}
