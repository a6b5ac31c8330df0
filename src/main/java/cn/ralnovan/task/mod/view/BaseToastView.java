/*
 * Base class for toast-like overlay views. Subclasses supply the layout through getLayoutId, which
 * the constructor inflates, and they may override the empty setters. startCountdown shows the
 * remaining seconds in the window_delayed text. When the countdown ends, it asks RewardTipsHelper
 * to remove the tip view from the hosting activity. Detaching the view from its window cancels the
 * timer, so it cannot fire after the view is gone.
 */
package cn.ralnovan.task.mod.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ad.manager.RewardTipsHelper;
import app.util.ScreenUtils;

import com.slaves.idyll.waive.R;

import java.util.Locale;

public abstract class BaseToastView extends FrameLayout {

    public static final String TAG = "BaseToastView";
    public TextView delayedText;
    public CountDownTimer countDownTimer;

    public BaseToastView(Context context) {
        this(context, null);
    }

    public BaseToastView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId runs inside the superclass constructor, before subclass fields are
        // initialised, so it must not depend on them.
        inflate(context, getLayoutId(), this);
    }

    public void setInfo(String text, String iconUrl) {
    }

    public void setBackGroundColor(int color) {
    }

    public void setText(String message) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setViewHeight(int height) {
    }

    public abstract int getLayoutId();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    /**
     * The null check means repeated calls, such as one here and another from onDetachedFromWindow,
     * do nothing after the first.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void startCountdown(int second) {
        if (second <= 0) {
            return;
        }
        // A layout without window_delayed gets no countdown, so this timer never removes that
        // view.
        if (findViewById(R.id.window_delayed) == null) {
            return;
        }
        // Starting a new countdown replaces any running one, so only one timer can call onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        delayedText = findViewById(R.id.window_delayed);
        // The extra 500 ms makes the first tick show the full count. For second = 3 the total is
        // 3500 ms, ticks arrive with about 3500, 2500 and 1500 ms left, and integer division shows
        // (3秒), (2秒) and (1秒) before onFinish runs.
        countDownTimer = new CountDownTimer(second * 1000 + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (delayedText != null) {
                    long remain = millisUntilFinished / 1000;
                    delayedText.setText(String.format(Locale.CHINESE, "(%d秒)", remain));
                }
            }

            @Override
            public void onFinish() {
                RewardTipsHelper.getInstance().removeTipView(ScreenUtils.getInstance().getActivity(getContext()));
            }
        };
        countDownTimer.start();
    }
}
