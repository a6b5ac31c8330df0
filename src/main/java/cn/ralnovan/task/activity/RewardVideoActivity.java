/*
 * Shows a settlement screen titled with the coin amount from the "gold" extra, with a spinning
 * image, an optional stream ad and an action button. The back key and back press do nothing, so
 * the screen is left only through the close icon or the button's flow. The button shows a tips
 * dialog, launches a type 0 reward task, or goes straight to finishAndShowSettlement. That method
 * finishes this screen, asks ModManager for a reward-video config and, if it has an ad code,
 * settles the video. It then reopens this activity with the new reward coin, so the chain can
 * repeat.
 */
package cn.ralnovan.task.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.manager.AdPostManager;
import app.ad.manager.ModManager;
import app.ad.manager.RewardTaskManager;
import app.ad.manager.RewardTipsHelper;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.user.UserManager;
import app.config.AppConstants;
import app.dialog.TipsDialog;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.view.RoundOutlineProvider;

import cn.ralnovan.task.App;
import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.main.data.Settlement;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.mod.view.MobView;

import com.slaves.idyll.waive.R;

import rx.functions.Action1;

public class RewardVideoActivity extends BaseActivity {
    public ObjectAnimator rotateAnimator;

    /**
     * Left empty so the system back action never closes this screen.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and routed to the empty onBackPressed; repeated key
        // events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds when the base class's onCreate runs.
        setAdEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        // A missing extra is passed to the title template as null.
        String goldCoins = getIntent().getStringExtra("gold");
        TextView titleView = findViewById(R.id.tv_title);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(DeviceUtils.getInstance().parseHtml(String.format(ApiPresenter.getInstance().getStrings().getSettle_title(), goldCoins)));
        ApiPresenter.getInstance().refreshUser(null);
    }

    /**
     * Static bridges let the anonymous listener and the dialog reach the private handlers.
     */
    public static void onButtonClick(RewardVideoActivity activity) {
        activity.handleSettleClick();
    }

    public static void continueSettlement(RewardVideoActivity activity) {
        activity.finishAndShowSettlement();
    }

    /**
     * Checks are ordered: a prompting flag of "1" wins, then a pending type 0 reward task, then
     * direct settlement. In the first two branches this screen stays open; only the dialog's
     * confirm continues to settlement.
     */
    private void handleSettleClick() {
        String isPrompting = UserManager.getInstance().getIsPrompting();
        if ("1".equals(isPrompting)) {
            TipsDialog.create(this)
                    .setTipsText(ApiPresenter.getInstance().getStrings().getSuccess_guide_tips())
                    .setSubmitText(ApiPresenter.getInstance().getStrings().getSuccess_title())
                    .setListener(new TipsDialog.TipsListener() {
                        @Override
                        public void onConfirm() {
                            continueSettlement(RewardVideoActivity.this);
                        }
                    }).show();
        } else if (RewardTaskManager.getInstance().hasType(0)) {
            RewardTaskManager.getInstance().launchActivity(0);
        } else {
            finishAndShowSettlement();
        }
    }

    private void finishAndShowSettlement() {
        // The screen is finished before the ad flow starts, so the follow-up and any new instance
        // run from the application context rather than this activity.
        this.finish();
        ModManager.getInstance().launchModDefault(AppConstants.AD_TYPE_REWARD_VIDEO, AppConstants.SCENE_SKIN, null).subscribe(new Action1<PostConfig>() {
            @Override
            public void call(PostConfig postConfig) {
                // Nothing further happens when the emitted config is null or has an empty ad code.
                if (postConfig != null && !TextUtils.isEmpty(postConfig.getAd_code())) {
                    ApiPresenter.getInstance().fetchRewardConfig("index", "1", null);
                    // The config's click flag is sent with the settlement; a failure shows the
                    // server's message as a short toast.
                    ApiPresenter.getInstance().settleVideo(null, postConfig.getIs_click(), new ApiCallback() {
                        @Override
                        public void onFailure(int code, String message) {
                            RewardTipsHelper.getInstance().showShortToast(App.getInstance().getContext(), message);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // Only a Settlement with a template reopens this screen, passing that
                            // template's reward coin as the new gold extra.
                            if (data != null && data instanceof Settlement) {
                                Settlement settlement = (Settlement) data;
                                if (settlement.getSettlement_template() != null) {
                                    Context context = App.getInstance().getContext();
                                    Intent intent = new Intent(context, RewardVideoActivity.class);
                                    intent.putExtra("gold", settlement.getSettlement_template().getReward_coin());
                                    // Required because the start comes from the application
                                    // context, not from an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardVideoActivity.this.finish();
            }
        });
        // The ad view is set up only when a stream config exists; otherwise it stays as inflated.
        PostConfig streamConfig = AdPostManager.getInstance().getStreamConfig();
        if (streamConfig != null) {
            MobView mobView = findViewById(R.id.ad_view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mobView.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.getInstance().dpToPx(8f)));
            }
            // Width is the screen width in dp minus 40. For example, 360 dp gives 320.
            mobView.setAdWidth(ScreenUtils.getInstance().getScreenWidthDp() - 40f);
            mobView.setAdSource(streamConfig.getAd_source());
            mobView.setAdType(streamConfig.getAd_type());
            mobView.setAdPost(streamConfig.getAd_code());
            mobView.loadAd();
        }
        TextView buttonView = findViewById(R.id.tv_btn);
        buttonView.getPaint().setFakeBoldText(true);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardVideoActivity.onButtonClick(RewardVideoActivity.this);
            }
        });
        buttonView.setText(ApiPresenter.getInstance().getStrings().getSettle_btn());
        TextView tipsView = findViewById(R.id.tv_tips);
        tipsView.setText(ApiPresenter.getInstance().getStrings().getSettle_tips());
        ImageView animView = findViewById(R.id.iv_animator);
        // One full turn every 3000 ms at constant speed, repeating without end. It is cancelled
        // and cleared in onDestroy so it stops driving the view.
        rotateAnimator = ObjectAnimator.ofFloat(animView, "rotation", 0f, 360f);
        rotateAnimator.setDuration(3000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }
}
