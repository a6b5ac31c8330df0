/*
 * Walks the user through a three-step app task and tracks it until it is complete. checkStatus
 * turns the target package, download URL, the authorized flag, the install check and the app's
 * background time into a state from 0 to 3. updateStatus then paints the progress bar, the three
 * step views, the button and a floating hand image for that state. A click on any step view or the
 * button runs updateStatus(true), which launches, installs or downloads the app through
 * ApkManager. The activity is ApkManager's listener from onCreate to onDestroy and gets download
 * progress keyed by URL; each onResume refreshes the authorized flag from the server before
 * checking again, and reaching state 0 reports completion once and closes the screen.
 */
package cn.ralnovan.task.activity;

import android.content.Intent;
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
import app.ad.manager.RewardTaskManager;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.apk.ApkManager;
import app.callback.ResultCallback;
import app.util.DeviceUtils;
import app.util.ScreenUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.main.data.RewardTask;
import cn.ralnovan.task.widget.GifImageView;

import com.slaves.idyll.waive.R;

import lib.log.Logger;

import java.io.File;

public class TaskCplStatusActivity extends BaseActivity implements ResultCallback {
    public String downUrl;
    /**
     * This is the minimum number of whole seconds of background time for state 0. checkStatus
     * truncates milliseconds, so 14999 ms counts as 14 and is not enough.
     */
    public int requiredSeconds = 15;
    public boolean isPaused;
    /**
     * Set to true only in updateStatus for state 0 and never cleared; once it is set, later
     * updates skip the launch, install and download actions.
     */
    public boolean finished;
    /**
     * Refreshed in onResume from the task's is_authorized value, where only the string "1" counts
     * as true; it stays false until the first successful fetch.
     */
    public boolean authorized;
    /**
     * updateStatus looks up progressBar and statusText lazily, so the download callbacks check
     * them for null before the first update has run.
     */
    public ProgressBar progressBar;
    public TextView statusText;
    public boolean isLayoutDone;
    public int clickAction;
    public String position;
    public String title;
    public String tips;
    public boolean layoutReady;
    /**
     * Set only after the server accepts the completion report. Together with finished, it makes
     * any later update show the toast and close at once.
     */
    public boolean reported;
    /** True while the completion report waits for its reply, so updates meanwhile do not send it again. */
    public boolean reporting;
    public String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_status_cpl);
        AdReporter.getInstance().reportUv("20");
        // Registering here means download events reach this activity from the moment it is
        // created.
        ApkManager.getInstance().setListener(this);
        parseIntent(getIntent()); // 解析 Intent
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and then calls stopDownloads on the manager.
        ApkManager.getInstance().setListener(null);
        ApkManager.getInstance().stopDownloads();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // parseIntent also points ApkManager at the new package and runs updateStatus again, so a
        // new Intent switches the screen to that package at once.
        parseIntent(intent); // 更新 Intent
    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All four views share this one listener, so tapping any step or the button checks the
        // state again and takes the next action for it.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(true);
            }
        };

        View status1View = findViewById(R.id.status_1);
        status1View.setOnClickListener(listener);
        findViewById(R.id.status_2).setOnClickListener(listener);
        findViewById(R.id.status_3).setOnClickListener(listener);
        findViewById(R.id.btn_permission).setOnClickListener(listener);
        // ViewTreeObserver 添加监听，检查第一个 status view 是否开始刷新
        ViewTreeObserver observer = status1View.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutReady = true;
                // 移除监听器
                findViewById(R.id.status_1).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Runs once after the first layout pass. The step views then have real positions
                // for the hand image, which the earlier updateStatus call from parseIntent could
                // not read yet.
                updateStatus(false); // 调用更新状态
            }
        });

        ViewTreeObserver permissionObserver = findViewById(R.id.btn_permission).getViewTreeObserver();
        permissionObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View vi = findViewById(R.id.btn_permission);
                ViewTreeObserver obs = vi.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this); // 注意版本
                int[] location = new int[2];
                vi.getLocationInWindow(location);
                GifImageView handIcon = findViewById(R.id.ic_handle);
                handIcon.setVisibility(View.VISIBLE);
                handIcon.setSize(ScreenUtils.getInstance().dpToPx(62), ViewGroup.LayoutParams.WRAP_CONTENT);
                handIcon.setAdjustViewBounds(true);
                handIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                // Lines up a 62 dp wide hand image with the button's right edge and its top. For
                // example, a button at x 40 px and 600 px wide, with 62 dp as 186 px, puts the
                // image at 40 + 600 - 186 = 454 px.
                handIcon.setX(location[0] + vi.getMeasuredWidth() - ScreenUtils.getInstance().dpToPx(62));
                handIcon.setY(location[1]);
            }
        });
    }

    private void parseIntent(Intent intent) {
        packageName = intent.getStringExtra("package_name");
        downUrl = intent.getStringExtra("down_url");
        title = intent.getStringExtra("title");
        position = intent.getStringExtra("position");
        tips = intent.getStringExtra("tips");
        clickAction = intent.getIntExtra("clickAction", 0);
        // Points ApkManager at the new package before the status is worked out again below.
        ApkManager.getInstance().setTargetPackage(packageName);
        Logger.log("TAG", "parseIntent-->package_name:" + packageName + ",path:" + downUrl + "click" + clickAction);
        ((TextView) findViewById(R.id.tv_title1)).setText(ApiPresenter.getInstance().getStrings().getCpm_title3());
        ((TextView) findViewById(R.id.tv_title2)).setText(ApiPresenter.getInstance().getStrings().getCpm_title2());
        ((TextView) findViewById(R.id.tv_tips)).setText(DeviceUtils.getInstance().parseHtml(String.format(ApiPresenter.getInstance().getStrings().getCpm_tips2(), title)));
        TextView step1View = findViewById(R.id.tv_step1);
        TextView step2View = findViewById(R.id.tv_step2);
        TextView step3View = findViewById(R.id.tv_step3);
        // Step 1 and the tips line put title into server text with String.format, so a null title
        // prints as "null"; step 3 likewise shows "3.null" when tips is missing.
        step1View.setText(DeviceUtils.getInstance().parseHtml(String.format(ApiPresenter.getInstance().getStrings().getCpm_step1(), title)));
        step2View.setText(ApiPresenter.getInstance().getStrings().getCpm_step2());
        step3View.setText(DeviceUtils.getInstance().parseHtml("3." +tips));
        // Works out the first state right away so the screen is filled in before layout; the
        // global-layout listener repeats this once positions are known.
        updateStatus(false);
    }

    /**
     * Returns 0 when the task is authorized, installed and past requiredSeconds of background
     * time, 1 if it is authorized but not complete, and 2 if it is only installed. It returns 3
     * when nothing is done or the package name or URL is missing. For example, authorized false,
     * installed true and 20 seconds gives 2, because the time only counts together with both other
     * conditions.
     */
    private int checkStatus() {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(downUrl)) {
            return 3;
        }
        // Background time comes from App in milliseconds and is truncated to whole seconds.
        int seconds = (int) (App.getInstance().getBackgroundDuration() / 1000);
        boolean installed = ApkManager.getInstance().isPackageInstalled(getApplicationContext(), packageName);
        Logger.log(BaseActivity.class.getSimpleName(), "checkedStatus--scend:" + seconds + ",installApk:" + installed + ",mPackage_name:" + packageName + ",is_authorized" + authorized);
        if (authorized && installed && seconds >= requiredSeconds) {
            //两步
            Logger.log(BaseActivity.class.getSimpleName(), "checkedStatus/tus-->两步:已安装已体验15秒并且已打开过APP");
            return 0;
        } else {
            if (authorized) {
                Logger.log(BaseActivity.class.getSimpleName(), "checkedStatus-->:已实名");
                return 1;
            }
            if (installed) {
                Logger.log(BaseActivity.class.getSimpleName(), "checkedStatus-->:已安装");
                return 2;
            }
        }
        Logger.log(BaseActivity.class.getSimpleName(), "checkedStatus-->未知任务条件，丢弃,直接剩余2步");
        return 3;
    }

    /**
     * Redraws the screen for the current checkStatus result. When isClick is true and the task is
     * not finished, it also starts the matching action: launch if installed, install if the file
     * is already downloaded, otherwise download. It is called from parseIntent, the first layout
     * pass, every click and each successful fetch in onResume.
     */
    private void updateStatus(boolean isClick) {
        Logger.log(BaseActivity.class.getSimpleName(), "updateStatus-->isClick" + isClick + ",isFinish:" + finished + ",isReport:" + reported);
        //是否已经完成
        if (finished && reported) {
            // This is reached only after the completion report has succeeded; any later update
            // just repeats the toast and closes.
            Toast.makeText(getApplicationContext(), finishText, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (progressBar == null) {
            progressBar = findViewById(R.id.pb_progress);
        }
        if (statusText == null) {
            statusText = findViewById(R.id.status_1);
        }

        // The bar restarts at 0 on each update, and the download callbacks move it up again while
        // a download runs.
        progressBar.setProgress(0);
        TextView status2 = findViewById(R.id.status_2);
        TextView status3 = findViewById(R.id.status_3);
        TextView button = findViewById(R.id.btn_permission);

        // 获取当前状态
        int status = checkStatus();
        Logger.log(BaseActivity.class.getSimpleName(), "updateStatus-->status" + status);

        // The raw state number, 0 to 3, is passed into the server's format string for the button
        // text.
        button.setText(DeviceUtils.getInstance().parseHtml(String.format(ApiPresenter.getInstance().getStrings().getCpm_permission(), status)));
        button.setBackgroundResource(R.drawable.bg_reward_task_status);
        // 隐藏手形图标
        removeHandIcon();

        // 根据状态更新视图
        switch (status) {
            // Each case sets the step backgrounds and texts. Every case except 0 also floats the
            // hand image over the step to do next: status_1 for 3, status_2 for 2 and status_3 for
            // 1.
            case 0: // 完成
                // This is the only place finished becomes true. Case 0 uses the fixed ic_handle
                // image instead of the floating one, which was removed above.
                finished = true;
                progressBar.setProgress(0);
                status2.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                status3.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                statusText.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status3.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                button.setText(finishText);
                button.setBackgroundResource(R.drawable.bg_reward_task_status_true);
                setHandleIcon();
                break;
            case 1:
                progressBar.setProgress(0);
                status2.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                status3.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                statusText.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status3.setText("去完成");
                showHandIcon(status3);
                break;
            case 2:
                progressBar.setProgress(0);
                status2.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                status3.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                statusText.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                status3.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                showHandIcon(status2);
                Logger.log(BaseActivity.class.getSimpleName(), "upodateStatus-->isFinish：" + progressBar.getProgress() + "Max" + progressBar.getMax());
                break;
            case 3:
                // The bar is full in state 3, where nothing is done yet, which matches what
                // onError shows after a failed download.
                progressBar.setProgress(100);
                status2.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                status3.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                statusText.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                status3.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                showHandIcon(statusText);
                break;
        }
        Logger.log(BaseActivity.class.getSimpleName(), "updateStatus-->isFinish：" + finished + ",isReport:" + reported + ",isClick:" + isClick);
        //是否已经完成
        if (finished) {
            Logger.log(BaseActivity.class.getSimpleName(), "updateStatus-->任务已完成");
            // reported stops a repeat after success, and reporting stops a second request while
            // one is in flight. On failure reporting is reset, so the next update sends the report
            // again.
            if (!reported && !reporting) {
                reporting = true;
                Logger.log(BaseActivity.class.getSimpleName(), "updateStatus-->上报已完成");
                AdReporter.getInstance().reportUv("21");
                ApiPresenter.getInstance().fetchRewardConfig(position, "1", new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        reported = true;
                        Toast.makeText(getApplicationContext(), finishText, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        reporting = false;
                    }
                });
            }
            // A finished task never reaches the click actions below, whether or not its report has
            // succeeded yet.
            return;
        }
        if (isClick) {
            // Without a package name or URL there is nothing to launch or download, and
            // checkStatus has already shown state 3.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(downUrl)) {
                Logger.log(BaseActivity.class.getSimpleName(), "startRunTask-->包名或下载地址为空");
                return;
            }
            int seconds = (int) (App.getInstance().getBackgroundDuration() / 1000);
            boolean installed = ApkManager.getInstance().isPackageInstalled(getApplicationContext(), packageName);
            Logger.log(BaseActivity.class.getSimpleName(), "startRunTask-->step:" + ",scend:" + seconds + ",installApk:" + installed + ",isFinish:" + finished);

            if (finished) {
                Logger.log(BaseActivity.class.getSimpleName(), "startRunTask-->任务已完成");

                updateStatus(false);
            } else if (installed) {
                Logger.log(BaseActivity.class.getSimpleName(), "checkedStatus-->已安装，打开");
                AdReporter.getInstance().reportUv("22");
                // no return-to-app ad: its screen would zero the time away before the resume check reads it
                App.resumeAdAllowed = false;
                ApkManager.getInstance().launchApp(getApplicationContext(), packageName);

            } else {
                // A file already downloaded for this URL is installed directly instead of being
                // fetched again. Otherwise the download starts, and its progress arrives through
                // the listener callbacks below.
                if (ApkManager.getInstance().isDownloaded(getApplicationContext(), downUrl)) {
                    Logger.log(BaseActivity.class.getSimpleName(), "checkedStatus-->已下载，去安装");
                    AdReporter.getInstance().reportUv("24");
                    ApkManager.getInstance().installApk(getApplicationContext(), ApkManager.getInstance().getDownloadFile(downUrl));
                } else {
                    Logger.log(BaseActivity.class.getSimpleName(), "checkedStatus-->未安装，去下载安装");
                    AdReporter.getInstance().reportUv("23");
                    ApkManager.getInstance().download(downUrl);
                }
            }
        }
    }

    /**
     * Floats the hand image over the given step view on the decor view, keyed by id so that at
     * most one exists. For example, a view at (50, 800) px that is 120 px tall, with 27 dp as 54
     * px, puts the image at (104, 860).
     */
    private void showHandIcon(View view) {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (decorView.findViewById(R.id.reward_task_status) != null) {
            decorView.removeView(decorView.findViewById(R.id.reward_task_status));
        }

        GifImageView handIcon = new GifImageView(this);
        handIcon.setAdjustViewBounds(true);
        handIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        handIcon.setImageResource(R.mipmap.ic_kcsyav_handel_ncfqgz_static);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getInstance().dpToPx(58), ViewGroup.LayoutParams.WRAP_CONTENT);
        handIcon.setId(R.id.reward_task_status);
        handIcon.setLayoutParams(layoutParams);
        decorView.addView(handIcon);

        int[] location = new int[2];
        view.getLocationInWindow(location);
        Logger.log("TAG", "x:" + location[0] + ",y:" + location[1]);
        // 设置按钮要显示的位置
        handIcon.setX(location[0] + ScreenUtils.getInstance().dpToPx(27));
        handIcon.setY(location[1] + view.getMeasuredHeight() / 2);
    }

    /**
     * Used only for state 0: it puts the static hand image into the ic_handle view from the
     * layout, which the button's layout listener has already made visible and placed.
     */
    private void setHandleIcon() {
        GifImageView handIcon = findViewById(R.id.ic_handle);
        handIcon.setImageResource(R.mipmap.ic_kcsyav_handel_ncfqgz_static);
    }

    /**
     * Called at the start of each updateStatus, so a state that shows no floating image, such as
     * 0, leaves none behind.
     */
    private void removeHandIcon() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (decorView.findViewById(R.id.reward_task_status) != null) {
            decorView.removeView(decorView.findViewById(R.id.reward_task_status));
        }
    }

    /**
     * Because this is static and final, the text is read from ApiPresenter once, when the class is
     * first initialized, and later string updates do not reach it.
     */
    final public static String finishText = ApiPresenter.getInstance().getStrings().getCpm_finish();

    /**
     * onConnected, onProgress and onPending act only on events whose URL equals downUrl. They
     * write the percentage into the bar and into the first step's text, and events for other URLs
     * are ignored.
     */
    @Override
    public void onConnected(int percent, String path) {
        if (path.equals(downUrl)) {
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
            if (statusText != null) {
                statusText.setText(percent + "%");
            }
        }
    }

    @Override
    public void onProgress(int percent, String path) {
        if (path.equals(downUrl)) {
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
            if (statusText != null) {
                statusText.setText(percent + "%");
            }
        }
    }

    @Override
    public void onPending(int percent, String url) {
        if (url.equals(downUrl)) {
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
            if (statusText != null) {
                statusText.setText(percent + "%");
            }

        }
    }

    /**
     * A paused download keeps its last percentage on the bar and only replaces the text.
     */
    @Override
    public void onPaused(String url) {
        if (url.equals(downUrl)) {
            if (statusText != null) {
                statusText.setText("继续");
            }

        }
    }

    /**
     * A failed download resets the bar and text to the state-3 look, so the first step again
     * invites the user to finish it.
     */
    @Override
    public void onError(int id, String message, String url) {
        if (url.equals(downUrl)) {
            if (progressBar != null) {
                progressBar.setProgress(100);
            }
            if (statusText != null) {
                statusText.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
            }
        }
    }

    /**
     * Fills the bar and starts installing the file as soon as it is ready. post queues the text
     * change on the view's message queue, which runs on the UI thread. The text only changes when
     * progressBar is set, and statusText is set in the same updateStatus call.
     */
    @Override
    public void onFileReady(File file, String downloadUrl) {
        if (progressBar != null) {
            progressBar.setProgress(100);
            statusText.post(new Runnable() {
                @Override
                public void run() {
                    statusText.setText("去安装");
                }
            });
        }
        ApkManager.getInstance().installApk(getApplicationContext(), file);
    }

    /**
     * Every return to this screen fetches the task config and then checks the state again,
     * including coming back from the launched app. Only a successful fetch refreshes authorized
     * and the status; a failure is just logged and leaves the screen as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.log(BaseActivity.class.getSimpleName(), "onResume-->onSuccess");
                // The task is looked up by the clickAction extra; if none is found, the previous
                // authorized value is kept.
                RewardTask task = RewardTaskManager.getInstance().getTask(clickAction);
                if (task != null) {
                    authorized = "1".equals(task.getIs_authorized());
                }
                updateStatus(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.log(BaseActivity.class.getSimpleName(), "onResume-->onFailure,code:" + code + ",message:" + msg);
            }
        };
        ApiPresenter.getInstance().fetchRewardConfig(position, "0", callback);
    }
}
