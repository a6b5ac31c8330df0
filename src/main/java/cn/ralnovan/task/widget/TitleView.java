package cn.ralnovan.task.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.slaves.idyll.waive.R;

/**
 * Title bar with a back button and a centered title.
 */
public class TitleView extends LinearLayout {
    public TitleListener listener;

    /**
     * Callers override one of the two; the back button calls both.
     */
    public interface TitleListener {
        default void onBack() {
        }

        default void onBackClick() {
        }
    }

    public TitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_title, this);
        // view_title must contain iv_back, or this lookup returns null and construction fails.
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // onBack always runs before onBackClick. Both defaults are empty, so
                    // overriding either one is enough.
                    listener.onBack();
                    listener.onBackClick();
                }
            }
        });
    }

    public void setTitleListener(TitleListener listener) {
        this.listener = listener;
    }

    /**
     * The title view is looked up on every call; nothing is cached.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(title);
    }

    /**
     * The status bar is drawn over the content, so the bar is padded by its height.
     */
    public void setStatusBarLightStyle(boolean light) {
        // This replaces any existing padding: left, right and bottom become 0.
        setPadding(0, ScreenUtils.getInstance().getStatusBarHeight(getContext()), 0, 0);
        ScreenUtils.getInstance().setStatusBarMode(ScreenUtils.getInstance().getActivity(getContext()), light);
    }
}
