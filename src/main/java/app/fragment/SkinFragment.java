/*
 * Builds a skin page: a header with coin text and today's video count, a recommendation strip, and
 * a tab bar bound to a ViewPager with one SkinListFragment per tab. initData creates and attaches
 * a SkinPresenter; type 0 asks for tabs at once, other types ask in onVisible while no pages
 * exist. The presenter answers through showLoading, showError and showTabs, and showTabs hides the
 * loading view, loads the recommendation strip and builds the pager. The reward button runs a
 * chain: an optional guide dialog, then an optional tips dialog, then either a pending reward task
 * or a video ad whose settlement opens RewardVideoActivity.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ad.manager.AdReporter;
import app.ad.manager.ModManager;
import app.ad.manager.RewardTaskManager;
import app.ad.manager.RewardTipsHelper;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.user.UserManager;
import app.base.BaseFragment;
import app.task.core.config.ReporterConstants;
import app.pager.FragmentTabAdapter;
import app.contract.SkinContract;
import app.dialog.GuideDialog;
import app.dialog.TipsDialog;
import app.common.core.module.presenter.SkinPresenter;
import app.util.ScreenUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.activity.RewardVideoActivity;
import cn.ralnovan.task.main.data.Settlement;
import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.main.data.SkinTab;
import cn.ralnovan.task.main.widget.SkinRecomendView;
import cn.ralnovan.task.main.widget.TransitionTabView;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.widget.LoadingView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.slaves.idyll.waive.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class SkinFragment extends BaseFragment<SkinPresenter> implements SkinContract.View {
    /**
     * Tab list from the last non-empty showTabs; the navigator adapter reads its size and items
     * when drawing titles.
     */
    public List<SkinTab> tabs;
    public ViewPager viewPager;
    /**
     * Index of the last selected page, compared with each new selection to spot jumps across
     * several pages.
     */
    public int currentPage;
    /**
     * One SkinListFragment per tab, in tab order; stays null until setupTabs runs, and onVisible
     * reloads tabs while it is null or empty.
     */
    public List<Fragment> fragments;
    public LoadingView loadingView;
    public int type = 0;
    /**
     * Passed to every tab and skin request, to the recommendation strip and to each list page, and
     * mapped to a scene for the uv report.
     */
    public String sourceType = "1";

    /**
     * type 0 loads tabs as soon as data is initialised and, when App.skinHeaderOnFirstTabOnly is set, shows the header;
     * any other type waits for onVisible to load.
     */
    public SkinFragment(int type, String sourceType) {
        this.type = type;
        this.sourceType = sourceType;
        // Kept as arguments too: a tab that the system re-creates comes back through the
        // no-argument constructor, and onCreate reads them back.
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("sourceType", sourceType);
        setArguments(args);
    }

    /**
     * Used when the system re-creates the fragment; fields keep their defaults (type 0, sourceType
     * "1") until onCreate reads the arguments.
     */
    public SkinFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when built with this no-argument constructor and never given
        // any, in which case the defaults stay.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            sourceType = getArguments().getString("sourceType");
        }
    }

    @Override
    public void showSkins(List<SkinInfo> list) {

    }

    @Override
    public void showTabs(List<SkinTab> list) {
        if (loadingView != null) {
            loadingView.hideLoading();
            loadingView.setVisibility(View.GONE);
        }
        // The recommendation view is looked up here rather than in initView, so onRefreshEvent skips
        // it until the first tab list has been shown.
        recommendView = findViewById(R.id.skin_rec);
        recommendView.loadSkins(sourceType);
        // A null or empty list leaves the pager as it was, so an empty answer shows no tabs.
        setupTabs(list);
    }

    @Override
    public void showError(int what, String msg) {
        // showTabs hides the loading view with GONE, so it is made visible again before showing
        // the error.
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(msg);
        }
    }

    @Override
    public void showLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_skin;
    }

    @Override
    public void initView() {
        // With App.skinHeaderOnFirstTabOnly set the header shows only for type 0; otherwise it always shows.
        if (App.skinHeaderOnFirstTabOnly) {
            findViewById(R.id.header_container).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        } else {
            findViewById(R.id.header_container).setVisibility(View.VISIBLE);
        }

        TextView coinTv = findViewById(R.id.tv_coin);
        coinTv.setText(ApiPresenter.getInstance().getStrings().getSkin_coin());
        TextView skinTipsTv = findViewById(R.id.tv_skin_desc);
        String recommendTips = ApiPresenter.getInstance().getAppConfig().getRecommend_tips();
        // A null or empty recommend_tips from the app config falls back to the default skin_tips
        // text.
        skinTipsTv.setText(TextUtils.isEmpty(recommendTips) ? ApiPresenter.getInstance().getStrings().getSkin_tips() : recommendTips);
        CollapsingToolbarLayout layout = findViewById(R.id.collapse_toolbar);
        // The collapsed toolbar keeps at least the status bar's height, so its content does not
        // slide under the status bar.
        layout.setMinimumHeight(ScreenUtils.getInstance().getStatusBarHeight(getContext()));
        loadingView = findViewById(R.id.lo_view);
        loadingView.setRefreshListener(new LoadingView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retrying only when no load is running stops a second tab request while one is
                // still in flight.
                if (null != presenter && !presenter.isLoading()) {
                    presenter.loadTabs(sourceType);
                }
            }
        });

        View rewardBtn = findViewById(R.id.bt_preview);
        rewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVideoTip();
            }
        });

    }

    @Override
    public void initData() {
        updateGoldView();
        // A fresh presenter each time initData runs; onVisible and the retry listener skip their
        // requests while it is still null.
        presenter = new SkinPresenter();
        presenter.attachView(this);
        // Only type 0 loads eagerly; for example a type 1 page sends nothing here and waits for
        // onVisible.
        if (type == 0) {
            if (!presenter.isLoading()) {
                presenter.loadTabs(sourceType);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // report the uv of the scene that matches this page's source type
        AdReporter.getInstance().reportUv("3".equals(sourceType) ? "1" : "1".equals(sourceType) ? "2" : "3");

        if (null != presenter && !presenter.isLoading()) {
            // Once pages exist, showing the fragment again does not fetch tabs or rebuild the
            // pager.
            if (null == fragments || fragments.size() == 0)
                presenter.loadTabs(sourceType);
        }
    }

    @Override
    public void onRefreshEvent() {
        super.onRefreshEvent();
        // recommendView stays null until the first showTabs, so before that only the coin view is
        // refreshed.
        if (null != recommendView) {
            recommendView.loadSkins(sourceType);
        }
        updateGoldView();
    }

    public SkinRecomendView recommendView;

    /**
     * Builds the titles, the pages and the indicator from the tab list, then binds the indicator
     * to the pager so swipes and title taps stay in sync.
     */
    private void setupTabs(List<SkinTab> tabList) {
        if (null != tabList && tabList.size() > 0) {
            tabs = tabList;
            MagicIndicator magicIndicator = findViewById(R.id.tab);
            viewPager = findViewById(R.id.view_pager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Worked cases: moving from page 0 to page 1 refreshes nothing, while jumping
                    // from page 0 to page 3 (distance 3) asks page 3 to reload its skins.
                    if (Math.abs(position - currentPage) >= 2) {
                        refreshFragment(position, false);
                    }
                    currentPage = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            fragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.size(); i++) {
                SkinTab tabInfo = tabs.get(i);
                titles.add(tabInfo.getName());
                // The index goes to the page because only position 0 loads skins in its own
                // initData; the others wait to be shown or refreshed.
                Fragment fragment = new SkinListFragment(i, sourceType, tabInfo.getId());
                fragments.add(fragment);
            }
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setScrollPivotX(0.65f);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // Guards the draw against tabs being null, which gives zero titles.
                    return tabs == null ? 0 : tabs.size();
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY keeps the line at the fixed 14dp width whatever the title
                    // width; a 3dp radius is half the 6dp height, giving fully rounded ends.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setLineHeight(UIUtil.dip2px(context, 6.0));
                    indicator.setLineWidth(UIUtil.dip2px(context, 14.0));
                    indicator.setRoundRadius(UIUtil.dip2px(context, 3.0));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                    indicator.setColors(Color.parseColor("#4988FD"));
                    return indicator;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int i) {
                    TransitionTabView tabView = new TransitionTabView(context);
                    tabView.setNormalColor(Color.parseColor("#333333"));
                    tabView.setSelectedColor(Color.parseColor("#4988FD"));
                    tabView.setTextSize(ScreenUtils.getInstance().dpToPx(16f));
                    tabView.setTab(tabs.get(i));
                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(i);
                        }
                    });
                    return tabView;
                }
            });

            magicIndicator.setNavigator(commonNavigator);

            // The child fragment manager is used because the list pages live inside this fragment
            // rather than the activity.
            FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, titles);
            viewPager.setAdapter(adapter);
            ViewPagerHelper.bind(magicIndicator, viewPager);
        }
    }


    private void refreshFragment(int index, boolean refresh) {
        // Out-of-range indexes, a null list or a page of another type are ignored without error.
        if (null != fragments && fragments.size() > index) {
            Fragment fragment = fragments.get(index);
            if (null != fragment && fragment instanceof SkinListFragment) {
                ((SkinListFragment) fragment).refreshSkins();
            }
        }
    }

    /**
     * Either opens a pending reward task of type 0, or asks for a reward-video ad config and, when
     * it carries an ad code, settles the video and opens the reward screen with the coins earned.
     */
    private void requestReward() {
        // a pending reward task is launched instead of the video ad
        if (RewardTaskManager.getInstance().hasType(0)) {
            RewardTaskManager.getInstance().launchActivity(0);
        } else {
            ModManager.getInstance().launchModDefault(ReporterConstants.REWARD_VIDEO, ReporterConstants.PAGE_SKIN, null).subscribe(new rx.functions.Action1<PostConfig>() {
                @Override
                public void call(PostConfig config) {
                    // A null config or an empty ad code ends the flow silently, with no loading
                    // dialog and no settlement.
                    if (config != null && !TextUtils.isEmpty(config.getAd_code())) {
                        showLoading("请稍等...");
                        ApiPresenter.getInstance().fetchRewardConfig("index", "1", null);
                        // The config's is_click value is passed to the settlement call; both
                        // callbacks close the loading dialog before anything else.
                        ApiPresenter.getInstance().settleVideo(null, config.getIs_click(), new ApiCallback() {
                            @Override
                            public void onFailure(int code, String message) {
                                dismissLoading();
                                // the app's context: the user may have left this screen meanwhile
                                RewardTipsHelper.getInstance().showShortToast(App.getInstance().getContext(), message);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                dismissLoading();
                                // A null result, a result of another type or a missing settlement
                                // template also ends the flow with no screen opened.
                                if (null != result && result instanceof Settlement) {
                                    Settlement data = (Settlement) result;
                                    if (data.getSettlement_template() != null) {
                                        Intent intent = new Intent(App.getInstance().getContext(), RewardVideoActivity.class);
                                        intent.putExtra("gold", data.getSettlement_template().getReward_coin());
                                        // NEW_TASK lets the activity start from the app's Context,
                                        // which stays when the user left this screen meanwhile.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        App.getInstance().getContext().startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * When the user's prompting flag is "1", the tips dialog is shown first and the reward request
     * only runs on confirm; any other value requests at once.
     */
    private void startReward() {
        if ("1".equals(UserManager.getInstance().getIsPrompting())) {
            TipsDialog.create(getContext()).setTipsText(ApiPresenter.getInstance().getStrings().getSuccess_guide_tips())
                    .setSubmitText(ApiPresenter.getInstance().getStrings().getSuccess_title())
                    .setListener(new TipsDialog.TipsListener() {
                        @Override
                        public void onConfirm() {
                            requestReward();
                        }
                    }).show();
        } else {
            requestReward();
        }
    }

    /**
     * Entry point of the reward button; for a user with both the guide flag and prompting "1", two
     * dialogs in a row must be confirmed before the request.
     */
    private void checkVideoTip() {
        if (UserManager.getInstance().isGuide()) {
            GuideDialog.create(getContext()).setListener(new GuideDialog.GuideListener() {
                @Override
                public void onConfirm() {
                    startReward();
                }
            }).show();
        } else
            startReward();
    }

    /**
     * Shows the user's total coin, then formats the skin_today template with today's video count
     * and the daily video limit as its arguments, in that order.
     */
    private void updateGoldView() {
        TextView totalCoinTv = findViewById(R.id.tv_gold);
        totalCoinTv.setText(UserManager.getInstance().getTotalCoin());
        TextView assetsTv = findViewById(R.id.tv_assets);
        assetsTv.setText(String.format(ApiPresenter.getInstance().getStrings().getSkin_today(),
                UserManager.getInstance().getTodayVideoNum(), ApiPresenter.getInstance().getAppConfig().getDaily_video_limit()));
    }
}
