/*
 * Shows reward tips driven by the video_ad_popup config from ApiPresenter. showTip picks the text
 * for a VIP, assist or skin scene, shows it as a long toast and reposts repeatTipRunnable on a
 * main-looper handler. The tip therefore returns every 3 + show_second seconds until
 * cancelTipRepeat runs, the switch turns off or the text becomes empty. showToastWindow attaches a
 * countdown view with id reward_tips to an activity's decor, replacing any earlier one, and
 * removeTipView detaches it.
 */
package app.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.ralnovan.task.App;
import cn.ralnovan.task.mod.data.Tips;
import cn.ralnovan.task.mod.data.WindowAppInfo;
import cn.ralnovan.task.mod.view.BaseToastView;
import cn.ralnovan.task.mod.view.ToastAppView;
import cn.ralnovan.task.mod.view.ToastTaskView;

import app.api.presenter.ApiPresenter;
import app.config.AppConstants;
import app.util.AdCountParser;
import app.util.ScreenUtils;

import com.slaves.idyll.waive.R;

public final class RewardTipsHelper {
    public static final String TAG = "TipsUtils";

    /**
     * Last scene type that passed the config check; repeatTipRunnable replays it.
     */
    public String pendingTip;
    public volatile static RewardTipsHelper instance;

    /**
     * Main looper, so both toasts and repeats run on the UI thread whichever thread calls showTip.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-shows the last tip each time it fires, and showTip schedules it again, so tips repeat
     * until cancelTipRepeat() removes it.
     */
    public Runnable repeatTipRunnable = new Runnable() {
        @Override
        public void run() {
            showTip(pendingTip);
        }
    };


    public static RewardTipsHelper getInstance() {
        if (instance == null) {
            synchronized (RewardTipsHelper.class) {
                if (instance == null) {
                    instance = new RewardTipsHelper();
                }
            }
        }
        return instance;
    }


    private void showToast(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setText(text);
        toast.show();
    }

    public void cancelTipRepeat() {
        if (handler != null && repeatTipRunnable != null) {
            handler.removeCallbacks(repeatTipRunnable);
        }
    }

    /**
     * Removes one view with id reward_tips; removeView only detaches direct children of the decor,
     * which is where showToastWindow adds it. A finishing activity is left untouched.
     */
    public void removeTipView(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View view = decor.findViewById(R.id.reward_tips);
            if (view != null) {
                decor.removeView(view);
            }
        }
    }

    public void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showTip(String type) {
        Tips tips = ApiPresenter.getInstance().getAppConfig().getVideo_ad_popup();
        // The config is reread on every call, so once offon is no longer "1", the next scheduled
        // run shows nothing and stops reposting.
        if (!TextUtils.isEmpty(type) && tips != null && "1".equals(tips.getOffon())) {
            pendingTip = type;
            boolean tipShown = false;
            if (AppConstants.SCENE_VIP.equals(type)) {
                if (!TextUtils.isEmpty(tips.getVip_txt())) {
                    showToast(App.getInstance().getCurrentActivity(), tips.getVip_txt());
                    tipShown = true;
                }
            } else if (AppConstants.SCENE_ASSIST.equals(type)) {
                if (!TextUtils.isEmpty(tips.getAssist_txt())) {
                    showToast(App.getInstance().getCurrentActivity(), tips.getAssist_txt());
                    tipShown = true;
                }
            } else if (AppConstants.SCENE_SKIN.equals(type)) {
                if (!TextUtils.isEmpty(tips.getSkin_txt())) {
                    tipShown = true;
                    showToast(App.getInstance().getCurrentActivity(), tips.getSkin_txt());
                }
            }
            // Only a shown tip reposts, so an unknown scene or empty text ends the cycle.
            if (tipShown && handler != null) {
                int interval = 3;
                interval += AdCountParser.parseIntOrDefault(tips.getShow_second(), 0);
                // If show_second parses to 5, the delay is (3 + 5) × 1000 = 8000 ms; an unparsable
                // value leaves the 3-second base.
                handler.postDelayed(repeatTipRunnable, interval * 1000);
            }
        }
    }

    public void showToastWindow(Activity activity, int type) {
        if (activity != null && !activity.isFinishing()) {
            // An existing tip view is removed first, so the early return below only fires if a
            // view with that id is still attached.
            removeTipView(activity);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View view = decor.findViewById(R.id.reward_tips);
            if (view != null) {
                return;
            }
            Tips tips = ApiPresenter.getInstance().getAppConfig().getVideo_ad_popup();
            if (tips != null) {
                BaseToastView toastView = null;
                int countdownSeconds = 0;
                try {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Type 1 builds the app view with the permission text, the icon when window
                    // app info exists, a blue background and a 97 dp height; type 2 builds the
                    // task view. Any other type, or empty text, adds nothing.
                    if (type == 1) {
                        if (!TextUtils.isEmpty(tips.getToast_window_permission())) {
                            ToastAppView appView = new ToastAppView(activity);
                            WindowAppInfo info = ApiPresenter.getInstance().getWindowAppInfo();
                            if (info != null) {
                                appView.setInfo(tips.getToast_window_permission(), info.getIcon());
                            }
                            appView.setBackGroundColor(Color.parseColor("#4988FD"));
                            appView.setViewHeight(ScreenUtils.getInstance().dpToPx(97.0F));
                            toastView = appView;
                            countdownSeconds = AdCountParser.parseInt(tips.getToast_window_permission_delayed());
                        }
                    } else if (type == 2) {
                        if (!TextUtils.isEmpty(tips.getToast_window_task())) {
                            ToastTaskView taskView = new ToastTaskView(activity);
                            taskView.setText(tips.getToast_window_task());
                            toastView = taskView;
                            countdownSeconds = AdCountParser.parseInt(tips.getToast_window_task_delayed());
                        }
                    }
                    // The id is set before adding so removeTipView and the check above can find
                    // the view; the countdown starts only once it is attached.
                    if (toastView != null) {
                        toastView.setId(R.id.reward_tips);
                        decor.addView(toastView, layoutParams);
                        toastView.startCountdown(countdownSeconds);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
