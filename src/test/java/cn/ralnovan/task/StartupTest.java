/*
 * Robolectric tests drive the app through AppHost against one shared StubServer, then check what
 * the splash, main and mine screens show and which requests reach the server. Each test steers the
 * app by changing server config or the "api.base" system property, which sets where the app sends
 * its calls. Request, uplog and uv logs are read from an index taken before the action, so earlier
 * tests' traffic is ignored. The after-hook resets the address and the config, so each test may
 * change both freely.
 */
package cn.ralnovan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.slaves.idyll.waive.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.contract.ApiCallback;
import app.api.presenter.ApiPresenter;
import app.network.callback.NetworkChangeCallback;
import app.user.UserManager;
import app.util.AppConfigStore;
import app.util.DeviceUtils;
import cn.ralnovan.task.activity.FullGameActivity;
import cn.ralnovan.task.activity.MainActivity;
import cn.ralnovan.task.start.SplashActivity;
import stubserver.StubServer;

/** Start-up, the splash's ways out, the main tabs and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Snapshot taken once when the class loads, before any test calls setConfig, so restore always
     * has the starting config to copy back.
     */
    private static final JsonObject ORIGINAL = AppHost.server().config().deepCopy();
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final StubServer server = AppHost.server();
    /**
     * The stub server's address, kept so tests that point the app at a closed port or the Fixture
     * can switch back.
     */
    private final String base = server.baseUrl();

    @After
    public void restore() {
        System.setProperty("api.base", base);
        for (Map.Entry<String, JsonElement> e : ORIGINAL.entrySet()) {
            // Each value is copied again so the server never holds the snapshot's own element,
            // which a later test could then change.
            server.setConfig(e.getKey(), e.getValue().deepCopy());
        }
    }

    @Test
    public void startupShowsLabelLogsInAndOpensMainWhenAdLoginAndConfigAreDone() {
        // Requests already logged by earlier tests sit before this index; requestsSince reads only
        // what follows.
        int before = server.requests().size();
        AppHost host = new AppHost();
        Activity splash = host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()), -1);
        host.settle();
        // the splash asks for the phone state first; nothing is fetched before the answer
        assertEquals(PHONE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // No request before the permission answer shows the splash waits on it before fetching
        // anything.
        assertEquals(0, requestsSince(before).size());
        // Granting on the shadow first means a later permission check also reports granted, not
        // only the callback below.
        shadowOf(host.app).grantPermissions(PHONE);
        splash.onRequestPermissionsResult(100, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle();
        assertTrue(host.top() instanceof SplashActivity);
        assertEquals("皮肤助手", ((TextView) host.top().findViewById(R.id.tv_name)).getText().toString());
        List<JsonObject> sent = requestsSince(before);
        // Only /api/ calls are kept, so the indexes below are config first, then guest login.
        sent.removeIf(r -> !path(r).startsWith("/api/"));
        assertEquals("/api/user/get_config", path(sent.get(0)));
        assertEquals("/api/user/guest_login", path(sent.get(1)));
        assertEquals("皮肤助手", sent.get(1).getAsJsonObject("params").get("app_name").getAsString());
        // config and login are done, the splash ad still counts down: the splash stays
        sees(host, "跳过");
        // Advancing 5000 ms lets the splash ad's countdown end, the last condition for opening
        // main.
        host.advance(5000);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void configFailuresShowTheRetryDialogWithTheCauseUntilAFetchSucceeds() throws Exception {
        Fixture fixture = new Fixture();
        // Nothing listens on this port, so the config fetch fails with a connection error whose
        // text names 127.0.0.1.
        System.setProperty("api.base", closedPort());
        AppHost host = new AppHost().launch();
        sees(host, "初始化失败");
        sees(host, "127.0.0.1");
        host.back(); // only retry closes it
        sees(host, "初始化失败");
        // each retry fetches again; the dialog tells the cause (HTTP status, bad JSON, empty data, server's message)
        String[][] cases = {
            {"503", "busy", "错误码：503"},
            {"200", "<html>not json</html>", "数据格式有误"},
            {"200", "{\"code\":1,\"message\":\"ok\",\"data\":null}", "data is empty"},
            {"200", "{\"code\":5001,\"message\":\"服务维护中\"}", "服务维护中"},
        };
        System.setProperty("api.base", fixture.url());
        for (String[] c : cases) {
            fixture.status = Integer.parseInt(c[0]);
            fixture.body = c[1];
            // Calls are counted before each tap; exactly one more proves a retry sends one fetch
            // and no more.
            int calls = fixture.calls;
            host.tap("重试");
            assertEquals(calls + 1, fixture.calls);
            sees(host, "初始化失败");
            sees(host, c[2]);
            assertTrue(host.top() instanceof SplashActivity);
        }
        // With the fixture stopped and the stub address back, the next retry fetches a good config
        // and the app can move on.
        fixture.server.stop(0);
        System.setProperty("api.base", base);
        host.tap("重试");
        host.advance(5000);
        assertTrue(host.describe(), host.top() instanceof MainActivity);
    }

    @Test
    public void loginFailureShowsItsDialogAndRetryLogsInAndOpensMain() {
        AppHost host = new AppHost();
        // Granted up front so the splash skips the permission request and fetches at once.
        shadowOf(host.app).grantPermissions(PHONE);
        long logins = count("/api/user/guest_login");
        synchronized (server) { // the server answers get_config only after the login URL points at a closed port
            host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()), -1);
            // Idling runs the splash until its get_config call blocks on the held server lock; the
            // address changes before the lock is released, so the login goes to the closed port.
            shadowOf(Looper.getMainLooper()).idle();
            System.setProperty("api.base", closedPort());
        }
        host.advance(5000);
        sees(host, "登录失败");
        host.back(); // only retry closes it
        sees(host, "登录失败");
        assertTrue(host.top() instanceof SplashActivity);
        System.setProperty("api.base", base);
        // Splash ad events before the retry; an equal count after shows the retry only logs in
        // again.
        long splashEvents = splashEvents();
        host.tap("重试");
        host.advance(5000);
        assertEquals(logins + 1, count("/api/user/guest_login"));
        assertEquals("the splash ad, done already, is not loaded again", splashEvents, splashEvents());
        assertTrue(host.describe(), host.top() instanceof MainActivity);
    }

    @Test
    public void nextStartRestoresTheSavedConfigAndTheSignedInUser() {
        AppHost first = new AppHost().launch().advance(5000);
        String uid = UserManager.getInstance().getUserId();
        String token = server.user(uid).token;
        File saved = new File(first.app.getExternalCacheDir(), "json/app_config.json");
        // Waits up to 2000 ms for the saved config file before ending the process.
        assertTrue(first.waitFor(saved::exists, 2000));
        // Had the next start used the server's config, the tabs would be one "账户"; the four
        // expected tabs prove the saved copy is read instead.
        server.setConfig("footer_nav_config", JsonParser.parseString("[{\"target_id\":\"4\",\"text\":\"账户\"}]"));
        // the process ends; Android brings back the main screen in a new one
        newProcess();
        int before = server.requests().size();
        AppHost host = new AppHost();
        // Main is started directly, skipping the splash, the way Android brings a screen back in a
        // new process.
        host.start(new Intent(host.app, MainActivity.class), -1);
        host.settle();
        assertEquals(List.of("助手", "皮肤", "道具", "我的"), tabTexts(host));
        // The user-info call carries the earlier uid and token, which shows the signed-in user was
        // restored from storage.
        JsonObject info = requestsSince(before).stream().filter(r -> path(r).equals("/api/user/get_user_info")).findFirst().get();
        assertEquals(uid, info.getAsJsonObject("params").get("userid").getAsString());
        assertEquals(token, info.getAsJsonObject("params").get("token").getAsString());
        host.tab(3);
        sees(host, "ID: " + uid);
    }

    @Test
    public void anInstalledBlacklistedAppOpensFullGame() {
        server.setConfig("black_package", JsonParser.parseString("[\"com.other.tool\",\"com.rival.game\"]"));
        // Only the second listed package is installed; one match is enough to open the full game.
        AppHost host = new AppHost().installPackage("com.rival.game").launch().advance(5000);
        assertTrue(host.describe(), host.top() instanceof FullGameActivity);
    }

    @Test
    public void mainTabsFollowTheFooterConfigAndDropUnknownIds() {
        // Id 7 has no known page and is dropped; the rest keep config order, so ids 2, 1, 4 become
        // skin, assist, mine.
        server.setConfig("footer_nav_config", JsonParser.parseString("[{\"target_id\":\"7\",\"text\":\"活动\"},"
                + "{\"target_id\":\"2\",\"text\":\"皮肤\"},{\"target_id\":\"1\",\"text\":\"助手\"},{\"target_id\":\"4\",\"text\":\"我的\"}]"));
        int before = server.requests().size();
        AppHost host = new AppHost().launch().advance(5000);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(List.of("皮肤", "助手", "我的"), tabTexts(host));
        // Each icon follows the tab's id, not its place: the assist icon sits second because id 1
        // came second.
        int[] icons = {R.drawable.tab_skin_selector, R.drawable.tab_assist_selector, R.drawable.tab_mine_selector};
        for (int i = 0; i < icons.length; i++) {
            ImageView iv = tabLayout(host).getTabAt(i).getCustomView().findViewById(R.id.tab_iv);
            assertEquals(icons[i], shadowOf(iv.getDrawable()).getCreatedFromResId());
        }
        // the first page is the skin page, which loads at once (the index counts shown tabs)
        sees(host, "星河战甲");
        // on create: user and reward tasks refreshed, reward video and interstitial preloaded, watchers registered
        List<JsonObject> sent = requestsSince(before);
        assertTrue(sent.stream().anyMatch(r -> path(r).equals("/api/user/get_user_info")));
        assertTrue(sent.stream().anyMatch(r -> path(r).equals("/api/user/video_guide_config")
                && r.getAsJsonObject("params").get("position").getAsString().equals("all")));
        // Each ad code must appear with its own ad type in the upload log.
        assertTrue(uplogHas("4", "b_stub_reward") && uplogHas("2", "b_stub_insert"));
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        assertTrue(shadowOf(cm).getNetworkCallbacks().stream().anyMatch(c -> c instanceof NetworkChangeCallback));
        // Index of uv records before the install, so only reports caused by it are searched.
        int uv = server.uvRecords().size();
        host.installPackage("com.some.app"); // the package watcher reports scene 11
        assertTrue(server.uvRecords().toString(), host.waitFor(() -> server.uvRecords().subList(uv, server.uvRecords().size())
                .stream().anyMatch(r -> r.getAsJsonObject("data").get("type").getAsString().equals("11")), 2000));
        // tapping a tab switches the page
        host.tab(1);
        sees(host, "更多推荐");
        // Finishing main must unregister the network callback, checked below.
        host.top().finish();
        host.settle();
        assertTrue("the network watcher goes with the screen", shadowOf(cm).getNetworkCallbacks().stream().noneMatch(c -> c instanceof NetworkChangeCallback));
    }

    @Test
    public void mineTabShowsTheSignedInUser() {
        AppHost host = new AppHost().launch().advance(5000);
        String uid = UserManager.getInstance().getUserId();
        StubServer.User user = server.user(uid);
        host.tab(3);
        // Expected texts are built from the server's record for the signed-in uid.
        for (String s : new String[] {"游客" + uid, "ID: " + uid, "金币: " + user.coins, "今日视频: " + user.todayVideos}) {
            sees(host, s);
        }
        assertFalse(host.describe().contains("VIP"));
    }

    @Test
    public void appConfigAndStringsFallBackToTheSavedCopiesThenToEmptyOnes() {
        AppHost host = new AppHost();
        newProcess();
        // Before any fetch both getters return objects whose fields are null, not null objects.
        assertNull(ApiPresenter.getInstance().getAppConfig().getFooter_nav_config());
        assertNull(ApiPresenter.getInstance().getStrings().getText_empty());
        boolean[] fetched = {false};
        ApiPresenter.getInstance().fetchAppConfig(new ApiCallback() {
            public void onSuccess(Object data) {
                fetched[0] = true;
            }

            public void onFailure(int code, String msg) {
            }
        });
        File saved = new File(host.app.getExternalCacheDir(), "json/app_config.json");
        // Waits for both the callback and the file, since the file is what the next start reads.
        assertTrue(host.waitFor(() -> fetched[0] && saved.exists(), 5000));
        // next start: the config from disk, the strings from it
        newProcess();
        // Four entries come from the starting footer config as read back from disk.
        assertEquals(4, ApiPresenter.getInstance().getAppConfig().getFooter_nav_config().size());
        assertEquals("暂无数据", ApiPresenter.getInstance().getStrings().getText_empty());
        // without the disk copy: an empty config, the strings from prefs
        assertTrue(saved.delete());
        newProcess();
        assertNull(ApiPresenter.getInstance().getAppConfig().getFooter_nav_config());
        assertEquals("暂无数据", ApiPresenter.getInstance().getStrings().getText_empty());
        // without external storage nothing is saved or read: an empty config
        ContextWrapper noExternal = new ContextWrapper(host.app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        // Saving must not throw here, and loading gives an empty config rather than null.
        AppConfigStore.getInstance().saveConfig(noExternal, ApiPresenter.getInstance().getAppConfig());
        assertNull(AppConfigStore.getInstance().loadConfig(noExternal).getFooter_nav_config());
    }

    /** A backend that answers every call with the status and body the test sets. */
    private static class Fixture {
        final HttpServer server;
        /**
         * Volatile because the handler runs on the HTTP server's thread while the test sets status
         * and body.
         */
        volatile int status = 200, calls;
        volatile String body = "";

        Fixture() throws Exception {
            // Port 0 lets the system choose a free port; url() reads it back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                calls++;
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                // The length sent is the UTF-8 byte count, which differs from the character count
                // for Chinese text.
                ex.sendResponseHeaders(status, b.length);
                ex.getResponseBody().write(b);
                // Closing ends the exchange so the client sees the whole body.
                ex.close();
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }
    }

    /**
     * Matches against the whole screen text, which the failure message includes.
     */
    private static void sees(AppHost host, String text) {
        String screen = host.describe();
        assertTrue(text + " not in " + screen, screen.contains(text));
    }

    private static String closedPort() {
        // Binds a free port and releases it on leaving the try, so the returned address has no
        // listener right after.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The process ends and starts again: the app's in-memory state is gone, prefs and files stay. */
    private static void newProcess() {
        App app = App.getInstance();
        // The app is torn down, static singletons are cleared, then onCreate rebuilds them;
        // clearing must come before onCreate or it would reuse the old in-memory state.
        app.onTerminate();
        ApiPresenter.appConfig = null;
        ApiPresenter.instance = null;
        UserManager.instance = null;
        DeviceUtils.instance = null;
        app.onCreate();
    }

    private static TabLayout tabLayout(AppHost host) {
        // Searches the top activity's view tree for the tab bar.
        return AppHost.find(host.top().getWindow().getDecorView(), TabLayout.class);
    }

    private static List<String> tabTexts(AppHost host) {
        List<String> texts = new ArrayList<>();
        TabLayout tabs = tabLayout(host);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Every tab uses a custom view whose tab_tv holds the label.
            texts.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_tv)).getText().toString());
        }
        return texts;
    }

    private List<JsonObject> requestsSince(int index) {
        // A copy, since subList is a view: removeIf on it would change the server's log.
        return new ArrayList<>(server.requests().subList(index, server.requests().size()));
    }

    private long count(String path) {
        // Counts from the server's start, so callers compare a count taken before with one taken
        // after.
        return server.requests().stream().filter(r -> path(r).equals(path)).count();
    }

    private boolean uplogHas(String adType, String adCode) {
        // True when one upload record has both the given ad type and ad code.
        return server.uplogRecords().stream().map(r -> r.getAsJsonObject("data"))
                .anyMatch(d -> d.get("ad_type").getAsString().equals(adType) && d.get("ad_code").getAsString().equals(adCode));
    }

    private long splashEvents() {
        // Counts upload records whose ad code is the stub splash ad.
        return server.uplogRecords().stream().filter(r -> r.getAsJsonObject("data").get("ad_code").getAsString().equals("b_stub_splash")).count();
    }

    private static String path(JsonObject request) {
        // Every logged request keeps its URL path under "path".
        return request.get("path").getAsString();
    }

}
