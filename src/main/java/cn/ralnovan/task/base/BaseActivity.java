/*
 * Attaches a full-screen floating ad view to the window's decor view when a layout is set, then
 * hands off to the subclass's initViews. The ad view is added only if three things hold: adEnabled
 * is true, the app config's cpl_ad section exists with is_forbid equal to "1", and no view with
 * the window_global id is already present. onDestroy removes that view before the superclass
 * teardown, then detaches and clears the presenter. onPause and onResume forward to the Umeng
 * analytics agent.
 */
package cn.ralnovan.task.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.api.presenter.ApiPresenter;
import app.base.BasePresenter;

import cn.ralnovan.task.window.GlobalConfig;
import cn.ralnovan.task.window.GlobalWindowAd;

import com.slaves.idyll.waive.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity<M extends BasePresenter> extends AppCompatActivity {
    public static final String TAG = "BaseActivity";
    /**
     * Presenter supplied by subclasses; it is detached and set to null in onDestroy, so it must
     * not be used after destruction.
     */
    public M model;
    /**
     * Read only inside setContentView, so setAdEnabled has to be called before setContentView to
     * have any effect.
     */
    public boolean adEnabled = true; // 是否允许上悬浮窗广告

    /**
     * 初始化显示界面
     */
    public abstract void initViews();

    private void addGlobalWindowAd(){
        if (!adEnabled){
            return;
        }
        GlobalConfig config = ApiPresenter.getInstance().getAppConfig()
                .getCpl_ad();

        // Continues only when is_forbid is exactly "1"; a missing section, a null flag or any
        // other value skips the ad.
        if (config == null || !"1".equals(config.getIs_forbid())){
            return;
        }
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        // This id check keeps a second setContentView call from stacking a duplicate ad view on
        // the same window.
        if (root.findViewById(R.id.window_global) != null){
            return;
        }
        GlobalWindowAd view = new GlobalWindowAd(this);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The id is set before adding so this method and onDestroy can both find the view by id
        // later.
        view.setId(R.id.window_global);
        root.addView(view, lp);
        // The config is handed over only after the view is attached to the root.
        view.setAdInfo(config);
    }

    public void setAdEnabled(boolean enabled) {
        this.adEnabled = enabled;
    }

    @Override
    public void onDestroy() {
        // The ad view is looked up by its fixed id, so only the one view added by
        // addGlobalWindowAd is removed.
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        View view = root.findViewById(R.id.window_global);
        if (view != null) {
            root.removeView(view);
        }
        super.onDestroy();
        // The null check plus reset means a second onDestroy call will not detach the presenter
        // twice.
        if (model != null) {
            model.detachView();
            model = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The ad view is appended after the layout, so it sits above it in the decor view. It is
        // added before initViews, so subclasses see it already attached.
        addGlobalWindowAd();
        initViews();
    }
}
