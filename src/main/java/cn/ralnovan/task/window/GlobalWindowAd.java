package cn.ralnovan.task.window;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.ImageLoader;
import app.util.ScreenUtils;

import cn.ralnovan.task.activity.WebActivity;

import com.slaves.idyll.waive.R;

/**
 * Full-window overlay holding one small floating icon at the right edge. The overlay itself is
 * not clickable, so touches outside the icon reach the screen below.
 */
public class GlobalWindowAd extends FrameLayout {
    public ImageView iconView;

    public GlobalWindowAd(Context context) {
        super(context);
        // The icon is a fixed 56 dp square, converted to pixels by ScreenUtils.
        int size = ScreenUtils.getInstance().dpToPx(56);
        iconView = new ImageView(context);
        iconView.setId(R.id.window_global_icon);
        LayoutParams lp = new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
        addView(iconView, lp);
    }

    /**
     * config must not be null. Calling this again replaces the icon and the click listener.
     */
    public void setAdInfo(final GlobalConfig config) {
        // An empty icon URL falls back to the launcher icon, as the toast popup does.
        if (!TextUtils.isEmpty(config.getIcon())) {
            ImageLoader.getInstance().loadImageNoContext(iconView, config.getIcon());
        } else {
            iconView.setImageResource(R.drawable.ic_launcher);
        }
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty jump_url makes a tap do nothing.
                if (!TextUtils.isEmpty(config.getJump_url())) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", config.getJump_url());
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
