/*
 * Shows a dimmed window that offers an app-install task. In onCreate, parseIntent fills in the
 * title, message and icon from the Intent extras and server strings, and initViews wires the
 * preview button. Pressing that button forwards the same extras to TaskCplStatusActivity and waits
 * for a result. Once layout has given the button a position, a hand image is laid over the
 * window's decor view next to it, and finish and onDestroy remove that image again.
 */
package cn.ralnovan.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ad.manager.AdReporter;
import app.api.presenter.ApiPresenter;
import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.view.RoundOutlineProvider;

import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.widget.GifImageView;

import com.slaves.idyll.waive.R;

public class TaskCplActivity extends BaseActivity {
    public static final String TAG2 = "RewardCplActivity";
    public String downUrl;
    public String position;
    public String tips;
    public String title;
    public String packageName;
    public String icon;
    public int clickAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAdEnabled(false);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false); // 禁用点击外部关闭
        setContentView(R.layout.activity_reward_cpl);
        // This must come after setContentView, because parseIntent looks up views such as
        // btn_close and tv_title, which would be null before the layout is set.
        parseIntent(getIntent());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // These fields are changed on the window's attribute object. A dimAmount of 0.90 darkens
        // what lies behind the window almost fully, where 1.0 would be solid black.
        layoutParams.dimAmount = 0.90f;
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    }


    @Override
    public void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.root_view_activity).setOutlineProvider(new RoundOutlineProvider(ScreenUtils.getInstance().dpToPx(6f)));
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskCplActivity.this, TaskRewardStatusActivity.class);
                startActivityForResult(intent, 100);
            }
        };

        RelativeLayout previewButton = findViewById(R.id.btn_perview);
        previewButton.setOnClickListener(listener);
        ViewTreeObserver observer = previewButton.getViewTreeObserver();
        // The button has no on-screen position until layout has run, so the hand image is placed
        // from a global-layout callback rather than here.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                View vi = findViewById(R.id.btn_perview);
                ViewTreeObserver obs = vi.getViewTreeObserver();
                // Global layout fires on every layout pass, so removing the listener on its first
                // call places the hand image once instead of re-adding it on each pass.
                obs.removeOnGlobalLayoutListener(this); // 注意版本
                showHandIcon(vi);
            }
        });

        // The extras read in parseIntent are passed on under the same keys, so the status screen
        // parses them the same way; a missing clickAction reaches it as 0.
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TaskCplActivity.this, TaskCplStatusActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("title", title);
                intent.putExtra("tips", tips);
                intent.putExtra("package_name", packageName);
                intent.putExtra("down_url", downUrl);
                intent.putExtra("clickAction", clickAction);
                startActivityForResult(intent, 100);
                ApiPresenter.getInstance().fetchUserInfo(null);
            }
        });

        TextView titleView = findViewById(R.id.tv_1);
        TextView button = findViewById(R.id.tv_2);
        titleView.setText(ApiPresenter.getInstance().getStrings().getCpm_title());
        button.setText(ApiPresenter.getInstance().getStrings().getCpm_submit());
    }

    /**
     * Adds the hand image straight to the decor view so it floats above the layout, at window
     * coordinates taken from the given view.
     */
    private void showHandIcon(View view) {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // Removing any earlier image with the same id keeps at most one on screen if this runs
        // again.
        if (decorView.findViewById(R.id.reward_task) != null) {
            decorView.removeView(decorView.findViewById(R.id.reward_task));
        }

        GifImageView handIcon = new GifImageView(this);
        handIcon.setSize(ScreenUtils.getInstance().dpToPx(58), ViewGroup.LayoutParams.WRAP_CONTENT);
        handIcon.setAdjustViewBounds(true);
        handIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handIcon.setId(R.id.reward_task);
        handIcon.setLayoutParams(layoutParams);
        decorView.addView(handIcon);

        int[] location = new int[2];
        // getLocationInWindow gives the view's top-left corner in window coordinates, and these
        // match the decor view's own coordinates because the decor view fills the window.
        view.getLocationInWindow(location);
        // 设置按钮要显示的位置
        handIcon.setX(location[0] + view.getMeasuredWidth() / 2 + ScreenUtils.getInstance().dpToPx(45));
        // The image sits 45 dp right of the button's centre and 31 dp below its top. For example,
        // a button at x 100 px and 400 px wide, with dpToPx(45) giving 90, puts it at 100 + 200 +
        // 90 = 390 px.
        handIcon.setY(location[1] + ScreenUtils.getInstance().dpToPx(31));
        handIcon.setImageResource(R.mipmap.ic_kcsyav_handel_ncfqgz_static);
    }

    private void parseIntent(Intent intent) {
        position = intent.getStringExtra("position");
        title = intent.getStringExtra("title");
        tips = intent.getStringExtra("tips");
        downUrl = intent.getStringExtra("down_url");
        packageName = intent.getStringExtra("package_name");
        icon = intent.getStringExtra("icon");
        // Missing string extras stay null and a missing clickAction becomes 0; these values are
        // only forwarded when the preview button is pressed.
        clickAction = intent.getIntExtra("clickAction", 0);

        AdReporter.getInstance().reportUv("19");

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        String cpm_content = ApiPresenter.getInstance().getStrings().getCpm_content();
        ((TextView) findViewById(R.id.tv_message)).setText(DeviceUtils.getInstance().parseHtml(cpm_content));

        ImageView iconIV = findViewById(R.id.ic_cover);
        // The icon URL from the extras is used only here and is not forwarded to the status
        // screen.
        ImageLoader.getInstance().loadImageNoContext(iconIV, icon);
    }

    private void removeHandIcon() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (decorView.findViewById(R.id.reward_task) != null) {
            decorView.removeView(decorView.findViewById(R.id.reward_task));
        }
    }

    @Override
    public void finish() {
        // The hand image lives on the decor view rather than in the layout, so it must be removed
        // explicitly. onDestroy repeats the removal, and the null check makes the second call do
        // nothing.
        super.finish();
        removeHandIcon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeHandIcon();
    }
}
