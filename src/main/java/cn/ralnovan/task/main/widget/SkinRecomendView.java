/*
 * Section that loads a skin list through SkinPresenter and shows one SkinView row per skin.
 * loadSkins puts a loading placeholder in the container and starts a request on a fresh presenter.
 * The presenter answers through showLoading, showSkins or showError. The loaded flag gates those
 * callbacks, so once the list is shown or the section is hidden, later loading and error calls are
 * ignored.
 */
package cn.ralnovan.task.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.contract.SkinContract;
import app.common.core.module.presenter.SkinPresenter;
import app.util.ScreenUtils;

import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.main.data.SkinTab;
import cn.ralnovan.task.widget.LoadingView;

import com.slaves.idyll.waive.R;

import java.util.List;

public class SkinRecomendView extends LinearLayout implements SkinContract.View {
    public SkinPresenter presenter;
    public LoadingView loadingView;
    public static final String TAG = "SkinRecomendView";
    /**
     * Set by loadSkins and passed to every row in showSkins.
     */
    public String skinType = "1";

    public SkinRecomendView(Context context) {
        this(context, null);
    }

    public void loadDefault(){
        loadSkins("1");
    }

    public void loadSkins(String type) {
        skinType = type;
        // The view with id recycler_view is a LinearLayout that holds the placeholder or the rows
        // directly.
        LinearLayout container = findViewById(R.id.recycler_view);
        container.removeAllViews();
        loadingView = new LoadingView(container.getContext());
        loadingView.setRefreshListener(new LoadingView.RefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        // The placeholder is fixed at 120dp so the section keeps a height while loading.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getInstance().dpToPx(120));
        container.addView(loadingView, params);
        // a new request: its loading and error callbacks reach the new loading view
        loaded = false;
        // Each call builds and attaches a new presenter instead of reusing the previous one.
        presenter = new SkinPresenter();
        presenter.attachView(this);
        presenter.requestSkins();
    }

    @Override
    public void showSkins(List<SkinInfo> list) {
        loaded = true;
        ScreenUtils.getInstance().removeFromParent(loadingView);
        LinearLayout container = findViewById(R.id.recycler_view);
        container.removeAllViews();
        // Position and size let the last row hide its divider; every row is bound as clickable.
        for (int i = 0; i < list.size(); i++) {
            SkinInfo skinInfo = list.get(i);
            SkinView skinView = new SkinView(container.getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            skinView.bind(i, list.size(), skinInfo, skinType, true);
            container.addView(skinView, params);
        }
    }

    @Override
    public void showLoading() {
        if (!loaded && loadingView != null)
            loadingView.showLoading();
    }

    @Override
    public void showTabs(List<SkinTab> list) {

    }

    /**
     * Starts false; set true by showSkins or by the what == 2 error, and cleared again by
     * loadSkins.
     */
    public boolean loaded = false;

    @Override
    public void showError(int what, String msg) {
        if (!loaded && loadingView != null) {
            // When what is 2, the whole section is hidden and marked loaded so no later callback
            // shows the placeholder again; any other error shows msg on the placeholder.
            if (what == 2) {
                loaded = true;
                loadingView.hide();
                findViewById(R.id.view_root).setVisibility(GONE);
                return;
            }
            loadingView.showError(msg);
        }
    }

    public SkinRecomendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinRecomendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_skin_recommend, this);
    }
}
