/*
 * A toast view with text and a root container but no icon, built on the same layout ids as the app
 * variant. setInfo only delegates to the base class. Each other setter calls the base first, then
 * updates window_text or window_root; text passes through DeviceUtils.parseHtml and size is in
 * dip.
 */
package cn.ralnovan.task.mod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DeviceUtils;

import com.slaves.idyll.waive.R;

public class ToastTaskView extends BaseToastView {

    public ToastTaskView(@NonNull Context context) {
        this(context, null);
    }

    public ToastTaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToastTaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_toast_task_layout;
    }

    @Override
    public void setInfo(String text, String iconUrl) {
        // Unlike the app variant, neither the text nor an icon is set here; only the base class
        // gets the values.
        super.setInfo(text, iconUrl);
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
        // Markup in the text is rendered through parseHtml.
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
        // Measured in dip, so it ignores the user's font scale.
        windowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void setViewHeight(int height) {
        super.setViewHeight(height);
        // 获取 customview 根布局并设置高度
        View windowRoot = findViewById(R.id.window_root);
        // The pixel height is written into the root's existing layout params.
        windowRoot.getLayoutParams().height = height;
    }


}
