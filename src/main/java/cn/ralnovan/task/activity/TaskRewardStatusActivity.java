/*
 * Tracks a three-step reward task, shows which steps are done and points an animated hand at the
 * next one. computeStatus derives 0 to 3 completed steps from RewardTaskManager state and the
 * seconds from App.getBackgroundSeconds. updateStatus repaints the three step buttons from that
 * count and, on a user click, runs the next step's action through onStatusClick. Refreshes happen
 * after the first layout, on every onResume once ready, and after a fetched ad, so returning from
 * an install or a launched app re-evaluates progress. Reaching 3 reports completion for the
 * current position, and closing through a click or the back button then returns result 101 to the
 * caller.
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
import android.widget.TextView;
import android.widget.Toast;

import app.ad.manager.AdReporter;
import app.ad.manager.ModManager;
import app.ad.manager.RewardTaskManager;
import app.ad.manager.RewardTipsHelper;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.apk.ApkManager;
import app.config.AppConstants;
import app.util.DeviceUtils;
import app.util.ScreenUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.widget.GifImageView;

import com.slaves.idyll.waive.R;

import lib.log.Logger;

import java.io.File;

import rx.functions.Action1;

public class TaskRewardStatusActivity extends BaseActivity {

    public String position;
    public boolean reported;  // 是否已经上报了任务完成
    /**
     * Static and read once when the class initializes, so later changes to the server strings do
     * not reach this title.
     */
    public static final String statusTitle = ApiPresenter.getInstance().getStrings().getTask_cpm_status_title();
    /**
     * Minimum background seconds computeStatus requires before a known target counts as the
     * finished third step.
     */
    public static int minWatchSeconds = 15;
    /**
     * Package name cached by computeStatus and used by onStatusClick to launch the app at step 2.
     */
    public String target;
    public boolean ready;  // 是否已初始化页面
    public boolean finished; // 是否已完成

    @Override
    public void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finished is set only when a refresh reached status 3; in that case result 101 is
                // set before finishing so TaskRewardActivity also closes.
                if(finished){
                    finishWithResult();
                }
                finish();
            }
        });

        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The three step buttons and the permission button share this handler, and
                // updateStatus picks the action from the current status, so tapping any of them
                // does the same thing.
                updateStatus(true);
            }
        };

        View status1 = findViewById(R.id.status_1);
        status1.setOnClickListener(listener);
        findViewById(R.id.status_2).setOnClickListener(listener);
        findViewById(R.id.status_3).setOnClickListener(listener);
        findViewById(R.id.btn_permission).setOnClickListener(listener);

        status1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // ready gates the refresh in onResume, so updateStatus never places an icon
                // against views that have not been laid out.
                ready = true;
                findViewById(R.id.status_1).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateStatus(false);
            }
        });

        findViewById(R.id.btn_permission).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View permission = findViewById(R.id.btn_permission);
                permission.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                permission.getLocationInWindow(location);
                GifImageView imageView = findViewById(R.id.ic_handle);
                imageView.setVisibility(View.VISIBLE);
                imageView.setSize(ScreenUtils.getInstance().dpToPx(62), ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The handle is set 62dp wide and shifted left by 62dp from the button's right
                // edge, so their right sides line up; a button at x=40 that is 600px wide, with
                // dpToPx(62) of 124, puts the handle at x=516.
                imageView.setX(location[0] + permission.getMeasuredWidth() - ScreenUtils.getInstance().dpToPx(62));
                imageView.setY(location[1]);
            }
        });

        ((TextView) findViewById(R.id.tv_1)).setText(ApiPresenter.getInstance().getStrings().getCpm_title3());
        ((TextView) findViewById(R.id.tv_2)).setText(ApiPresenter.getInstance().getStrings().getCpm_title2());
        ((TextView) findViewById(R.id.tv_3)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_status_step_title());
        ((TextView) findViewById(R.id.tv_4)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_status_step1());
        ((TextView) findViewById(R.id.tv_5)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_status_step2());
        ((TextView) findViewById(R.id.tv_6)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_status_step3());
    }

    private void setHandleImage(){
        GifImageView gifImageView = findViewById(R.id.ic_handle);
        gifImageView.setImageResource(R.mipmap.ic_kcsyav_handel_ncfqgz_static);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_task_status);
        loadIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeStatusIcon();
        RewardTipsHelper.getInstance().removeTipView(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(ready){
            updateStatus(false);
        }
    }

    private void loadIntent(Intent intent){
        // A new intent clears reported and finished, so a new position starts unreported even if
        // the previous one had finished.
        position = intent.getStringExtra("position");
        reported = false; // 恢复上报
        finished = false;
        AdReporter.getInstance().reportUv("8");
    }

    // 返回已完成的步骤数 (0-3)
    private int computeStatus(){
        // Once reported, the task stays at 3 without re-reading manager state, and target is not
        // refreshed.
        if(reported)return 3;

        target = RewardTaskManager.getInstance().getInstalledPackageName();
        boolean initialized = RewardTaskManager.getInstance().isInitialized();

        long seconds = App.getInstance().getBackgroundSeconds();
        File file = RewardTaskManager.getInstance().findCurrentFile();
        // Two ways count as done. One is a known installed target plus at least minWatchSeconds of
        // background time. The other is no target while the manager reports ready and no current
        // file exists. With a target and 10 seconds the method falls through to 2; with 20 seconds
        // it returns 3.
        if(!TextUtils.isEmpty(target) && seconds >= minWatchSeconds){
            return 3;
        }else if(TextUtils.isEmpty(target) && RewardTaskManager.getInstance().isReady() && file == null){
            return 3;
        }

        if(!TextUtils.isEmpty(target)){
            return 2;
        }

        // Without a target the count is 1 if the manager is initialized, else 0.
        return initialized ? 1 : 0;
    }

    private void updateStatus(boolean isClick){
        TextView status1 = findViewById(R.id.status_1);
        TextView status2 = findViewById(R.id.status_2);
        TextView status3 = findViewById(R.id.status_3);
        TextView permission = findViewById(R.id.btn_permission);

        int status = computeStatus();
        String tipsFormat = ApiPresenter.getInstance().getStrings().getTask_cpm_status_tips();
        // The format receives 3 - status, which by computeStatus's range is the number of steps
        // still open, for example 2 when status is 1; case 3 then replaces this text with
        // statusTitle.
        permission.setText(DeviceUtils.getInstance().parseHtml(String.format(tipsFormat, 3 - status)));
        permission.setBackgroundResource(R.drawable.bg_reward_task_status);
        // Removed before the switch so status 3, which places no icon, ends with none on screen,
        // while the other cases add it again at the next open step.
        removeStatusIcon();
        switch (status) {
            case 0:
                status1.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                status2.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                status3.setBackgroundResource(R.drawable.bg_reward_task_status_in);

                status1.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                status3.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                placeStatusIcon(status1);
                break;
            case 1:
                status1.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                status2.setBackgroundResource(R.drawable.bg_reward_task_status_in);
                status3.setBackgroundResource(R.drawable.bg_reward_task_status_in);

                status1.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                status3.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                placeStatusIcon(status2);
                break;
            case 2:
                status1.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                status2.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                status3.setBackgroundResource(R.drawable.bg_reward_task_status_in);

                status1.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status3.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_go_finish());
                placeStatusIcon(status3);
                break;
            case 3:
                finished = true;
                status1.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                status2.setBackgroundResource(R.drawable.bg_reward_task_status_un);
                status3.setBackgroundResource(R.drawable.bg_reward_task_status_un);

                status1.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status2.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                status3.setText(ApiPresenter.getInstance().getStrings().getTask_cpa_finish());
                permission.setText(statusTitle);
                permission.setBackgroundResource(R.drawable.bg_reward_task_status_true);
                // setHandleImage only swaps the image of ic_handle; its visibility and position
                // come from the btn_permission layout listener.
                setHandleImage();
                break;
        }

        if(3 == status){
            // Guarded by reported, which turns true when the report is sent, so updates before the
            // reply do not send it again; a failure clears it and the next update retries.
            if (!reported){
                reported = true;
                Logger.log(TAG, "上报任务完成：mPosition：" + position);
                AdReporter.getInstance().reportUv("13");
                ApiPresenter.getInstance().fetchRewardConfig(position, "1", new ApiCallback() {
                    @Override
                    public void onSuccess(Object res) {
                        reported = true;
                        // Resetting only after the server accepts keeps the manager state that
                        // produced status 3, so after a failure the next refresh computes 3 again
                        // and retries the report.
                        RewardTaskManager.getInstance().reset();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        reported = false;
                    }
                });
            }

            // isClick is true only for user clicks, so passive refreshes on layout or resume never
            // close the screen.
            if(isClick){
                // The result is set before finish so the caller receives 101 in onActivityResult.
                finishWithResult();
                finish();
            }
        }else{
            // For statuses 0 to 2, a click runs that step's action, while passive refreshes only
            // repaint.
            if(isClick)onStatusClick(status);
        }
    }

    /**
     * Runs the action for the first unfinished step: status 0 launches a reward-video ad, 1
     * installs the current file and 2 opens the installed target app.
     */
    private void onStatusClick(int status){
        Logger.log(TAG, "click：status:" + status);
        if(status == 0){
            App.resumeAdAllowed = false;
            ModManager.getInstance().launchModWithApp(AppConstants.AD_TYPE_REWARD_VIDEO, AppConstants.SCENE_TASK_REWARD, 2, null).subscribe(new Action1<PostConfig>() {
                @Override
                public void call(PostConfig postConfig) {
                    // A null config or an empty ad code does nothing, and the screen stays where
                    // it is until a config with an ad code arrives.
                    if(postConfig == null || TextUtils.isEmpty(postConfig.getAd_code())){

                    }else{
                        // Refreshes without isClick so a fetch does not chain into another click
                        // action.
                        updateStatus(false);
                    }
                }
            });
        }else if(1 == status){
            File file = RewardTaskManager.getInstance().findCurrentFile();
            if(file != null && file.exists()){
                AdReporter.getInstance().reportUv("10");
                ApkManager.getInstance().installApk(getApplicationContext(), file);
            }else{
                // When step 1 finds no file on disk, the click falls back to the status-0 action
                // and launches the ad again.
                onStatusClick(0);
            }
        }else if(2 == status){
            AdReporter.getInstance().reportUv("12");
            // target holds the package computeStatus just read, since status 2 is returned only
            // when it is non-empty.
            ApkManager.getInstance().launchApp(getApplicationContext(), target);
        }
    }

    /**
     * Deletes any icon with id reward_task_status before adding a new one to the decor view, so at
     * most one is shown. It sits 27dp right of the view's left edge and at half its height: a step
     * button at y=300 that is 80px tall puts the icon at y=340.
     */
    private void placeStatusIcon(View view){
        // add gif in content
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if(decorView.findViewById(R.id.reward_task_status) != null){
            decorView.removeView(decorView.findViewById(R.id.reward_task_status));
        }

        GifImageView imageView = new GifImageView(TaskRewardStatusActivity.this);
        imageView.setSize(ScreenUtils.getInstance().dpToPx(58), ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setId(R.id.reward_task_status);
        imageView.setLayoutParams(params);

        decorView.addView(imageView);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        imageView.setX(location[0] + ScreenUtils.getInstance().dpToPx(27));
        imageView.setY(location[1] + view.getMeasuredHeight() / 2);
        imageView.setImageResource(R.mipmap.ic_kcsyav_handel_ncfqgz_static);
    }

    private void removeStatusIcon(){
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if(decorView.findViewById(R.id.reward_task_status) != null){
            decorView.removeView(decorView.findViewById(R.id.reward_task_status));
        }
    }

    /**
     * Sets result 101 with extra status "1" and shows statusTitle as a toast, but does not finish;
     * each caller calls finish right after.
     */
    private void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("status", "1");
        setResult(101, intent);
        Toast.makeText(getApplicationContext(), statusTitle, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        super.finish();
        removeStatusIcon();
        RewardTipsHelper.getInstance().removeTipView(this);
    }

    @Override
    public void onBackPressed() {

    }
}
