/*
 * Hosts the main screen: a bottom tab strip paired with a ViewPager whose pages come from the
 * footer tab list in the API config. initViews reads that list and passes it to
 * DeviceUtils.loadTabs. Only when the callback returns a non-empty fragment list are the tabs,
 * adapter and two-way selection sync between strip and pager set up. onCreate does background
 * setup, registers a package-change receiver and, on API 21 and up, a network callback, then
 * preloads two ad kinds. onDestroy unregisters what was registered.
 */
package cn.ralnovan.task.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.Platform;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ad.manager.AdPostManager;
import app.ad.manager.InsertManager;
import app.api.presenter.ApiPresenter;
import app.network.callback.NetworkChangeCallback;
import app.pager.FragmentTabAdapter;
import app.util.DeviceUtils;
import app.util.ScreenUtils;

import cn.ralnovan.task.base.BaseActivity;
import cn.ralnovan.task.main.data.Tabs;
import cn.ralnovan.task.mod.service.PackageInstallReceiver;

import com.google.android.material.tabs.TabLayout;
import com.slaves.idyll.waive.R;

import java.util.List;

public class MainActivity extends BaseActivity {
    public ViewPager viewPager;
    public List<Tabs> tabs;
    public PackageInstallReceiver receiver;
    public NetworkChangeCallback networkCallback;

    /**
     * Inflates one custom tab view per entry, in list order, so tab i shows entry i. A null or
     * empty list, or a null layout or inflater, adds no tabs.
     */
    private void addTabViews(TabLayout tabLayout, LayoutInflater inflater, List<Tabs> tabs) {
        if (tabs == null || tabs.size() <= 0 || tabLayout == null || inflater == null) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            Tabs tabItem = tabs.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            View tabView = inflater.inflate(R.layout.view_custom_tab, null);
            ImageView iv = tabView.findViewById(R.id.tab_iv);
            // The entry's target id chooses the icon, not the tab's position.
            iv.setImageResource(getTabIcon(tabItem.getTarget_id()));
            TextView tv = tabView.findViewById(R.id.tab_tv);
            tv.setText(tabItem.getText());
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }
    }

    /**
     * Ids "1" to "4" each get their own selector, and any other id falls back to the same drawable
     * as "4". A null id throws, because a switch on a String calls hashCode.
     */
    private int getTabIcon(String targetId) {
        switch (targetId) {
            case "1": return R.drawable.tab_assist_selector;
            case "2": return R.drawable.tab_skin_selector;
            case "3": return R.drawable.tab_property_selector;
            case "4": return R.drawable.tab_mine_selector;
            default: return R.drawable.tab_mine_selector;
        }
    }
    @Override
    public void initViews() {
        // Inside the callback below, tabs names the callback's parameter, which shadows this
        // field, so the tabs actually built come from loadTabs.
        tabs = ApiPresenter.getInstance().getAppConfig().getFooter_nav_config();
        DeviceUtils.getInstance().loadTabs(tabs, new DeviceUtils.TabsCallback() {
            @Override
            public void onTabsLoaded(List<Fragment> fragments, List<Tabs> tabs) {
                // With no fragments nothing is wired: the tab strip stays empty and viewPager
                // stays null, which getViewPager callers must tolerate.
                if (fragments != null && fragments.size() > 0) {
                    TabLayout tabLayout = findViewById(R.id.tab);
                    viewPager = findViewById(R.id.view_pager);
                    setupTabs(MainActivity.this, tabLayout, getLayoutInflater(), tabs);
                    FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
                    viewPager.setAdapter(adapter);
                    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    // Keeps every page alive offscreen. With 4 fragments the limit is 4, so no
                    // page is destroyed when switching tabs.
                    viewPager.setOffscreenPageLimit(fragments.size());
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {}

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            int selPos = tab.getPosition();
                            if (viewPager != null) {
                                viewPager.setCurrentItem(selPos);
                            }
                            // Selecting the last tab schedules an insert with a 1000 ms delay and
                            // true, and any other tab uses 0 and false. With 4 tabs only position
                            // 3 takes the first branch.
                            if (selPos == tabs.size() - 1) {
                                InsertManager.getInstance().scheduleInsertDelayed(1000, true);
                            } else {
                                InsertManager.getInstance().scheduleInsertDelayed(0, false);
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {}
                    });
                }
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A fixed channel value is set against the application context before the API calls below.
        Platform.getPlatform().setChannel(getApplicationContext(), "game");
        ApiPresenter.getInstance().fetchRewardConfig("all", "0", null);
        ScreenUtils.getInstance().setStatusBarMode(this, true);
        ApiPresenter.getInstance().refreshUser(null);
        // The package data scheme is needed because package broadcasts carry a package: URI, and a
        // filter without a matching scheme would not receive them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        receiver = new PackageInstallReceiver();
        registerReceiver(receiver, filter);

        // networkCallback is assigned only when this branch registers it, so onDestroy skips
        // unregistering on older versions or when the service is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder().build();
            ConnectivityManager manager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                manager.registerNetworkCallback(request, networkCallback = new NetworkChangeCallback());
            }
        }

        AdPostManager.getInstance().preloadRewardVideo(this);
        AdPostManager.getInstance().preloadInsertAd(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            MainActivity.this.unregisterReceiver(receiver);
        }
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Static accessors let outside code read and replace the pager field; setViewPager returns the
     * value it stored.
     */
    public static ViewPager getViewPager(MainActivity activity) {
        return activity.viewPager;
    }

    public static ViewPager setViewPager(MainActivity activity, ViewPager viewPager) {
        activity.viewPager = viewPager;
        return activity.viewPager;
    }

    /**
     * The raw List is passed straight to addTabViews without any element check.
     */
    public static void setupTabs(MainActivity activity, TabLayout tabLayout, LayoutInflater inflater, List tabs) {
        activity.addTabViews(tabLayout, inflater, tabs);
    }

    public static List getTabs(MainActivity activity) {
        return activity.tabs;
    }
}
