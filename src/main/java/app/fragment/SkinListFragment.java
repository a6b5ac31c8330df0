/*
 * Shows one tab's skins in a vertical RecyclerView, using its own SkinPresenter keyed by source
 * type and tab id. Only the page at position 0 loads in initData; other pages load when shown with
 * an empty list, or when the parent calls refreshSkins after a multi-page jump. A LoadingView, set
 * as the adapter's empty view, carries the loading, error and empty states, while a filled list
 * shows further loads through the swipe-refresh indicator. Every load path passes through
 * requestSkins, which skips the request while the presenter is already loading.
 */
package app.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;
import app.contract.SkinContract;
import app.common.core.module.presenter.SkinPresenter;

import cn.ralnovan.task.main.adapter.SkinsAdapter;
import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.main.data.SkinTab;
import cn.ralnovan.task.widget.LoadingView;

import com.slaves.idyll.waive.R;

import java.util.List;

public class SkinListFragment extends BaseFragment<SkinPresenter> implements SkinContract.View {
    public LoadingView loadingView;
    public SwipeRefreshLayout refreshLayout;
    public SkinsAdapter adapter;
    public String sourceType = "1";
    public String tabId = "1";
    /**
     * Page index given by the parent; position 0 is the only page that fetches in initData.
     */
    public int position = 0;

    public SkinListFragment(int position, String sourceType, String tabId) {
        this.position = position;
        this.sourceType = sourceType;
        this.tabId = tabId;
        // Kept as arguments too: a page that the system re-creates comes back through the
        // no-argument constructor, and onCreate reads them back.
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("sourceType", sourceType);
        args.putString("tabId", tabId);
        setArguments(args);
    }

    /**
     * Used when the system re-creates the page; fields keep their defaults until onCreate restores
     * them from the arguments.
     */
    public SkinListFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            sourceType = getArguments().getString("sourceType");
            tabId = getArguments().getString("tabId");
        }
    }

    @Override
    public void showSkins(List<SkinInfo> list) {
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }

        if (null != loadingView) {
            loadingView.hideLoading();
        }
        // Replaces the whole list with the new data rather than appending.
        if (null != adapter) adapter.setNewData(list);
    }

    @Override
    public void showTabs(List<SkinTab> list) {

    }

    @Override
    public void showError(int what, String msg) {
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
        // Error code 2 shows the empty state with the message; any other code shows the error
        // state with a retry.
        if (what == 2) {
            if (null != loadingView) loadingView.showEmpty(msg);
        } else
            if (null != loadingView) loadingView.showError(msg);
    }

    @Override
    public void showLoading() {
        // With a null adapter nothing is shown; an empty list gets the full-page spinner, a filled
        // one only the swipe indicator.
        if (null != adapter) {
            if (adapter.getData().size() == 0) {
                if (null != loadingView) {
                    loadingView.showLoading();
                }
            } else {
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(true);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_skins;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new SkinsAdapter(null, sourceType);
        // Built in code and used as the adapter's empty view, so it only appears while the list
        // holds no rows.
        loadingView = new LoadingView(getContext());
        loadingView.setRefreshListener(new LoadingView.RefreshListener() {
            @Override
            public void onRefresh() {
                requestSkins();
            }
        });
        adapter.setEmptyView(loadingView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        presenter = new SkinPresenter();
        presenter.attachView(this);

        if (position == 0) {
            requestSkins();
        }
    }

    private void requestSkins() {
        // Skips the request when no presenter exists yet or a load is in flight, so a retry, a
        // refresh or a page visit cannot start a second one.
        if (null != presenter && !presenter.isLoading()) {
            presenter.loadSkins(sourceType, tabId);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (null != presenter && !presenter.isLoading()) {
            // Pages that already hold skins are not reloaded just because they become visible
            // again.
            if (null != adapter && adapter.getData().size() == 0)
                requestSkins();
        }
    }

    @Override
    public void onRefreshEvent() {
        super.onRefreshEvent();
        if (null != adapter) {
            // Rebinds the existing rows without a new request, so changes held by the adapter's
            // data show on screen.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the parent pager; it goes through the same guard, so it does nothing while a load
     * is already running.
     */
    public void refreshSkins() {
        requestSkins();
    }
}
