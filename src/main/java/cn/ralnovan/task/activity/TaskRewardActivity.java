/*
 * Shows a reward-task instruction screen whose text comes from the server strings, and draws a
 * pointing icon over its preview button once layout is known. Tapping that button launches a
 * reward-video ad. When the ad stream yields a config with an ad code, the screen opens
 * TaskRewardStatusActivity for a result, passing the same position. onActivityResult closes this
 * screen when that child returns result code 101, which TaskRewardStatusActivity sets in
 * finishWithResult. The position field is read from each incoming intent; it chooses the close
 * button's visibility and is forwarded to the status screen.
 */
package cn.ralnovan.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.manager.AdReporter;
import app.ad.manager.ModManager;
import app.ad.manager.RewardTaskManager;
import app.api.presenter.ApiPresenter;
import app.config.AppConstants;
import app.util.DeviceUtils;
import app.util.ScreenUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.widget.GifImageView;

import com.slaves.idyll.waive.R;

import rx.functions.Action1;

public class TaskRewardActivity extends BaseActivity {

    public String position;

    @Override
    public void initViews() {
        // The message string goes through parseHtml so it can carry markup, while the other labels
        // are set as plain text.
        String task_cpm_message = ApiPresenter.getInstance().getStrings().getTask_cpm_message();
        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText(DeviceUtils.getInstance().parseHtml(task_cpm_message));
        ((TextView) findViewById(R.id.tv_title)).setText(ApiPresenter.getInstance().getStrings().getCpm_title());
        ((TextView) findViewById(R.id.tv_submit)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_submit());


        ((TextView) findViewById(R.id.tv_step1)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_step1());
        ((TextView) findViewById(R.id.tv_step2)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_step2());
        ((TextView) findViewById(R.id.tv_step3)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_step3());
        ((TextView) findViewById(R.id.tv_step4)).setText(ApiPresenter.getInstance().getStrings().getTask_cpm_step4());

        View preView = findViewById(R.id.btn_perview);
        // Waits for a layout pass because addRewardIcon needs the button's window position and
        // measured width, which are not settled before layout.
        preView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = findViewById(R.id.btn_perview);
                // The listener removes itself first so the icon is built once, not on every later
                // layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                addRewardIcon(view);
            }
        });

        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set false before the ad video launches; App.resumeAdAllowed is static state on
                // App.
                App.resumeAdAllowed = false;
                ModManager.getInstance().launchModWithApp(AppConstants.AD_TYPE_REWARD_VIDEO, AppConstants.SCENE_TASK_REWARD, 2, null).subscribe(new Action1<PostConfig>() {
                    @Override
                    public void call(PostConfig postConfig) {
                        // A null config, or one with an empty ad code, leaves the screen as it is;
                        // only a config carrying an ad code moves on to the status screen.
                        if(postConfig == null || TextUtils.isEmpty(postConfig.getAd_code())){

                        }else{
                            ApiPresenter.getInstance().fetchUserInfo(null);
                            Intent intent = new Intent(TaskRewardActivity.this, TaskRewardStatusActivity.class);
                            intent.putExtra("position", position);
                            // Request code 100 is the value onActivityResult matches on.
                            startActivityForResult(intent, 100);
                        }
                    }
                });
            }
        });
    }

    /**
     * Any earlier icon with id reward_task is removed first, so repeated calls never stack copies.
     * The icon is added straight onto the decor view and placed with setX/setY in window
     * coordinates from getLocationInWindow. That puts it 7.5dp right of the button's horizontal
     * centre and 28dp below its top: a button at x=100 with width 200, where dpToPx(7.5f) gives
     * 15, puts the icon at x=215.
     */
    private void addRewardIcon(View view){
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if(decorView.findViewById(R.id.reward_task) != null){
            decorView.removeView(decorView.findViewById(R.id.reward_task));
        }

        GifImageView imageView = new GifImageView(TaskRewardActivity.this);
        imageView.setSize(ScreenUtils.getInstance().dpToPx(58), ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setId(R.id.reward_task);
        imageView.setLayoutParams(params);
        decorView.addView(imageView);

        int[] location = new int[2];
        view.getLocationInWindow(location);
        imageView.setX(location[0] + view.getMeasuredWidth() / 2 + ScreenUtils.getInstance().dpToPx(7.5f));
        imageView.setY(location[1] + ScreenUtils.getInstance().dpToPx(28));
        imageView.setImageResource(R.mipmap.ic_kcsyav_handel_ncfqgz_static);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Runs from both onCreate and onNewIntent, so each delivered intent replaces position and
     * re-binds the close button.
     */
    private void handleIntent(Intent intent){
        position = intent.getStringExtra("position");
        AdReporter.getInstance().reportUv("7");

        View view = findViewById(R.id.btn_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The returned int goes straight to setVisibility, so it must be one of View.VISIBLE,
        // INVISIBLE or GONE.
        int closeMode = RewardTaskManager.getInstance().getCloseMode(position);
        view.setVisibility(closeMode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: 100 is this screen's request, and 101 is the result
        // TaskRewardStatusActivity sets when the task is complete. Any other return, such as
        // leaving the status screen before it finished, keeps this screen open.
        if (100 == requestCode && 101 == resultCode) {
            RewardTaskManager.getInstance().setIndexTask(null);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops touches outside the window from closing the screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_reward_task);

        // Called after setContentView because handleIntent looks up btn_close in the layout.
        handleIntent(getIntent());

        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The task manager is reset when this screen is created and again in onDestroy.
        RewardTaskManager.getInstance().reset();
    }

    @Override
    public void onDestroy() {
        RewardTaskManager.getInstance().reset();
        super.onDestroy();
        // removeAssistView runs from both finish and onDestroy; it removes the view only when one
        // with id window_assist is present, so the second call does nothing.
        removeAssistView();
    }

    @Override
    public void finish() {
        super.finish();
        removeAssistView();
    }

    private void removeAssistView(){
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if(decorView.findViewById(R.id.window_assist) != null){
            decorView.removeView(decorView.findViewById(R.id.window_assist));
        }
    }

    /**
     * Left empty so the system back key does not close the screen, leaving btn_close and a
     * completed task as the ways shown here to close it.
     */
    @Override
    public void onBackPressed() {

    }
}
