/*
 * Fills the mine tab from UserManager: avatar, nickname, id, coin total, today's video count and a
 * VIP badge. updateUserView runs once in initData and again on each refresh event, so the screen
 * shows whatever UserManager holds at that moment.
 */
package app.fragment;

import android.view.View;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.user.UserManager;
import app.util.ImageLoader;
import app.util.ScreenUtils;

import com.slaves.idyll.waive.R;

/**
 * Shows the signed-in user; redrawn on the app's refresh event.
 */
public class MineFragment extends BaseFragment<BasePresenter> {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        // Sizes the top spacer to the status bar height so the content starts below the bar.
        findViewById(R.id.vw_status).getLayoutParams().height = ScreenUtils.getInstance().getStatusBarHeight(getContext());
    }

    @Override
    public void initData() {
        updateUserView();
    }

    @Override
    public void onRefreshEvent() {
        super.onRefreshEvent();
        updateUserView();
    }

    private void updateUserView() {
        UserManager user = UserManager.getInstance();
        ImageLoader.getInstance().loadImageNoContext(findViewById(R.id.iv_avatar), user.getAvatar());
        ((TextView) findViewById(R.id.tv_nickname)).setText(user.getNickname());
        ((TextView) findViewById(R.id.tv_user_id)).setText("ID: " + user.getUserId());
        ((TextView) findViewById(R.id.tv_coin)).setText("金币: " + user.getTotalCoin());
        ((TextView) findViewById(R.id.tv_videos)).setText("今日视频: " + user.getTodayVideoNum());
        // When the user is not VIP the badge is removed from the layout, not just made invisible.
        findViewById(R.id.tv_vip).setVisibility(user.isVip() ? View.VISIBLE : View.GONE);
    }
}
