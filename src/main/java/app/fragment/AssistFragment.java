/*
 * Builds a RecyclerView for the assist tab, with a header view and a LoadingView as the adapter's
 * empty view. initView creates all views, and initData then makes the presenter, attaches this
 * fragment and starts both the list load and the header refresh. The presenter reports back
 * through showLoading, showAssists and showError. A retry tap on the LoadingView reloads the list,
 * and a tapped row that holds an AssistInfo opens GameActivity with that item's id.
 */
package app.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.common.core.module.presenter.AssistPresenter;
import app.contract.AssistContract;

import cn.ralnovan.task.activity.GameActivity;
import cn.ralnovan.task.main.adapter.AssistListAdapter;
import cn.ralnovan.task.main.data.AssistInfo;
import cn.ralnovan.task.main.widget.AssistHeaderView;
import cn.ralnovan.task.widget.LoadingView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.slaves.idyll.waive.R;

import java.util.List;

/**
 * Assist tab: AssistHeaderView (hot items) above the assist list; the LoadingView is the adapter's
 * empty view, shown under the header.
 */
public class AssistFragment extends BaseFragment<AssistPresenter> implements AssistContract.AssistView {
    public AssistHeaderView headerView;
    public AssistListAdapter adapter;
    public LoadingView loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_assist;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no data, so the LoadingView shows until showAssists supplies rows.
        adapter = new AssistListAdapter(null);
        headerView = new AssistHeaderView(getContext());
        adapter.addHeaderView(headerView);
        loadingView = new LoadingView(getContext());
        loadingView.setRefreshListener(new LoadingView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A retry reloads only the list; the header is refreshed only once, in initData.
                if (null != presenter) presenter.loadList();
            }
        });
        adapter.setEmptyView(loadingView);
        // Without this the adapter hides the header while the empty view is showing.
        adapter.setHeaderWithEmptyEnable(true);
        // Rows carry their AssistInfo as tag; a tap opens it as the header does.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View view, int position) {
                if (view.getTag() instanceof AssistInfo) {
                    Intent intent = new Intent(getContext(), GameActivity.class);
                    intent.putExtra("id", ((AssistInfo) view.getTag()).getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Needs headerView and loadingView from initView, because attachView lets the presenter
        // call showLoading on them.
        presenter = new AssistPresenter();
        presenter.attachView(this);
        presenter.loadList();
        headerView.refresh();
    }

    @Override
    public void showAssists(List<AssistInfo> list) {
        // Only the spinner is hidden; setNewData with a non-empty list then replaces the empty
        // view with rows.
        loadingView.hideLoading();
        adapter.setNewData(list);
    }

    @Override
    public void showLoading() {
        loadingView.showLoading();
    }

    @Override
    public void showError(int what, String msg) {
        // Code 2 is an empty list; any other code can be retried by a tap.
        if (what == 2) {
            loadingView.showEmpty(msg);
        } else {
            loadingView.showError(msg);
        }
    }
}
