/*
 * Shows the detail of one assist item, picked by the id extra in the intent, and loaded by
 * AssistDetailPresenter, which calls back showLoading, showError and showDetail. One download
 * button changes its label and action with the item's state. A locked item opens a dialog offering
 * a reward video; once the ad config arrives, the item is claimed on the server, marked unlocked,
 * and the click runs again. An unlocked item with a download path and package name launches the
 * installed app or downloads the APK. As ApkManager's listener, the activity updates the button
 * only for events whose path matches the item's down_path, and passes a finished file to
 * installApk.
 */
package cn.ralnovan.task.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ad.manager.AdPostManager;
import app.ad.manager.InsertManager;
import app.ad.manager.ModManager;
import app.ad.manager.RewardTipsHelper;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.apk.ApkManager;
import app.assist.contract.AssistDetailContract;
import app.assist.dialog.AssistDeblockingDialog;
import app.assist.presenter.AssistDetailPresenter;
import app.callback.ResultCallback;
import app.config.AppConstants;
import app.view.RoundOutlineProvider;
import app.util.ImageLoader;
import app.util.ScreenUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.assist.data.AssistDetail;
import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.mod.view.MobView;
import cn.ralnovan.task.widget.LoadingView;
import cn.ralnovan.task.widget.TitleView;

import com.slaves.idyll.waive.R;

import rx.functions.Action1;

import java.io.File;

public class GameActivity extends BaseActivity<AssistDetailPresenter> implements AssistDetailContract.View, ResultCallback {
    /**
     * These labels are read once when the class is initialised, so later changes to ApiPresenter
     * strings are not reflected.
     */
    public static String downloadText = ApiPresenter.getInstance().getStrings().getDwn_download();
    public TextView downloadButton;
    public static String continueText = ApiPresenter.getInstance().getStrings().getDwn_continue();
    public static String openText = ApiPresenter.getInstance().getStrings().getDwn_open();
    public static String installText = ApiPresenter.getInstance().getStrings().getDwn_install();
    public static String errorText = ApiPresenter.getInstance().getStrings().getDwn_error();
    /**
     * Comes from the intent's id extra; it is reused by the retry listener.
     */
    public String assistId;
    /**
     * Null until showDetail runs; every callback checks it before use.
     */
    public AssistDetail detail;
    public LoadingView loadingView;
    public AssistDetailPresenter presenter;

    /**
     * Labels: locked gives download; unlocked without path or package gives error; installed
     * package gives open; file already downloaded gives continue; otherwise download.
     */
    private void updateButtonText() {
        if (detail != null && downloadButton != null) {
            // Only the string "1" means unlocked. Null or any other value is treated as locked.
            if ("1".equals(detail.getIs_unlock())) {
                if (!TextUtils.isEmpty(detail.getDown_path()) && !TextUtils.isEmpty(detail.getPackage_name())) {
                    if (ApkManager.getInstance().isPackageInstalled(App.getInstance().getContext(), detail.getPackage_name())) {
                        downloadButton.setText(openText);
                    } else if (ApkManager.getInstance().isDownloaded(getApplicationContext(), detail.getDown_path())) {
                        downloadButton.setText(continueText);
                    } else {
                        downloadButton.setText(downloadText);
                    }
                } else {
                    downloadButton.setText(errorText);
                }
                return;
            }
            downloadButton.setText(downloadText);
        }
    }

    private void showUnlockDialog() {

        AssistDeblockingDialog.create(this).setContent(ApiPresenter.getInstance().getStrings().getDeblocking_tips()).setListener(new AssistDeblockingDialog.DeblockingListener() {
            public void onSubmit() {
                // Only the emitted config is handled. A null config or an empty ad code neither
                // claims the item nor shows any message.
                ModManager.getInstance().launchModDefault(AppConstants.AD_TYPE_REWARD_VIDEO, AppConstants.SCENE_ASSIST, null).subscribe(new Action1<PostConfig>() {
                    public void call(PostConfig config) {
                        if (config != null && !TextUtils.isEmpty(config.getAd_code())) {
                            RewardTipsHelper.getInstance().showShortToast(GameActivity.this.getApplicationContext(), ApiPresenter.getInstance().getStrings().getDeblocking_ing());
                            if (detail != null) {
                                // The claim is sent with the reward video ad type. On failure, the
                                // server message is shown as a toast.
                                ApiPresenter.getInstance().claimAssist(detail.getAssist_id(), AppConstants.AD_TYPE_REWARD_VIDEO, new ApiCallback() {
                                    public void onFailure(int code, String msg) {
                                        RewardTipsHelper.getInstance().showShortToast(GameActivity.this.getApplicationContext(), msg);
                                    }

                                    public void onSuccess(Object obj) {
                                        // The finishing check keeps a late reply from touching a
                                        // closing screen. onDownloadClicked then takes the
                                        // unlocked path and launches or downloads.
                                        if (detail != null && !GameActivity.this.isFinishing()) {
                                            detail.setIs_unlock("1");
                                            onDownloadClicked();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }).show();
    }

    private void loadFromIntent(Intent intent) {
        assistId = intent.getStringExtra("id");
        // A missing or empty id closes the screen before any ad or download setup.
        if (TextUtils.isEmpty(assistId)) {
            finish();
            return;
        }
        InsertManager.getInstance().scheduleInsertDelayed(0, false);
        // Sets the download directory and registers this activity as the listener on each new
        // intent, so onNewIntent also re-registers.
        ApkManager.getInstance().setDownloadPath(ApkManager.getInstance().getDownloadDirectory(getApplicationContext())).setListener(this);
        // The presenter is created in onCreate before this runs.
        if (presenter != null) {
            presenter.loadDetail(assistId);
        }
    }

    /**
     * Follows the same state checks as updateButtonText, but acts on them instead of only
     * labelling.
     */
    private void onDownloadClicked() {
        if (detail != null) {
            if ("1".equals(detail.getIs_unlock())) {
                if (!TextUtils.isEmpty(detail.getDown_path()) && !TextUtils.isEmpty(detail.getPackage_name())) {
                    if (ApkManager.getInstance().isPackageInstalled(App.getInstance().getContext(), detail.getPackage_name())) {
                        ApkManager.getInstance().launchApp(getApplicationContext(), detail.getPackage_name());
                        return;
                    } else {
                        // Not installed: the file is downloaded into the download directory.
                        // Progress and completion come back through the listener callbacks below.
                        ApkManager.getInstance().downloadFile(detail.getDown_path(), ApkManager.getInstance().getDownloadDirectory(getApplicationContext()));
                        return;
                    }
                } else {
                    downloadButton.setText(errorText);
                    return;
                }

            }
            // A locked item, whatever its paths, leads to the unlock dialog.
            showUnlockDialog();
        }
    }

    private void updateProgress(int progress) {
        if (downloadButton != null) {
            // e.g. 42 is shown as "42%".
            downloadButton.setText(progress + "%");
        }
    }

    public void initViews() {
        TitleView titleView = findViewById(R.id.titleView);
        titleView.setTitle(ApiPresenter.getInstance().getStrings().getDwn_title());
        titleView.setStatusBarLightStyle(true);
        titleView.setTitleListener(new TitleView.TitleListener() {
            public void onBack() {
                onBackPressed();
            }
        });
        PostConfig streamConfig = AdPostManager.getInstance().getStreamConfig();
        if (streamConfig != null) {
            MobView streamView = findViewById(R.id.ad_view);
            // Screen width in dp minus 20.
            streamView.setAdWidth(ScreenUtils.getInstance().getScreenWidthDp() - 20.0f);
            streamView.setAdSource(streamConfig.getAd_source());
            streamView.setAdType(streamConfig.getAd_type());
            streamView.setAdPost(streamConfig.getAd_code());
            streamView.loadAd();
        }
        PostConfig bannerConfig = AdPostManager.getInstance().getBannerConfig();
        if (bannerConfig != null) {
            MobView bannerView = findViewById(R.id.ad_banner);
            bannerView.setAdSource(bannerConfig.getAd_source());
            bannerView.setAdType(bannerConfig.getAd_type());
            bannerView.setAdPost(bannerConfig.getAd_code());
            bannerView.loadAd();
        }
        downloadButton = findViewById(R.id.tv_download);
        downloadButton.getPaint().setFakeBoldText(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDownloadClicked();
            }
        });
        loadingView = findViewById(R.id.lo_view);
        loadingView.setRefreshListener(new LoadingView.RefreshListener() {
            public void onRefresh() {
                // A retry is ignored while a request is already running.
                if (presenter != null && !presenter.isLoading()) {
                    presenter.loadDetail(assistId);
                }
            }
        });
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Created and attached before loadFromIntent, which needs it to request the detail.
        presenter = new AssistDetailPresenter();
        presenter.attachView(this);
        loadFromIntent(getIntent());
    }

    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared so download events no longer reach this closed screen.
        ApkManager.getInstance().setListener(null);
        ApkManager.getInstance().stopDownloads();
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadFromIntent(intent);
    }

    public void onResume() {
        super.onResume();
        // The label is set to open only when the detail exists, is unlocked, its package is
        // installed, and the button exists. This refreshes the label after returning from an
        // install.
        if (!(detail == null || !"1".equals(detail.getIs_unlock()) || !ApkManager.getInstance().isPackageInstalled(getApplicationContext(), detail.getPackage_name()) || downloadButton == null)) {
            downloadButton.setText(openText);
        }
    }

    public void onFileReady(File file, String path) {
        // Path matching filters out events from other downloads reported by the shared ApkManager.
        if (detail != null && path.equals(detail.getDown_path())) {
            if (downloadButton != null) {
                downloadButton.setText(installText);
            }
            // The button shows the install label while the installer is started with the
            // downloaded file.
            ApkManager.getInstance().installApk(getApplicationContext(), file);
        }
    }

    public void onPaused(String path) {
        if (detail != null && path.equals(detail.getDown_path()) && downloadButton != null) {
            downloadButton.setText(continueText);
        }
    }

    public void onProgress(int percent, String path) {
        if (detail != null && path.equals(detail.getDown_path())) {
            updateProgress(percent);
        }
    }

    public void onError(int id, String message, String path) {
        if (detail != null && path.equals(detail.getDown_path()) && downloadButton != null) {
            // After an error, the button returns to the download label, so the next press starts
            // the download again.
            downloadButton.setText(downloadText);
        }
    }

    public void showError(int code, String message) {
        // Content stays hidden while the loading view shows the error; the refresh listener
        // retries the load.
        findViewById(R.id.ll_content).setVisibility(View.INVISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(message);
        }
    }

    public void showLoading() {
        findViewById(R.id.ll_content).setVisibility(View.INVISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
    }

    public void onConnected(int percent, String path) {
        if (detail != null && path.equals(detail.getDown_path())) {
            updateProgress(percent);
        }
    }

    public void onPending(int percent, String path) {
        if (detail != null && path.equals(detail.getDown_path())) {
            updateProgress(percent);
        }
    }

    public void showDetail(AssistDetail assistDetail) {
        // Stored before the finishing check, so later download callbacks can still match paths.
        detail = assistDetail;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
        }
        if (!isFinishing()) {
            findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
            ImageView iconView = findViewById(R.id.ic_icon);
            TextView titleView = findViewById(R.id.tv_title);
            TextView subTitleView = findViewById(R.id.tv_sub_title);
            TextView descView = findViewById(R.id.tv_desc);
            titleView.setText(assistDetail.getTitle());
            // The server-provided format string receives score and down_rate in that order; its
            // placeholders must fit those two values.
            subTitleView.setText(String.format(ApiPresenter.getInstance().getStrings().getDwn_desc(), assistDetail.getScore(), assistDetail.getDown_rate()));
            descView.setText(assistDetail.getDescription());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Rounded 12 dp outline for the icon, only on API 21 and later.
                iconView.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.getInstance().dpToPx(12.0f)));
            }
            ImageLoader.getInstance().loadImageNoContext(iconView, assistDetail.getIcon());
            // Labelled last, once the detail is stored and shown.
            updateButtonText();
        }
    }
}
