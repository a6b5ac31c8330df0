/*
 * One row of the skin list: bind fills the title, price, progress bar and action button from a
 * SkinInfo and wires the row's click. Progress is measured against the item's need, using the
 * item's own progress when its type is "2" and the user's total coin otherwise. Reaching 100
 * percent marks the row unlocked through the root view's tag. Tapping a locked row runs
 * showDeblockDialog, then showRewardTips, then requestAd, each of which may show a dialog first.
 * Tapping an unlocked row records the unlock, then starts a pending reward task, a
 * tips-and-reward-video flow, or a details or web screen, with one shared progress dialog covering
 * the network calls.
 */
package cn.ralnovan.task.main.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ad.manager.AdReporter;
import app.ad.manager.ModManager;
import app.ad.manager.RewardTaskManager;
import app.ad.manager.RewardTipsHelper;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.user.UserManager;
import app.config.AppConstants;
import app.dialog.GuideDialog;
import app.dialog.ProgressDialog;
import app.dialog.TipsDialog;
import app.view.RoundOutlineProvider;
import app.util.AdCountParser;
import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;

import cn.ralnovan.task.activity.RewardVideoActivity;
import cn.ralnovan.task.activity.WebActivity;
import cn.ralnovan.task.assist.view.AssistDetailsActivity;
import cn.ralnovan.task.main.data.Settlement;
import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.mod.data.PostConfig;

import com.slaves.idyll.waive.R;

import rx.functions.Action1;

public class SkinView extends LinearLayout {
    public static final String TAG = "SkinView";
    /**
     * Created on the first showLoading and nulled by a successful dismissLoading, so at most one
     * dialog is held at a time.
     */
    public ProgressDialog loadingDialog;
    /**
     * Set once in the constructor and applied to the icon container on every bind.
     */
    public final int itemHeight;
    /**
     * Set by bind; "3" swaps the button texts and sends unlocked taps on non-"2" items to the
     * details screen.
     */
    public String type = "1";
    public boolean clickable;

    public SkinView(Context context) {
        this(context, null);
    }

    /**
     * When the user's prompting flag is "1", shows a tips dialog whose confirm starts requestAd;
     * otherwise goes straight to requestAd.
     */
    private void showRewardTips() {
        if ("1".equals(UserManager.getInstance().getIsPrompting())) {
            TipsDialog.create(getContext()).setTipsText(ApiPresenter.getInstance().getStrings().getSuccess_guide_tips()).setSubmitText(ApiPresenter.getInstance().getStrings().getSuccess_title())
                    .setListener(new TipsDialog.TipsListener() {
                        @Override
                        public void onConfirm() {
                            requestAd();
                        }
                    }).show();
        } else {
            requestAd();
        }
    }

    /**
     * First step of the unlock chain from a locked row: users with the guide flag see the guide
     * dialog, and its confirm moves on to showRewardTips.
     */
    private void showDeblockDialog() {
        if (UserManager.getInstance().isGuide()) {
            GuideDialog.create(getContext())
                    .setListener(new GuideDialog.GuideListener() {
                        @Override
                        public void onConfirm() {
                            showRewardTips();
                        }
                    }).show();
        } else {
            showRewardTips();
        }
    }

    /**
     * Entry to the reward video; a pending reward task of type 0 takes precedence and ends the
     * flow here.
     */
    private void requestAd() {
        if (RewardTaskManager.getInstance().hasType(0)) {
            RewardTaskManager.getInstance().launchActivity(0);
            return;
        }
        ModManager.getInstance().launchModDefault(AppConstants.AD_TYPE_REWARD_VIDEO, AppConstants.SCENE_SKIN, null).subscribe(new Action1<PostConfig>() {
            @Override
            public void call(PostConfig config) {
                // Only a config with a non-empty ad code continues; a null config or an empty code
                // ends the flow with nothing shown.
                if (config != null && !TextUtils.isEmpty(config.getAd_code())) {
                    ApiPresenter.getInstance().fetchRewardConfig("index", "1", null);
                    // The dialog is shown before settleVideo so that both callbacks can dismiss
                    // it.
                    showLoading("请稍等...");
                    ApiPresenter.getInstance().settleVideo(null, config.getIs_click(), new ApiCallback() {
                        @Override
                        public void onFailure(int what, String msg) {
                            dismissLoading();
                            RewardTipsHelper.getInstance().showShortToast(getContext(), msg);
                        }

                        @Override
                        public void onSuccess(Object t) {
                            dismissLoading();
                            // Opens the reward screen with the settlement's reward coin only when
                            // the result is a Settlement with a template; any other success only
                            // closes the dialog.
                            if (t != null && t instanceof Settlement) {
                                Settlement settlement = (Settlement) t;
                                if (settlement.getSettlement_template() != null) {
                                    Intent intent = new Intent(getContext(), RewardVideoActivity.class);
                                    intent.putExtra("gold", settlement.getSettlement_template().getReward_coin());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void dismissLoading() {
        try {
            // If dismiss throws, the field is not cleared and the error is only printed; a later
            // showLoading then reuses that same dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setDescVisible(boolean visible) {
        findViewById(R.id.tv_desc).setVisibility(visible ? VISIBLE : GONE);
    }

    public void showLoading(String msg) {
        try {
            // Reuses an existing dialog and only updates its message, so repeated calls do not
            // stack dialogs.
            if (loadingDialog == null)
                loadingDialog = new ProgressDialog(getContext());
            loadingDialog.showMessage(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setTagVisible(boolean visible) {
        findViewById(R.id.ic_tag).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * type and clickable are stored before the null check, so a null info still updates them but
     * leaves every child view unchanged.
     */
    public void bind(int position, int listSize, final SkinInfo info, String type, boolean clickable) {
        this.type = type;
        this.clickable = clickable;
        if (info == null)
            return;
        TextView tv_work_num = findViewById(R.id.tv_work_num);
        tv_work_num.setText(String.format(ApiPresenter.getInstance().getStrings().getSkin_exchange_num(), info.getExchange()));
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_receive = findViewById(R.id.tv_receive);
        RelativeLayout rl_receive = findViewById(R.id.rl_receive);
        TextView tv_desc = findViewById(R.id.tv_desc);
        tv_desc.setText(TextUtils.isEmpty(info.getDescription()) ? "" : info.getDescription());
        tv_desc.setVisibility(TextUtils.isEmpty(info.getDescription()) ? GONE : VISIBLE);
        TextView tv_price = findViewById(R.id.tv_price);
        TextView tv_tips = findViewById(R.id.tv_tips);
        View tag = findViewById(R.id.ic_tag);
        View line = findViewById(R.id.line);
        ProgressBar pb_progress = findViewById(R.id.pb_progress);
        TextView tv_progress = findViewById(R.id.tv_progress);
        // Only the last row hides its divider: with 5 items, position 4 gets no line.
        line.setVisibility(position == listSize - 1 ? GONE : VISIBLE);
        tv_title.setText(info.getTitle());
        tv_title.getPaint().setFakeBoldText(true);
        double percent = 0;
        int gold = AdCountParser.parseCount(UserManager.getInstance().getTotalCoin());
        // need is parsed with 0 passed as its default value.
        int need = AdCountParser.parseCountOr(info.getNeed(), 0);
        String str = "";
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_kzli_mkt_skin_item_rkif_llcq_play);
        // Type "2" items measure the item's own progress against need; every other type measures
        // the user's coin.
        if ("2".equals(info.getType())) {
            tag.setVisibility(VISIBLE);
            int progress = AdCountParser.parseCountOr(info.getProgress(), 0);
            // Reaching need, e.g. progress 5 of need 5, switches to the exchange style with no
            // icon, hides the tips and fixes percent at 100; below need, the play icon, draw
            // background and reward tips are shown, and percent comes from DeviceUtils.
            if (progress >= need) {
                tv_tips.setVisibility(GONE);
                tv_receive.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                rl_receive.setBackgroundResource(R.drawable.bg_skin_exchange);
                tv_receive.setText(ApiPresenter.getInstance().getStrings().getSkin_exchange());
                str = "视频: <font color='#FF8711'>" + info.getProgress() + "</font>/" + info.getNeed();
                tv_price.setText(DeviceUtils.getInstance().parseHtml(str));
                percent = 100;
            } else {
                tv_tips.setVisibility(VISIBLE);
                tv_receive.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                rl_receive.setBackgroundResource(R.drawable.bg_skin_draw);
                tv_receive.setText(ApiPresenter.getInstance().getStrings().getSkin_get());
                str = "<font color='#FF8711'>" + info.getProgress() + "</font>/" + info.getNeed();
                tv_price.setText(DeviceUtils.getInstance().parseHtml(str));
                tv_tips.setText(String.format(ApiPresenter.getInstance().getStrings().getSkin_reward(), info.getNeed()));
                percent = DeviceUtils.getInstance().percent(need, progress);
            }
        } else {
            tag.setVisibility(GONE);
            tv_title.setText(TextUtils.isEmpty(info.getTitle()) ? DeviceUtils.getInstance().getAppName() : info.getTitle());
            str = "金币: <font color='#FFAA00'>" + gold + "</font>/" + info.getNeed();
            tv_price.setText(DeviceUtils.getInstance().parseHtml(str));
            // Same threshold applied to coin: 800 coin against a need of 500 gives the exchange
            // style and percent 100.
            if (gold >= need) {
                tv_receive.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                rl_receive.setBackgroundResource(R.drawable.bg_skin_exchange);
                // Lists of type "3" use different button texts in both branches.
                tv_receive.setText("3".equals(this.type) ? ApiPresenter.getInstance().getStrings().getSkin_make() : ApiPresenter.getInstance().getStrings().getSkin_revice());
                percent = 100;
            } else {
                tv_receive.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                rl_receive.setBackgroundResource(R.drawable.bg_skin_draw);
                tv_receive.setText("3".equals(this.type) ? ApiPresenter.getInstance().getStrings().getSkin_exercise() : ApiPresenter.getInstance().getStrings().getSkin_get());
                percent = DeviceUtils.getInstance().percent(need, gold);
            }
            tv_tips.setVisibility(GONE);
        }
        // The bar gets the truncated int while the label prints the double, so 100 shows as
        // "100.0%".
        pb_progress.setProgress((int) percent);
        tv_progress.setText(percent + "%");
        FrameLayout iconContainer = findViewById(R.id.icon_containe);
        iconContainer.getLayoutParams().height = itemHeight;
        ImageView icon = findViewById(R.id.ic_icon);
        // setOutlineProvider exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.getInstance().dpToPx(5)));
        }
        // Type "1" items show the app launcher icon instead of their cover.
        ImageLoader.getInstance().loadImageNoContext(icon, "1".equals(info.getType()) ? R.drawable.ic_launcher : info.getCover());

        // The tag marks whether the item is already unlocked ("1") or still locked ("0")
        final View root = findViewById(R.id.root);
        root.setTag(percent >= 100 ? "1" : "0");
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unlocked state is read from the tag at tap time, not captured from percent
                // when bound.
                String isGet = (String) v.getTag();
                if ("1".equals(info.getType()))
                    AdReporter.getInstance().reportUv("4");
                // A locked row reports the deblocking click, starts the unlock chain and stops.
                if (!"1".equals(isGet)) {
                    if (info != null)
                        AdReporter.getInstance().reportEventWithParam("click", "deblocking", info.getTitle());
                    SkinView.this.showDeblockDialog();
                    return;
                }
                if (info != null)
                    AdReporter.getInstance().reportEventWithParam("click", "preview", info.getTitle());
                // Records the unlock without a callback, passing "1" for type "2" items and "2"
                // for all others.
                ApiPresenter.getInstance().unlockAssist("2".equals(info.getType()) ? "1" : "2", info.getItem_id(), null);
                // After that, exactly one route runs: a pending reward task of type 1, the tips
                // dialog when prompting is "1", or navigation.
                if (RewardTaskManager.getInstance().hasType(1)) {
                    RewardTaskManager.getInstance().launchActivity(1);
                } else if ("1".equals(UserManager.getInstance().getIsPrompting())) {
                    TipsDialog.create(getContext())
                            .setTipsText(ApiPresenter.getInstance().getStrings().getSuccess_tips()).setSubmitText(ApiPresenter.getInstance().getStrings().getSuccess_title())
                            .setListener(new TipsDialog.TipsListener() {
                                @Override
                                public void onConfirm() {
                                    // Same reward-video steps as requestAd, but with reward config
                                    // "p1", the dialog shown first, and a user refresh on success
                                    // instead of opening the reward screen.
                                    ModManager.getInstance().launchModDefault(AppConstants.AD_TYPE_REWARD_VIDEO, AppConstants.SCENE_SKIN, null).subscribe(new Action1<PostConfig>() {
                                        @Override
                                        public void call(PostConfig config) {
                                            if (config != null && !TextUtils.isEmpty(config.getAd_code())) {
                                                showLoading("请稍等...");
                                                ApiPresenter.getInstance().fetchRewardConfig("p1", "1", null);
                                                ApiPresenter.getInstance().settleVideo(null, config.getIs_click(), new ApiCallback() {
                                                    @Override
                                                    public void onFailure(int what, String msg) {
                                                        dismissLoading();
                                                        RewardTipsHelper.getInstance().showShortToast(getContext(), msg);
                                                    }

                                                    @Override
                                                    public void onSuccess(Object t) {
                                                        // The dialog closes only once the user refresh
                                                        // finishes, whether it succeeds or fails.
                                                        ApiPresenter.getInstance().refreshUser(new ApiCallback() {
                                                            @Override
                                                            public void onFailure(int what, String msg) {
                                                                dismissLoading();
                                                            }

                                                            @Override
                                                            public void onSuccess(Object t) {
                                                                dismissLoading();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                } else {
                    // Lists of type "3" send non-"2" items to the details screen with id, cover,
                    // title and download URL; everything else opens a jump URL in a web screen.
                    if ("3".equals(SkinView.this.type) && !"2".equals(info.getType())) {
                        Intent intent = new Intent(getContext(), AssistDetailsActivity.class);
                        intent.putExtra("id", info.getItem_id());
                        intent.putExtra("cover", info.getCover());
                        intent.putExtra("title", info.getTitle());
                        intent.putExtra("url", info.getDown_url());
                        getContext().startActivity(intent);
                    } else {
                        String jump_url = info.getJump_url();
                        // An item without its own jump URL falls back to the app config's
                        // completion URL; when both are empty, the tap does nothing more.
                        if (TextUtils.isEmpty(jump_url)) {
                            jump_url = ApiPresenter.getInstance().getAppConfig().getComplete_jump_url();
                        }
                        if (!TextUtils.isEmpty(jump_url)) {
                            Intent intent = new Intent(getContext(), WebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", jump_url);
                            getContext().startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    public SkinView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_skin_item, this);
        // Scales 106dp by 79/106 in integer math: if dpToPx(106) returns 318, then 318 * 79 / 106
        // = 237.
        itemHeight = ScreenUtils.getInstance().dpToPx(106) * 79 / 106;
    }
}
