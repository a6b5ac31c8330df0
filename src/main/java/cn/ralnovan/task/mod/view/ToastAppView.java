/*
 * A toast view whose layout has a text, an app icon and a root container. Each setter calls the
 * base class first, then applies the value to the matching child view. Text passes through
 * DeviceUtils.parseHtml, so markup in it is rendered.
 */
package cn.ralnovan.task.mod.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.view.RoundOutlineProvider;

import com.slaves.idyll.waive.R;

public class ToastAppView extends BaseToastView {

    public ToastAppView(@NonNull Context context) {
        this(context, null);
    }

    public ToastAppView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToastAppView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_toast_app_layout;
    }

    @Override
    public void setInfo(String text, String iconUrl) {
        super.setInfo(text, iconUrl);
        TextView windowText = findViewById(R.id.window_text);
        // setInfo also sets the text here, the same way setText does.
        windowText.setText(DeviceUtils.getInstance().parseHtml(text));
        ImageView appIcon = findViewById(R.id.view_app_icon);
        // View outline providers exist only from API 21; on older devices the 9dp rounded outline
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appIcon.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.getInstance().dpToPx(9.0F)));
        }

        // A null or empty URL shows the bundled launcher icon instead.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance().loadImageNoContext(appIcon, iconUrl);
        } else {
            appIcon.setImageResource(R.drawable.ic_launcher);
        }
    }

    //背景颜色
    @Override
    public void setBackGroundColor(int color) {
        super.setBackGroundColor(color);
        View windowRoot = findViewById(R.id.window_root);
        windowRoot.setBackgroundColor(color);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        TextView windowText = findViewById(R.id.window_text);
        windowText.setText(DeviceUtils.getInstance().parseHtml(text));
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        TextView windowText = findViewById(R.id.window_text);
        windowText.setTextColor(color);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        TextView windowText = findViewById(R.id.window_text);
        // The size is taken in dip, so 14 gives 14dp and does not follow the user's font scale.
        windowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void setViewHeight(int height) {
        super.setViewHeight(height);
        // 获取 customview 根布局并设置高度
        View windowRoot = findViewById(R.id.window_root);
        // The height is in pixels and is written straight into the existing layout params.
        windowRoot.getLayoutParams().height = height;
    }


}
