package cn.ralnovan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdActivity;
import com.anythink.core.api.ATSDK;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.slaves.idyll.waive.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umcrash.UMCrash;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ad.manager.AdReporter;
import app.ad.manager.ModManager;
import app.config.AppConstants;
import app.user.UserManager;
import app.util.DeviceUtils;
import cn.ralnovan.task.activity.MainActivity;
import cn.ralnovan.task.activity.TaskRewardActivity;
import cn.ralnovan.task.activity.WebActivity;
import cn.ralnovan.task.mod.view.ToastTaskView;
import cn.ralnovan.task.start.ReSplashActivity;
import cn.ralnovan.task.window.GlobalWindowAd;
import stubserver.StubServer;

/** Ad plumbing: interstitial scheduling, return-to-app ad, floating ad, video tips, reporting. */
@RunWith(RobolectricTestRunner.class)
public class AdPlumbingTest {
    /**
     * The server is static and shared per JVM, so tests that change its config restore it in
     * finally.
     */
    private final StubServer server = AppHost.server();
    private AppHost host;

    @Before
    public void spentBudgets() {
        // these statics outlive Robolectric's per-test Application
        DeviceUtils d = DeviceUtils.getInstance();
        // Zeroing the three counters and re-allowing the return ad keeps an earlier test from
        // changing which ad this one sees.
        d.fullScreenAdCount = d.tableScreenAdCount = d.startScreenAdCount = 0;
        App.resumeAdAllowed = true;
    }

    @Test
    public void scheduledInsertShowsAfterItsDelayUnlessCancelledOrVideoUp() {
        launch();
        // shows counts from the start of the log, so assertions compare with this baseline.
        int shown = shows("b_stub_insert");
        // Tab 3 schedules an insert. It must not be up at 500 ms but must be up at 1200 ms.
        host.tab(3).advance(500);
        assertTrue(host.top() instanceof MainActivity);
        host.advance(700);
        assertTrue(host.describe(), host.top() instanceof ATAdActivity);
        assertTrue(host.waitFor(() -> shows("b_stub_insert") == shown + 1, 2000));
        host.tap("关闭");

        // Leaving tab 3 after 400 ms, before the delay ends, must leave no insert 2 s later.
        host.tab(0).tab(3).advance(400);
        host.tab(1).advance(2000);
        assertTrue("a newer schedule cancels the pending one", host.top() instanceof MainActivity);

        host.tab(3);
        // A reward video started on tab 3 must keep that tab's scheduled insert from showing.
        ModManager.getInstance().launchModDefault(AppConstants.AD_TYPE_REWARD_VIDEO, AppConstants.SCENE_SKIN, null).subscribe();
        host.advance(2000);
        assertTrue(host.top() instanceof ATAdActivity);
        assertEquals("no insert over the reward video", shown + 1, shows("b_stub_insert"));
    }

    @Test
    public void returnAdFollowsTheBudgetsFullInsertSplashThenReloads() {
        launch();
        int full = shows("b_stub_full"), insert = shows("b_stub_insert"), splash = shows("b_stub_splash");
        // Each return after 3 s away takes the next budget in order: full, then insert, then
        // splash.
        host.leave(3);
        assertTrue(host.top() instanceof ATAdActivity);
        assertTrue(host.waitFor(() -> shows("b_stub_full") == full + 1, 2000));
        host.tap("关闭");
        assertTrue(host.top() instanceof MainActivity);

        host.leave(3);
        assertTrue(host.top() instanceof ATAdActivity);
        assertTrue(host.waitFor(() -> shows("b_stub_insert") == insert + 1, 2000));
        host.tap("关闭");

        host.leave(3);
        assertTrue(host.top() instanceof ReSplashActivity);
        assertNotNull("the splash ad shows on ReSplash", host.find("跳过"));
        assertTrue(host.waitFor(() -> shows("b_stub_splash") == splash + 1, 2000));
        host.tap("跳过");
        assertTrue(host.top() instanceof MainActivity);

        host.leave(3);
        // With all three budgets spent, the budgets are reloaded from the config, so the
        // full-screen ad shows again.
        assertTrue("budgets spent: reloaded from the config", host.waitFor(() -> shows("b_stub_full") == full + 2, 2000));
    }

    @Test
    public void noReturnAdWithoutBudget() {
        JsonElement budget = server.config().get("change_app_ad_config");
        try {
            // All budgets at '0' means no return ad at all.
            server.setConfig("change_app_ad_config", json("{full_screen_ad:'0',table_screen_ad:'0',start_screen_ad:'0'}"));
            launch();
            host.leave(3);
            assertTrue(host.describe(), host.top() instanceof MainActivity);
        } finally {
            server.setConfig("change_app_ad_config", budget);
        }
    }

    @Test
    public void floatingAdOnceOnEachScreenThatAllowsItAndGoesWithIt() {
        JsonElement cpl = server.config().get("cpl_ad");
        String url = server.baseUrl() + "/files/complete.html";
        try {
            // An empty icon makes the overlay use the launcher icon.
            server.setConfig("cpl_ad", json("{is_forbid:'1',icon:'',jump_url:'" + url + "'}"));
            launch();
            Activity main = host.top();
            assertEquals(1, overlays(main));
            host.tap("游戏加速器");
            Activity game = host.top();
            assertEquals(1, overlays(game));
            // A second setContentView on the same screen must not add a second overlay.
            game.setContentView(R.layout.activity_game);
            assertEquals("a second setContentView adds no second overlay", 1, overlays(game));
            host.back();
            assertTrue(game.isDestroyed());
            assertEquals("the overlay went with its screen", 0, overlays(game));
            assertEquals(main, host.top());

            // Tapping the icon must open WebActivity with jump_url as its "url" extra.
            AppHost.find(main.getWindow().getDecorView(), GlobalWindowAd.class).iconView.performClick();
            host.settle();
            assertTrue(host.top() instanceof WebActivity);
            assertEquals(url, host.top().getIntent().getStringExtra("url"));
            assertEquals("the web page turns it off", 0, overlays(host.top()));
        } finally {
            server.setConfig("cpl_ad", cpl);
        }
    }

    @Test
    public void sceneTipRepeatsDuringTheVideoAndStopsWhenItCloses() {
        launch();
        host.tab(1).tap("bt_preview").tap("bt_submit");
        assertTrue(host.top() instanceof ATAdActivity);
        assertEquals("看完视频即可获得金币", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        host.advance(5100); // 3 s + show_second "2"
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("看完视频即可获得金币", ShadowToast.getTextOfLatestToast());
        host.tap("关闭");
        // 11 s after the close, no further tip may appear.
        host.advance(11000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void taskVideoShowsThePopupAndTurnsOffOnlyTheNextReturnAd() {
        launch();
        // A requestCode of -1 means no result is routed back to a caller.
        host.start(new Intent(host.app, TaskRewardActivity.class).putExtra("position", "index")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        host.settle().tap("btn_perview");
        Activity ad = host.top();
        assertTrue(ad instanceof ATAdActivity);
        View tip = ad.getWindow().getDecorView().findViewById(R.id.reward_tips);
        assertTrue(tip instanceof ToastTaskView);
        assertTrue(texts(tip).contains("完成任务后返回即可领取奖励"));
        host.advance(2000);
        host.tap("关闭");
        assertNull("the popup is removed at close", ad.getWindow().getDecorView().findViewById(R.id.reward_tips));
        Activity task = host.top();

        // Only the first return after the task video skips its ad; the second shows one.
        host.leave(3);
        assertEquals("the task screen turned off this return's ad", task, host.top());
        host.leave(3);
        assertTrue("only that one", host.top() instanceof ATAdActivity);
    }

    @Test
    public void adEventsPageReportsAndErrorsReachServerAndAnalytics() {
        launch();
        String user = UserManager.getInstance().getUserId();
        int uv = server.uvRecords().size(), logs = server.uplogRecords().size();
        host.tab(1);
        assertTrue(host.waitFor(() -> server.uvRecords().size() > uv, 2000));
        JsonObject page = server.uvRecords().get(uv);
        assertEquals("2", page.getAsJsonObject("data").get("type").getAsString());
        assertEquals(user, page.getAsJsonObject("data").get("userid").getAsString());
        assertEquals("10001", page.get("site_id").getAsString());

        ATSDK.init(host.app, "", ""); // the ad network fails every load from now on
        host.tap("bt_preview").tap("bt_submit");
        assertTrue(host.waitFor(() -> !events("b_stub_reward", "2", logs).isEmpty(), 2000));
        JsonObject failed = events("b_stub_reward", "2", logs).get(0);
        assertEquals("40003", failed.get("error_code").getAsString());
        assertEquals(user, failed.get("userid").getAsString());
        assertEquals("10001", failed.get("site_id").getAsString());
        assertTrue(host.describe().contains("错误码：40003"));
        assertTrue(MobclickAgent.events.toString(), MobclickAgent.events.stream().anyMatch(e -> e.startsWith("error {40003=")));
        assertTrue(UMCrash.customLogs.stream().anyMatch(l -> l.startsWith("KSException: ") && l.contains("40003")));

        host.tap("tv_close");
        ATSDK.init(host.app, AppConstants.TOPON_APP_ID, AppConstants.TOPON_APP_KEY);
        host.tab(3).advance(1500);
        // One insert event of each of the two statuses is expected, two in all.
        assertTrue(host.waitFor(() -> events("b_stub_insert", "1", logs).size() + events("b_stub_insert", "3", logs).size() == 2, 2000));
        assertEquals(user, events("b_stub_insert", "3", logs).get(0).get("userid").getAsString());
        // All connections idle means each report's response was closed.
        okhttp3.ConnectionPool pool = AdReporter.getInstance().client.connectionPool();
        assertTrue("each report frees its connection", host.waitFor(() -> pool.idleConnectionCount() == pool.connectionCount(), 2000));
    }

    /**
     * Five seconds of clock let the start-up screens and their delayed steps finish before a test
     * acts.
     */
    private AppHost launch() {
        host = new AppHost().launch();
        return host.advance(5000);
    }


    private static JsonElement json(String s) {
        return JsonParser.parseString(s);
    }

    /** The ad events of a placement and status that uplogs.json recorded from index on. */
    private List<JsonObject> events(String code, String status, int from) {
        List<JsonObject> out = new ArrayList<>(), logs = server.uplogRecords();
        for (JsonObject r : logs.subList(from, logs.size())) {
            JsonObject d = r.getAsJsonObject("data");
            if (code.equals(d.get("ad_code").getAsString()) && status.equals(d.get("ad_status").getAsString())) out.add(d);
        }
        return out;
    }

    private int shows(String code) {
        return events(code, "3", 0).size();
    }

    /**
     * Only direct children of the decor view with the window_global id are counted.
     */
    private static int overlays(Activity a) {
        int n = 0;
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getId() == R.id.window_global) n++;
        }
        return n;
    }

    /**
     * The walk is depth first in layout order, and empty texts are left out.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
