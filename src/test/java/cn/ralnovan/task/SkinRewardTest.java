/*
 * Robolectric tests on a 360x1400 dp screen covering the skin tab, its paged skin lists with their
 * empty, error and retry states, the reward video through ATAdActivity to the settlement call and
 * reward screen, SkinView row states, the weighted ad-post pick in AdPostManager, and
 * single-flight settlement in ApiPresenter. Most tests first call given to put the app's server
 * user into a known state, then launch and move to a tab. Helpers locate SkinFragment and
 * SkinListFragment through the top activity's fragment manager and count server calls made since
 * firstRequest. Tests that change server config store an undo Runnable, which @After runs and
 * follows by clearing App.debugFlag.
 */
package cn.ralnovan.task;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ad.manager.AdPostManager;
import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.config.AppConstants;
import app.fragment.SkinFragment;
import app.fragment.SkinListFragment;
import app.user.UserManager;

import cn.ralnovan.task.activity.RewardVideoActivity;
import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.main.widget.SkinView;
import cn.ralnovan.task.mod.data.AdvPostConfig;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.slaves.idyll.waive.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The skin tab, the reward video and its settlement (a tall screen shows the whole skin tab). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SkinRewardTest {
    private final AppHost host = new AppHost();
    private final StubServer server = AppHost.server();
    /**
     * The request count when the test instance is built; requests() and lists() only look past it,
     * so calls from earlier tests are not counted.
     */
    private final int firstRequest = server.requests().size();
    /**
     * No-op by default; tests that edit server data replace it with the code that puts the data
     * back.
     */
    private Runnable undo = () -> { };

    @After
    public void restore() {
        // Runs even when the test failed, so the next test starts from the original config;
        // debugFlag is static and would otherwise leak as well.
        undo.run();
        App.debugFlag = false;
    }

    // ---- jobs ----

    @Test
    public void skinTabShowsHeaderStripListsAndLoadsAPageWhenFirstShown() {
        // No videos, no coins, not prompting: the plain new-user state.
        given(0, 0, "0");
        host.launch().advance(5000);
        assertEquals("the tab loads when first shown", 0, requests("/api/item/category").size());
        // The category request count was 0 before this tab was shown, so the category list is
        // requested only when the tab is first shown.
        host.tab(1);
        String screen = host.describe();
        // describe() lists views as lines such as #tv_gold "0", so these substrings check the
        // header, the strip and the tab names.
        for (String s : new String[] {"#tv_gold \"0\"", "今日已看视频 0/5", "看视频赚金币，免费兑换热门皮肤", "热门皮肤", "英雄皮肤", "经验卡", "皮肤工坊"}) {
            assertTrue(s + " in " + screen, screen.contains(s));
        }
        assertTrue(page(0).contains("星河战甲") && page(0).contains("烈焰之刃"));
        // Page 1 (tab 12) has not been requested yet; tapping its title in the strip loads it
        // exactly once.
        assertEquals(0, lists("12"));
        host.tap("英雄皮肤");
        assertEquals(1, lists("12"));
        assertTrue(page(1), page(1).contains("冰霜守卫") && page(1).contains("暗影行者"));
    }

    @Test
    public void skinPagesShowEmptyAndErrorWithRetryAndAFarJumpLoadsThePage() {
        JsonObject all = server.data().getAsJsonObject("skin_tabs");
        // Tab 13 is added to list "1", and key "2" is taken out so the item tab's category list
        // comes back empty; undo restores both.
        JsonElement added = JsonParser.parseString("{\"id\": \"13\", \"name\": \"新品\", \"is_hot\": \"0\"}"), props = all.remove("2");
        all.getAsJsonArray("1").add(added);
        undo = () -> {
            all.getAsJsonArray("1").remove(added);
            all.add("2", props);
        };
        given(0, 0, "0");
        host.launch().advance(5000);
        host.tab(2); // the item tab: its category list fails, tap retries
        LoadingView tabsError = skinFragment("2").loadingView;
        assertEquals("data is empty", tabsError.textView.getText().toString());
        // Restored before the retry so the retry succeeds; undo adding "2" again later just
        // replaces it with the same value.
        all.add("2", props);
        click(tabsError);
        assertEquals(View.GONE, tabsError.getVisibility());
        assertTrue(host.describe().contains("精选道具"));
        host.tab(1);
        host.tap("新品"); // page 0 -> 2
        assertEquals(1, lists("13"));
        // The new page has no items, so it shows the empty text; the click below shows that this
        // state does not request again.
        assertEquals("data is empty", list(2).loadingView.textView.getText().toString());
        click(list(2).loadingView);
        assertEquals("the empty state does not retry", 1, lists("13"));
        // Without "skins" the list calls fail with a 500, which the page shows as the error text;
        // restored in finally.
        JsonElement skins = server.data().remove("skins");
        try {
            host.tap("英雄皮肤");
            assertEquals(1, lists("12"));
            assertEquals("失败,错误码：500,描述:Internal Server Error", list(1).loadingView.textView.getText().toString());
            App.getInstance().notifyObservers(AppConstants.EVENT_REFRESH); // the shown recommendations load again, and fail
            host.settle();
            assertEquals("失败,错误码：500,描述:Internal Server Error", skinFragment("1").recommendView.loadingView.textView.getText().toString());
        } finally {
            server.data().add("skins", skins);
        }
        // The error state does retry: a second tab 12 request, now answered with items.
        click(list(1).loadingView);
        assertEquals(2, lists("12"));
        assertTrue(page(1), page(1).contains("冰霜守卫"));
    }

    @Test
    public void rewardButtonGuidesPlaysSettlesAndUpdatesHeaderAndMine() {
        // A new user sees the guide dialog before the first video.
        given(0, 0, "0"); // a new user: the guide shows
        skinTab();
        host.tap("bt_preview");
        assertEquals("看完视频即可获得金币奖励，金币可免费兑换皮肤道具", text(host.dialog().findViewById(R.id.tv_content)));
        host.tap("bt_submit");
        watchAndClose();
        assertTrue(host.describe().contains("恭喜获得100金币"));
        host.tap("iv_close");
        String screen = host.describe();
        // After the settlement the header shows 100 coins and 1 of 5 videos watched, and the mine
        // tab shows the same numbers.
        assertTrue(screen, screen.contains("#tv_gold \"100\"") && screen.contains("今日已看视频 1/5"));
        host.tab(3);
        screen = host.describe();
        assertTrue(screen, screen.contains("金币: 100") && screen.contains("今日视频: 1"));
    }

    @Test
    public void aRecreatedMainScreenKeepsItsSkinPagesAndStillShowsThePendingSettlement() {
        given(0, 0, "0");
        skinTab();
        host.tap("英雄皮肤");
        host.tap("bt_preview").tap("bt_submit");
        // Holds the server's monitor across the ad's close and the screen's re-creation, so the
        // settlement reply arrives on the new screen.
        synchronized (server) { // the settlement answers after the screen was re-created (e.g. turned)
            watchAndClose();
            App.resumeAdAllowed = false; // the re-creation passes no activity, but the user did not leave
            host.top().recreate();
            host.settle();
        }
        // Outside the lock, this settle lets the held settlement reply reach the re-created
        // screen.
        host.settle();
        assertTrue(host.describe(), host.describe().contains("恭喜获得100金币"));
        host.tap("iv_close");
        String screen = host.describe();
        // The re-created screen still shows page 1 and the new gold, and the item tab still loads.
        assertTrue(screen, screen.contains("冰霜守卫") && screen.contains("#tv_gold \"100\""));
        host.tab(2);
        assertTrue(host.describe(), host.describe().contains("精选道具"));
    }

    @Test
    public void promptingShowsTipsAndPastTheDailyLimitTheRefusalIsAToast() {
        // prompting "1" switches the dialog to the tips text; todayVideos 5 reaches the daily
        // limit, so the settlement is refused with a toast and the coins stay at 40.
        StubServer.User u = given(1, 40, "1");
        u.todayVideos = 5;
        skinTab();
        host.tap("bt_preview");
        assertEquals("观看完整视频即可获得金币奖励", text(host.dialog().findViewById(R.id.tv_content)));
        host.tap("bt_submit");
        watchAndClose();
        assertEquals("今日视频次数已用完，明天再来吧", ShadowToast.getTextOfLatestToast());
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        assertEquals(40, u.coins);
    }

    @Test
    public void lockedRowShowsProgressAndItsTapRunsTheVideoAndSettlement() {
        StubServer.User u = given(1, 0, "0");
        skinTab();
        // A video row: 1 of 3 watched gives 33.33%, and the bar is checked at 33.
        assertEquals("1/3 33.33% 观看3个视频即可领取 去获取", rowState(row(list(0).getView(), "星河战甲")));
        View blade = row(list(0).getView(), "烈焰之刃");
        assertEquals("金币: 0/300 0.0% 去获取", rowState(blade));
        // Tapping a locked row plays the video, records a click event with the row's title and
        // settles 100 coins.
        click(blade.findViewById(R.id.root));
        watchAndClose();
        assertTrue(MobclickAgent.events.contains("click {deblocking=烈焰之刃}"));
        assertTrue(host.describe().contains("恭喜获得100金币"));
        assertEquals(100, u.coins);
    }

    @Test
    public void unlockedRowsReportThePreviewAndOpenDetailsOrWeb() {
        server.config().addProperty("is_assist", "0"); // the first tab becomes the skin list of source "3"
        undo = () -> server.config().addProperty("is_assist", "1");
        // 300 coins cover the workshop's need of 100, and the percent stops at 100.0.
        given(1, 300, "0");
        host.launch().advance(5000);
        int reports = server.itemReports().size();
        View workshop = row(list("3", 0).getView(), "皮肤工坊");
        assertEquals("金币: 300/100 100.0% 立即使用", rowState(workshop));
        click(workshop.findViewById(R.id.root));
        assertEquals("AssistDetailsActivity", host.top().getClass().getSimpleName());
        assertTrue(host.describe().contains("皮肤工坊"));
        assertTrue(MobclickAgent.events.contains("click {preview=皮肤工坊}"));
        host.back();
        host.tab(1);
        View blade = row(list(0).getView(), "烈焰之刃");
        assertEquals("金币: 300/300 100.0% 领取", rowState(blade));
        click(blade.findViewById(R.id.root));
        assertEquals("WebActivity", host.top().getClass().getSimpleName());
        assertEquals(server.baseUrl() + "/files/complete.html", host.top().getIntent().getStringExtra("url"));
        // Two item reports, one per tapped row, each as item id and type.
        assertEquals("3101 2, 1102 2", report(reports) + ", " + report(reports + 1));
    }

    @Test
    public void rewardScreenShowsCoinsAndStreamAdAndItsButtonRunsAnotherVideoTipsOrThePendingTask() {
        StubServer.User u = given(1, 0, "0");
        host.launch().advance(5000);
        // Opens the reward screen directly with a gold extra of 77, the amount it shows.
        openRewardScreen("77");
        String screen = host.describe();
        assertTrue(screen, screen.contains("恭喜获得77金币") && screen.contains("原生广告") && screen.contains("再看一个"));
        host.tap("tv_btn");
        watchAndClose();
        assertTrue(host.describe().contains("恭喜获得100金币"));
        assertEquals(100, u.coins);
        host.tap("iv_close");
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        u.isPrompting = "1";
        // Opening the screen refreshes the user, so the prompting flag set just above makes tv_btn
        // show the tips dialog.
        openRewardScreen("100"); // it refreshes the user
        host.tap("tv_btn");
        assertEquals("观看完整视频即可获得金币奖励", text(host.dialog().findViewById(R.id.tv_content)));
        u.isPrompting = "0";
        // Clearing tasksDone lets the next reward config hand out a task, so tv_btn then opens the
        // task screen instead of another video.
        u.tasksDone.clear(); // the video's reward config hands out index task 101
        host.tap("bt_submit");
        watchAndClose();
        host.tap("tv_btn");
        assertEquals("TaskRewardActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void adThatFailsToLoadShowsItsMessageAndLeavingHandsBackNoReward() {
        JsonObject codes = server.config().getAsJsonObject("ad_code_config");
        // An empty ad_reward list leaves the video with no placement, so ModActivity shows the
        // error; undo puts the list back.
        JsonElement reward = codes.remove("ad_reward");
        codes.add("ad_reward", new JsonArray());
        undo = () -> codes.add("ad_reward", reward);
        StubServer.User u = given(1, 0, "0");
        skinTab();
        host.tap("bt_preview");
        assertEquals("ModActivity", host.top().getClass().getSimpleName());
        assertTrue(host.describe().contains("广告出错，错误码：0，广告位ID为空"));
        host.tap("tv_close");
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        // Closing the error hands back no reward: no settlement call and the coins stay at 0.
        assertEquals(0, requests("/api/user/video_reward").size());
        assertEquals(0, u.coins);
    }

    // ---- rules ----

    @Test
    public void modActivityInDebugModeSkipsTheAdAndHandsBackAClickedReward() {
        // In debug mode ModActivity skips the ad; closing it still settles, with 120 coins and
        // is_click "1".
        App.debugFlag = true;
        given(1, 0, "0");
        skinTab();
        host.tap("bt_preview");
        assertTrue(host.describe().contains("调试模式,已为你跳过广告"));
        host.tap("tv_close");
        assertTrue(host.describe().contains("恭喜获得120金币"));
        assertEquals("1", requests("/api/user/video_reward").get(0).get("is_click").getAsString());
    }

    @Test
    public void weightedPickAndInsertPickPreferringTheTxSource() {
        AdPostManager ads = AdPostManager.getInstance();
        // posts specs are source:code:prob; a prob of 0 is never picked, so b wins.
        assertEquals("b", ads.pickWeighted(posts("8:a:0", "8:b:1")).getAd_code());
        assertEquals("an unparsable prob counts as 1", "a", ads.pickWeighted(posts("8:a:x", "8:b:1")).getAd_code());
        // With every prob at 0 an entry is still returned, but its code is null.
        assertNull("all probs 0: nothing picked", ads.pickWeighted(posts("8:a:0", "8:b:0")).getAd_code());
        assertFalse("an empty list: nothing picked", ads.isValid(ads.pickWeighted(posts())));
        AdvPostConfig config = new AdvPostConfig();
        config.setAd_insert(posts("8:a:1", "1:tx:0"));
        ads.setAdvConfig(config);
        // getInsertConfig(true) takes the source "1" entry even at prob 0; false uses the weighted
        // pick.
        assertEquals("tx", ads.getInsertConfig(true).getAd_code());
        assertEquals("a", ads.getInsertConfig(false).getAd_code());
        config.setAd_insert(posts("8:a:1"));
        assertEquals("no tx source: the weighted pick", "a", ads.getInsertConfig(true).getAd_code());
    }

    /** Cases the jobs above do not show: a video row reached, a locked "3" list row, a row without need. */
    @Test
    public void skinRowProgressAndStateChoice() {
        // The app's strings must be loaded before SkinView can build its labels, hence the wait.
        ApiPresenter.getInstance().fetchAppConfig(null);
        assertTrue(host.waitFor(() -> ApiPresenter.getInstance().getStrings() != null, 5000));
        UserManager.getInstance().setTotalCoin("300");
        // Type "2" with 3 of 3 videos gives 100.0% and the exchange label.
        assertEquals("视频: 3/3 100.0% 兑换", bound("2", "3", "3", "1"));
        // 300 of 1000 coins gives 30.0%, and list type "3" shows its own button label.
        assertEquals("金币: 300/1000 30.0% 去试玩", bound("0", "0", "1000", "3"));
        assertEquals("a missing need counts as reached", "金币: 300/0 100.0% 领取", bound("0", "0", "", "1"));
    }

    @Test
    public void settlementIsSingleFlight() {
        // Counts callbacks of either kind, so a dropped call shows up as a missing answer.
        AtomicInteger answers = new AtomicInteger();
        ApiCallback count = new ApiCallback() {
            @Override
            public void onFailure(int what, String msg) {
                answers.incrementAndGet();
            }

            @Override
            public void onSuccess(Object o) {
                answers.incrementAndGet();
            }
        };
        ApiPresenter.getInstance().settleVideo(null, "0", count);
        // The second call, made before the first is answered, sends no request and never calls
        // back.
        ApiPresenter.getInstance().settleVideo(null, "0", count);
        assertTrue(host.waitFor(() -> answers.get() == 1, 5000));
        // The extra 500 ms gives a late second answer time to appear before the count is checked.
        host.advance(500);
        assertEquals("the second call is dropped", 1, requests("/api/user/video_reward").size());
        assertEquals(1, answers.get());
        // After the first answer the guard is released and a new call goes through.
        ApiPresenter.getInstance().settleVideo(null, "0", count);
        assertTrue("the guard is released after an answer", host.waitFor(() -> answers.get() == 2, 5000));
        assertEquals(2, requests("/api/user/video_reward").size());
    }

    // ---- helpers ----

    /** The app's user on the server (created through the app's own login), set to a known state, no task pending. */
    private StubServer.User given(int videos, int coins, String prompting) {
        // Fetching user info logs the app in, which creates its user on the server; the wait
        // covers that round trip.
        ApiPresenter.getInstance().fetchUserInfo(null);
        assertTrue(host.waitFor(() -> server.user(String.valueOf(UserManager.getInstance().getUserId())) != null, 5000));
        StubServer.User u = server.user(UserManager.getInstance().getUserId());
        u.videos = u.todayVideos = videos;
        u.coins = coins;
        u.isPrompting = prompting;
        // Held and served tasks are cleared and each position is marked done 9 times, so no task
        // is pending.
        u.taskHeld.clear();
        u.taskServed.clear();
        for (String pos : new String[] {"index", "p1", "p2"}) {
            u.tasksDone.put(pos, 9);
        }
        return u;
    }

    private void skinTab() {
        host.launch().advance(5000);
        host.tab(1);
    }

    private void click(View v) {
        // settle lets the screen or requests the click starts finish before the test reads them.
        v.performClick();
        host.settle();
    }

    private static void walk(View v, Consumer<View> each) {
        // Pre-order walk: the view first, then each child in order, recursively.
        each.accept(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), each);
    }

    private SkinFragment skinFragment(String source) {
        // Only fragments added directly to the top activity's manager are searched; none with that
        // sourceType is a test failure.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof SkinFragment && source.equals(((SkinFragment) f).sourceType)) return (SkinFragment) f;
        }
        throw new AssertionError("no skin tab of source " + source);
    }

    private SkinListFragment list(int page) {
        // Source "1" is the skin tab shown at index 1.
        return list("1", page);
    }

    private SkinListFragment list(String source, int page) {
        // The page index into the tab's own fragment list; a page that was never created throws.
        return (SkinListFragment) skinFragment(source).fragments.get(page);
    }

    /** The texts a page of the skin strip shows. */
    private String page(int i) {
        StringBuilder out = new StringBuilder();
        walk(list(i).getView(), v -> {
            // Only texts visible on screen, each followed by '|'.
            if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        });
        return out.toString();
    }

    private static View row(View root, String title) {
        List<View> rows = new ArrayList<>();
        walk(root, v -> {
            if (v instanceof SkinView && title.equals(text(v.findViewById(R.id.tv_title)))) rows.add(v);
        });
        // The first match in walk order; no row with that title throws IndexOutOfBoundsException.
        return rows.get(0);
    }

    /** Price, percent, tips (when shown) and button of a row; the bar shows the percent truncated. */
    private static String rowState(View row) {
        String percent = text(row.findViewById(R.id.tv_progress));
        // The bar must show the integer part of the percent text, so "33.33%" must give 33.
        assertEquals((int) Double.parseDouble(percent.replace("%", "")), ((ProgressBar) row.findViewById(R.id.pb_progress)).getProgress());
        View tips = row.findViewById(R.id.tv_tips);
        // Price, percent, tips only when visible, then the button text, separated by spaces.
        return text(row.findViewById(R.id.tv_price)) + " " + percent + (tips.getVisibility() == View.VISIBLE ? " " + text(tips) : "")
                + " " + text(row.findViewById(R.id.tv_receive));
    }

    private String bound(String type, String progress, String need, String listType) {
        // Gson's fromJson accepts this loose JSON with single quotes and bare keys; item id, title
        // and exchange are fixed.
        String json = String.format("{item_id: '1', type: '%s', title: 't', progress: '%s', need: '%s', exchange: '1'}", type, progress, need);
        SkinView view = new SkinView(host.app);
        // A row built outside any screen, so bound checks the binding alone.
        view.bind(0, 1, new Gson().fromJson(json, SkinInfo.class), listType, true);
        return rowState(view);
    }

    private String report(int i) {
        JsonObject r = server.itemReports().get(i);
        return r.get("item_id").getAsString() + " " + r.get("type").getAsString();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Watches the stand-in ad to its end and closes it. */
    private void watchAndClose() {
        // The ad must be on top; 4 s lets it finish, and 500 ms after closing lets the settlement
        // answer.
        assertEquals("ATAdActivity", host.top().getClass().getSimpleName());
        host.advance(4000).tap("关闭").advance(500);
    }

    private void openRewardScreen(String gold) {
        // Started from the Application context, which needs FLAG_ACTIVITY_NEW_TASK.
        host.start(new Intent(host.app, RewardVideoActivity.class).putExtra("gold", gold).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        host.settle();
    }

    private static List<PostConfig> posts(String... specs) {
        // Each spec is split on ':' into source, code and prob; a spec with fewer parts throws.
        List<PostConfig> list = new ArrayList<>();
        for (String spec : specs) {
            PostConfig c = new PostConfig();
            c.setAd_source(spec.split(":")[0]);
            c.setAd_code(spec.split(":")[1]);
            c.setProb(spec.split(":")[2]);
            list.add(c);
        }
        return list;
    }

    private int lists(String tabId) {
        int n = 0;
        // Counts the list calls for this tab id since the test began.
        for (JsonObject p : requests("/api/item/lists")) {
            if (tabId.equals(p.get("tab_id").getAsString())) n++;
        }
        return n;
    }

    /** The params of each call to this path since the test began. */
    private List<JsonObject> requests(String path) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> all = server.requests();
        // subList is a view of the server's live list; the matching params are copied into out.
        for (JsonObject r : all.subList(firstRequest, all.size())) {
            if (r.get("path").getAsString().equals(path)) out.add(r.getAsJsonObject("params"));
        }
        return out;
    }
}
