/*
 * Header view that shows a three-column grid of assist entries and opens a game screen when one is
 * tapped. The constructor inflates the layout and attaches this view to a new AssistPresenter, so
 * results come back through the AssistView callbacks. refresh() asks the presenter to load, and
 * the list it delivers to showAssists replaces the adapter's data.
 */
package cn.ralnovan.task.main.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.presenter.ApiPresenter;
import app.contract.AssistContract;
import app.common.core.module.presenter.AssistPresenter;
import app.util.ScreenUtils;

import cn.ralnovan.task.activity.GameActivity;
import cn.ralnovan.task.main.adapter.AssistRecAdapter;
import cn.ralnovan.task.main.data.AssistInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.slaves.idyll.waive.R;

import java.util.List;

public class AssistHeaderView extends LinearLayout implements AssistContract.AssistView {
    /**
     * Created once in the constructor with this view attached, so its results arrive in
     * showAssists.
     */
    public final AssistPresenter presenter;
    public AssistRecAdapter adapter;

    public AssistHeaderView(Context context) {
        this(context, null);
    }

    /**
     * Skips the request while one is still in progress, so repeated calls do not stack loads.
     */
    public void refresh() {
        if (presenter != null && !presenter.isLoading())
            presenter.load();
    }

    public AssistHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssistHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_assist_header_layout, this);
        // Sizes the status-bar spacer to the device's status bar height so the header content
        // starts below it.
        findViewById(R.id.vw_status).getLayoutParams().height = ScreenUtils.getInstance().getStatusBarHeight(getContext());
        presenter = new AssistPresenter();
        presenter.attachView(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        // Starts empty; rows appear only after showAssists supplies data.
        adapter = new AssistRecAdapter(null);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped item is read from the clicked view's tag, not the adapter position;
                // views without an AssistInfo tag, or with an empty id, are ignored.
                if (view.getTag() != null && view.getTag() instanceof AssistInfo) {
                    AssistInfo info = (AssistInfo) view.getTag();
                    if (!TextUtils.isEmpty(info.getId())) {
                        Intent intent = new Intent(getContext(), GameActivity.class);
                        intent.putExtra("id", info.getId());
                        // The context may not be an Activity, and starting an activity from a
                        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        TextView tv_more = findViewById(R.id.tv_more);
        // The label comes from the string set held by ApiPresenter rather than from resources.
        tv_more.setText(ApiPresenter.getInstance().getStrings().getAssist_more());
        tv_more.getPaint().setFakeBoldText(true);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showAssists(List<AssistInfo> lists) {
        if (adapter != null) {
            // Replaces the whole list rather than appending.
            adapter.setNewData(lists);
        }
    }

    @Override
    public void showError(int what, String msg) {

    }
}
