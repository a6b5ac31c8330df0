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

/**
 * Text-only toast view. setInfo ignores the name and icon beyond what BaseToastView does with
 * them.
 */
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
    public void setInfo(String str_app_name, String str_icon_url) {
        super.setInfo(str_app_name, str_icon_url);
    }
    //背景颜色
    @Override
    public void setBackGroundColor(int str_bg_color) {
        super.setBackGroundColor(str_bg_color);
        View clayout = findViewById(R.id.window_root);
        clayout.setBackgroundColor(str_bg_color);
    }
    @Override
    public void setText(String text) {
        super.setText(text);
        TextView t_str_app_name = findViewById(R.id.window_text);
        // Text is parsed as HTML, so markup is rendered and not shown literally.
        t_str_app_name.setText(DeviceUtils.getInstance().parseHtml(text));
    }

    @Override
    public void setTextColor(int str_text_color) {
        super.setTextColor(str_text_color);
        TextView t_str_app_name = findViewById(R.id.window_text);
        t_str_app_name.setTextColor(str_text_color);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        TextView t_str_app_name = findViewById(R.id.window_text);
        // The size is in dp, so the system font scale is ignored.
        t_str_app_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void setViewHeight(int height) {
        super.setViewHeight(height);
        // 获取 customview 根布局并设置高度
        View window_root = findViewById(R.id.window_root);
        // The layout params are changed in place; the height applies on the next layout pass.
        window_root.getLayoutParams().height = height;
    }


}
