/*
 * Runs a download-and-install task for one app package. The intent gives the package name, APK
 * path, step ("1" by default) and a position used when reporting completion. computeStatus turns
 * install state, step and App's background time into 0, 1 or 2, and updateStatus paints the
 * progress bar, two status buttons and a floating icon from that value. The first state 0 sets
 * finished and sends one completion request; on success it marks reported, shows a toast and
 * closes. Clicks on either status button may call startTaskFlow to download, launch the app or
 * refresh. While alive, the activity is ApkManager's listener and mirrors download callbacks for
 * its own path.
 */
package cn.ralnovan.task.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ad.manager.AdReporter;
import app.apk.ApkManager;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.callback.ResultCallback;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.view.RoundOutlineProvider;

import cn.ralnovan.task.App;
import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.widget.GifImageView;

import com.slaves.idyll.waive.R;

import lib.log.Logger;

import java.io.File;

public class TaskCpaActivity extends BaseActivity implements ResultCallback {
    public ProgressBar progressBar;
    public TextView statusView;
    public String packageName;
    public String position;
    public String step;
    public String path;
    /**
     * Minimum background time, in seconds, that step 2 needs in addition to the package being
     * installed.
     */
    public int minSeconds = 15;
    /**
     * Read once when the class is initialised, so later changes to the server strings are not
     * picked up.
     */
    public static final String tips = ApiPresenter.getInstance().getStrings().getTask_cpa_tips();
    /**
     * finished turns true on the first state 0 and is never reset here; reported turns true only
     * when the completion request succeeds.
     */
    public boolean finished = false;
    public boolean reported = false;
    /** True while the completion report waits for its reply, so updates meanwhile do not send it again. */
    public boolean reporting = false;
    /**
     * Stays false until the first layout pass, so onResume does no refresh before the views have
     * window positions for the icon.
     */
    public boolean resumePending = false;

    @Override
    public void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View container = findViewById(R.id.progress_container);
            container.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.getInstance().dpToPx(17f)));
        }
        // Both status buttons do the same thing: a refresh marked as a click, which may start the
        // next task action.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        TaskCpaActivity.this.finish();
                        break;
                    case R.id.status_1:
                    case R.id.status_2:
                        refreshStatus(TaskCpaActivity.this, true);
                        break;
                }
            }
        };
        findViewById(R.id.status_1).setOnClickListener(clickListener);
        findViewById(R.id.status_2).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        // Waits for the first layout so getLocationInWindow in showStatusIcon returns real
        // coordinates. The listener removes itself so it runs only once.
        findViewById(R.id.status_1).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resumePending = true;
                findViewById(R.id.status_1).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshStatus(TaskCpaActivity.this, false);
            }
        });
        ((TextView) findViewById(R.id.tv_1)).setText(ApiPresenter.getInstance().getStrings().getTask_cpa_title());
        ((TextView) findViewById(R.id.tv_2)).setText(ApiPresenter.getInstance().getStrings().getTask_cpa_step_title());
        ((TextView) findViewById(R.id.tv_3)).setText(ApiPresenter.getInstance().getStrings().getTask_cpa_step1());
        ((TextView) findViewById(R.id.tv_4)).setText(ApiPresenter.getInstance().getStrings().getTask_cpa_step2());
    }

    public static void refreshStatus(TaskCpaActivity activity, boolean click) {
        activity.updateStatus(click);
    }

    /**
     * Static setters store the flag and return the value they stored.
     */
    public static boolean setResumePending(TaskCpaActivity activity, boolean value) {
        activity.resumePending = value;
        return value;
    }

    public static boolean setReported(TaskCpaActivity activity, boolean value) {
        activity.reported = value;
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpa_task);
        AdReporter.getInstance().reportUv("14");
        // Cleared again in onDestroy, which also stops downloads, so callbacks do not reach a
        // destroyed screen.
        ApkManager.getInstance().setListener(this);
        readIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApkManager.getInstance().setListener(null);
        ApkManager.getInstance().stopDownloads();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        packageName = intent.getStringExtra("package_name");
        path = intent.getStringExtra("path");
        step = intent.getStringExtra("step");
        position = intent.getStringExtra("position");
        // ApkManager is given the package before any install check is made.
        ApkManager.getInstance().setPackageName(packageName);
        // A missing step defaults to "1". Any value other than "1" or "2" makes computeStatus
        // return 2 and startTaskFlow do nothing.
        if (TextUtils.isEmpty(step)) {
            step = "1";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the installer or the launched app refreshes state, but only after the
        // first layout pass.
        if (resumePending) {
            updateStatus(false);
        }
    }

    private void updateStatus(boolean isFromClick) {
        // Once both finished and reported are set, any refresh just shows the toast and closes.
        if (finished && reported) {
            Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            // Looked up lazily because download callbacks may arrive before the first update;
            // those callbacks still check for null.
            if (progressBar == null) {
                progressBar = findViewById(R.id.pb_progress);
            }
            if (statusView == null) {
                statusView = findViewById(R.id.status_1);
            }
            progressBar.setProgress(0);
            TextView status2 = findViewById(R.id.status_2);
            View viewStepRun = findViewById(R.id.step_run);
            viewStepRun.setVisibility("2".equals(step) ? View.VISIBLE : View.INVISIBLE);
            TextView permissionButton = findViewById(R.id.btn_permission);
            int state = computeStatus();
            // The numeric state itself fills the placeholder of the permission label template.
            permissionButton.setText(DeviceUtils.getInstance().parseHtml(String.format(ApiPresenter.getInstance().getStrings().getTask_cpa_permission(), state)));
            permissionButton.setBackgroundResource(R.drawable.bg_reward_task_status);
            // The icon is always removed here and is re-added only by the state 1 and 2 branches,
            // so state 0 shows none.
            removeStatusIcon();
            // Example: in step "1" with the package not installed, state is 1, so the bar is full
            // and the first status shows the go-finish text with the icon. After installation,
            // state is 0 and finished is set.
            switch (state) {
                case 0:
                    finished = true;
                    progressBar.setProgress(0);
                    statusView.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                    status2.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                    status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                    break;
                case 1:
                    // In step 2 with the app installed but used too briefly, the second button
                    // gets the icon and the in-progress style.
                    if ("2".equals(step)) {
                        progressBar.setProgress(0);
                        statusView.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                        status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                        status2.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                        showStatusIcon(status2);
                    } else {
                        if (progressBar != null) {
                            progressBar.setProgress(100);
                        }
                        if (statusView != null) {
                            statusView.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                        }
                        showStatusIcon(statusView);
                    }
                    break;
                case 2:
                    progressBar.setProgress(100);
                    statusView.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                    status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                    status2.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                    showStatusIcon(statusView);
                    break;
            }

            Logger.log(TAG, "updateStatus-->isFinish：" + finished + ",isReport:" + reported + ",isClick:" + isFromClick + ",step:" + state);
            // At most one request is in flight. On failure, reporting is cleared so a later
            // refresh retries.
            if (finished) {
                if (!reported && !reporting) {
                    reporting = true;
                    AdReporter.getInstance().reportUv("18");
                    // Completion is reported through fetchRewardConfig with the intent's position
                    // and "1".
                    ApiPresenter.getInstance().fetchRewardConfig(position, "1", new ApiCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            reported = true;
                            Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
                            TaskCpaActivity.this.finish();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            reporting = false;
                        }
                    });
                }
            } else if (isFromClick) {
                startTaskFlow();
            }
        }
    }

    /**
     * Adds a fresh icon to the decor view and replaces any earlier one with the same id. It is
     * placed 27 dp right of the anchor's left edge and at its vertical middle, in window
     * coordinates. Example: an anchor at (100, 800) with height 120, where 27 dp is 81 px, puts
     * the icon at (181, 860).
     */
    private void showStatusIcon(View anchor) {
        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        if (parent.findViewById(R.id.reward_task_status) != null) {
            parent.removeView(parent.findViewById(R.id.reward_task_status));
        }
        GifImageView iconView = new GifImageView(this);
        iconView.setSize(ScreenUtils.getInstance().dpToPx(58f), ViewGroup.LayoutParams.WRAP_CONTENT);
        iconView.setAdjustViewBounds(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        iconView.setId(R.id.reward_task_status);
        iconView.setLayoutParams(params);
        parent.addView(iconView);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        Logger.log(TAG, "x:" + location[0] + ",y:" + location[1]);
        iconView.setX(location[0] + ScreenUtils.getInstance().dpToPx(27f));
        iconView.setY(location[1] + anchor.getMeasuredHeight() / 2);
        iconView.setImageResource(R.mipmap.ic_kcsyav_handel_ncfqgz_static);
    }

    /**
     * A missing package or path yields 2, which paints the initial look and leaves startTaskFlow
     * with nothing to do.
     */
    private int computeStatus() {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(path)) {
            return 2;
        }
        int duration = App.getInstance().getBackgroundSeconds();
        boolean installed = ApkManager.getInstance().isPackageInstalled(getApplicationContext(), packageName);
        // Example for step "2": installed with 20 seconds gives 0, installed with 10 seconds gives
        // 1, and not installed gives 2 whatever the time.
        if ("1".equals(step)) {
            return installed ? 0 : 1;
        } else if ("2".equals(step)) {
            if (installed && duration >= minSeconds) {
                return 0;
            }
            if (installed) {
                return 1;
            }
            return 2;
        }
        return 2;
    }

    /**
     * Uses the same id lookup as showStatusIcon, so at most one icon is present.
     */
    private void removeStatusIcon() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        if (rootView.findViewById(R.id.reward_task_status) != null) {
            rootView.removeView(rootView.findViewById(R.id.reward_task_status));
        }
    }

    /**
     * Picks the next action for a click. States that are already satisfied only refresh. Otherwise
     * step 1 downloads the APK, and step 2 downloads it if absent or launches the app if it is
     * installed but not used long enough. Each action sends its report code first.
     */
    private void startTaskFlow() {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(path)) {
            return;
        }
        boolean installed = ApkManager.getInstance().isPackageInstalled(getApplicationContext(), packageName);
        // Milliseconds are divided by 1000 with truncation, unlike computeStatus, which reads
        // seconds directly. For example, 14999 ms gives 14, which fails a 15-second check.
        int duration = (int) (App.getInstance().getBackgroundDuration() / 1000L);
        if (finished) {
            updateStatus(false);
        } else if ("1".equals(step)) {
            if (installed) {
                updateStatus(false);
            } else {
                AdReporter.getInstance().reportUv("15");
                // The installer starts later, from onFileReady, once the file is complete.
                ApkManager.getInstance().download(path);
            }
        } else if ("2".equals(step)) {
            if (installed && duration >= minSeconds) {
                updateStatus(false);
            } else if (installed) {
                AdReporter.getInstance().reportUv("17");
                ApkManager.getInstance().launchApp(getApplicationContext(), packageName);
            } else {
                AdReporter.getInstance().reportUv("15");
                ApkManager.getInstance().download(path);
            }
        }
    }

    @Override
    public void onPaused(String downloadPath) {
        // Download callbacks ignore other paths; onFileReady is the exception and installs
        // whatever file it receives.
        if (downloadPath.equals(path) && statusView != null) {
            statusView.setText("继续");
        }
    }

    @Override
    public void onConnected(int percent, String path) {
        // Connected, pending and progress updates all show the percentage in the bar and as text.
        // For example, 42 shows 42%.
        if (path.equals(this.path)) {
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
            if (statusView != null) {
                statusView.setText(percent + "%");
            }
        }
    }

    @Override
    public void onError(int id, String message, String downloadPath) {
        // On error, the bar is filled and the label is reset to a fixed action text, so clicking
        // it again goes back through startTaskFlow.
        if (downloadPath.equals(path)) {
            if (progressBar != null) {
                progressBar.setProgress(100);
            }
            if (statusView != null) {
                statusView.setText("去完成");
            }
        }
    }

    @Override
    public void onFileReady(File file, String downloadPath) {
        // The install outcome is seen on the next resume, when computeStatus rechecks whether the
        // package is installed.
        ApkManager.getInstance().installApk(getApplicationContext(), file);
    }

    @Override
    public void onPending(int percent, String downloadPath) {
        if (downloadPath.equals(path)) {
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
            if (statusView != null) {
                statusView.setText(percent + "%");
            }
        }
    }

    @Override
    public void onProgress(int percent, String downloadPath) {
        if (downloadPath.equals(path)) {
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
            if (statusView != null) {
                statusView.setText(percent + "%");
            }
        }
    }
}
