/*
 * Gives fragments a common lifecycle: the subclass layout is placed inside a shared base_fragment
 * shell, and initView and initData run once the view exists. The fragment listens to app-wide
 * events while its view lives. A subclass-assigned presenter is detached when the view or the
 * fragment is destroyed. One reusable progress dialog backs showLoading and dismissLoading, and
 * subclasses override onVisible, onInvisible and onRefreshEvent as needed.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.config.AppConstants;
import app.pager.ChangeNotifier;
import app.dialog.ProgressDialog;

import cn.ralnovan.task.App;

import com.slaves.idyll.waive.R;

import java.util.Observable;
import java.util.Observer;

/**
 * 基类Fragment
 */
public abstract class BaseFragment<M extends BasePresenter> extends Fragment implements Observer {

    public static final String TAG = "BaseFragment";

    public M presenter;

    public ProgressDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.base_fragment, null);
        int layoutId = getLayoutId();
        // A layout id of 0 returns only the empty shell.
        if (layoutId != 0) {
            View contentView = getActivity().getLayoutInflater().inflate(layoutId, null);
            if (contentView != null) {
                FrameLayout root = parentView.findViewById(R.id.base_root);
                root.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detach runs here and in onDestroyView; nulling the field makes the second call a no-op,
        // so whichever comes first cancels the presenter's subscriptions.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onViewCreated so the fragment stops receiving events once its
        // view is gone.
        App.getInstance().removeObserver(this);
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers for app-wide change events, which arrive in update until onDestroyView.
        App.getInstance().addObserver(this);

        //绑定布局
        initView();

        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each change of the visibility hint calls exactly one of the two empty hooks below.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    public void onVisible() {

    }

    public void onInvisible() {

    }

    /**
     * Treats a fragment with no activity as finishing, so the dialog helpers do nothing then.
     */
    public boolean isActivityFinishing() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.isFinishing();
        }
        return true;
    }

    public void showLoading(String message) {
        if(isActivityFinishing()) return;
        try {
            // The dialog is created once and reused by later calls until dismissLoading clears it.
            if (loadingDialog == null)
                loadingDialog = new ProgressDialog(getContext());
            loadingDialog.showMessage(message);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void dismissLoading() {
        if(isActivityFinishing()) return;
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // Clearing the field makes the next showLoading build a fresh dialog.
                loadingDialog = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Returns null before the view is created or after it is destroyed, so callers outside that
     * span must check.
     */
    public final <T extends View> T findViewById(@IdRes int id) {
        if (getView() != null)
            return getView().findViewById(id);
        else return null;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a refresh string from ChangeNotifier triggers onRefreshEvent; a null or other argument
        // is ignored.
        if (o instanceof ChangeNotifier) {
            if (arg == null) return;
            if (arg instanceof String) {
                String s = (String) arg;
                if (AppConstants.EVENT_REFRESH.equals(s)) {
                    onRefreshEvent();
                }
            }
        }
    }

    /**
     * Hook called from update for a refresh event; empty by default.
     */
    public void onRefreshEvent() {

    }

}
