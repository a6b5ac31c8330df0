package cn.ralnovan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ad.manager.RewardTaskManager;
import app.api.presenter.ApiPresenter;
import app.user.UserManager;
import cn.ralnovan.task.main.data.RewardTask;
import stubserver.StubServer;

/** Reward, CPA and CPL tasks. */
@RunWith(RobolectricTestRunner.class)
public class RewardTaskTest {
    private final AppHost host = new AppHost();
    private final Application app = host.app;
    private final StubServer server = AppHost.server();
    private final JsonObject tasks = server.data().getAsJsonObject("reward_tasks");
    /**
     * Request and uv counts before this test; the server is shared, so the helpers skip the
     * entries of earlier tests.
     */
    private final int firstRequest = server.requests().size(), firstUv = server.uvRecords().size();
    private StubServer.User user;

    @Before
    public void host() {
        // the first use in a process may come while external storage is unavailable (no external folders)
        String storage = Environment.getExternalStorageState();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // getInstance must succeed while storage is unknown; the old state is restored right
        // after.
        assertNotNull(RewardTaskManager.getInstance());
        ShadowEnvironment.setExternalStorageState(storage);
        // the app resolves these folders once a process; every test here has a new Application with new ones
        RewardTaskManager.externalDownloadDir = app.getExternalFilesDir("ksadsdk/Download/").getAbsolutePath();
        RewardTaskManager.internalDownloadDir = app.getFilesDir().getAbsolutePath() + "/files/ksadsdk/Download/";
        RewardTaskManager.externalApkCacheDir = app.getExternalCacheDir().getAbsolutePath() + "/com_qq_e_download/apk/";
        RewardTaskManager.internalApkCacheDir = app.getFilesDir().getAbsolutePath() + "/cache/com_qq_e_download/apk/";
        RewardTaskManager.pangleDownloadDir = app.getExternalFilesDir("Download/pangle_com.byted.pangle/").getAbsolutePath();
    }

    @After
    public void restore() {
        // One test sets step 2 on the shared data; restoring it here also covers a failing test.
        task("index", 1).addProperty("step", "1");
    }

    @Test
    public void everyTaskTypeComesInTurnAndIsCarriedThrough() {
        task("index", 1).addProperty("step", "2"); // the CPA task that also asks for time in the app
        given(0, 0);
        host.tap("bt_preview");
        host.tap("bt_submit"); // first-video guide
        watch();
        videosUntil("TaskRewardActivity");
        // 1. reward task
        assertTrue(host.describe(), host.describe().matches("(?s).*观看完整视频并点击了解详情即可领取奖励.*点击观看视频.*观看完整视频.*点击了解详情.*返回领取奖励.*立即观看.*"));
        assertNull("no close for btn_close 0", host.find("btn_close"));
        host.tap("btn_perview");
        host.tap("广告"); // saves the advertised APK, firm 28
        watch();
        assertEquals("TaskRewardStatusActivity", top());
        assertEquals("还差2步领取奖励", text("btn_permission"));
        // The count before completion, to check that completion adds exactly one report.
        long reported = reports("index");
        host.tap("status_2");
        host.install();
        assertEquals("com.stub.advertised.app", RewardTaskManager.getInstance().getInstalledPackageName()); // 4. install watcher
        host.tap("status_3");
        assertEquals("还差1步领取奖励", text("btn_permission"));
        synchronized (server) { // the report's reply comes after the return and a tap on the done screen
            host.leave(20);
            assertEquals("任务进度", text("btn_permission"));
            host.tap("status_3");
            assertEquals("RewardVideoActivity", top());
            // The local task is cleared without waiting for the report's reply.
            assertNull(RewardTaskManager.getInstance().getIndexTask());
        }
        // After the block the held reply can arrive and be handled.
        host.settle();
        assertEquals("reported once", reported + 1, reports("index"));
        assertEquals(1, (int) user.tasksDone.get("index"));
        // 2. CPA task, handed out after the next video
        videosUntil("TaskCpaActivity");
        assertEquals("下载体验任务", text("tv_1"));
        assertEquals("还差2步完成任务", text("btn_permission"));
        host.tap("status_1");
        assertTrue("download, then install prompt", host.waitFor(() -> host.lastInstallRequest() != null, 15000));
        assertTrue(new File(app.getExternalFilesDir("Skin/Download/"), "com.stub.task.cpa.apk").isFile());
        host.install();
        host.tap("status_2"); // opens the app
        assertEquals("还差1步完成任务", text("btn_permission"));
        // 20 s away counts as enough time spent in the app.
        host.leave(20);
        assertEquals("下载并体验应用即可领取奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) user.tasksDone.get("index"));
        // 3. CPL task
        videosUntil("TaskCplActivity");
        assertEquals("星辰试玩", text("tv_title"));
        assertNotNull(((ImageView) host.top().findViewById(com.slaves.idyll.waive.R.id.ic_cover)).getDrawable());
        host.tap("btn_perview");
        assertEquals("3.打开应用完成实名授权并体验30秒", text("tv_step3"));
        assertEquals("还差3步完成任务", text("btn_permission"));
        host.tap("status_1");
        assertTrue(host.waitFor(() -> host.lastInstallRequest() != null, 15000));
        host.install();
        host.tap("status_3"); // opens the app
        assertEquals("还差2步完成任务", text("btn_permission"));
        host.leave(20); // back authorized, after long enough
        assertEquals("TaskCplActivity", top());
        assertEquals("任务已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(3, (int) user.tasksDone.get("index"));
        // the install watcher reported each install by what it was: another app, the CPA app, the CPL app
        assertTrue(uv().toString(), uv().toString().matches(".*\\b11\\b.*\\b16\\b.*\\b25\\b.*"));
        // Each completion type must be reported exactly once; two would mean a double report.
        for (String once : new String[] {"13", "18", "21"}) {
            assertEquals("completion report " + once, 1, Collections.frequency(uv(), once));
        }
    }

    @Test
    public void findFilePicksTheNewDownloadAgainstTheSnapshotOfTheAdNetworksFolder() throws Exception {
        RewardTaskManager m = RewardTaskManager.getInstance();
        // Paired by index: firm 15 with the first folder, 28 with the second, 8 with the third.
        String[] dirs = {RewardTaskManager.pangleDownloadDir, RewardTaskManager.externalDownloadDir, RewardTaskManager.externalApkCacheDir};
        int[] firms = {15, 28, 8};
        for (int i = 0; i < firms.length; i++) {
            // reset drops the snapshot, so findFile gives null until prepareFiles takes one.
            m.reset();
            assertNull("no snapshot yet", m.findFile(m.toTypeCode(firms[i])));
            m.prepareFiles(firms[i]); // the folder is empty: its first download is new
            File first = file(dirs[i], "first.apk", 500);
            assertEquals("firm " + firms[i] + ", first download", first, m.findFile(m.toTypeCode(firms[i])));
            // old.apk is in the snapshot and must not be picked; new.apk is newer and in a
            // subfolder, so the search goes into subfolders.
            file(dirs[i], "old.apk", 1000);
            m.prepareFiles(firms[i]);
            File fresh = file(dirs[i] + "/sub", "new.apk", 2000);
            assertEquals("firm " + firms[i], fresh, m.findFile(m.toTypeCode(firms[i])));
        }
        assertEquals("1", m.toTypeCode(99)); // any other firm: the Pangle code
        assertNull(m.getSceneByFirmId(99));
        // Code 7 has no folder.
        assertNull(m.findFile("7"));
        // an empty Kuaishou folder falls back to the internal one
        for (File f : new File(RewardTaskManager.externalDownloadDir).listFiles()) {
            // Deepest paths first, so each folder is already empty when it is deleted.
            Files.walk(f.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // a.apk is in the snapshot; only b.apk, written after it, counts as new.
        file(RewardTaskManager.internalDownloadDir, "a.apk", 1000);
        m.prepareFiles(28);
        File inner = file(RewardTaskManager.internalDownloadDir, "b.apk", 2000);
        assertEquals(inner, m.findFile("5"));
    }

    @Test
    public void launchActivityOpensTheScreenOfTheTaskType() {
        RewardTaskManager m = RewardTaskManager.getInstance();
        m.setIndexTask(rewardTask("index", 0)); // type 0
        m.setPangleTask(rewardTask("p1", 1)); // type 1, step 2
        m.setSecondaryTask(rewardTask("index", 2)); // type 3
        String files = server.baseUrl() + "/files/";
        m.launchActivity(0);
        assertEquals("TaskRewardActivity|index", started("position"));
        m.launchActivity(1);
        // files is the server's base URL, which rewardTask puts in place of {base}.
        assertEquals("TaskCpaActivity|p1|com.stub.task.trial|2|" + files + "com.stub.task.trial.apk", started("position", "package_name", "step", "path"));
        m.launchActivity(2);
        assertEquals("TaskCplActivity|p2|9001|2|星辰试玩|打开应用完成实名授权并体验30秒|com.stub.task.cpl|" + files + "com.stub.task.cpl.apk",
                started("position", "id", "clickAction", "title", "tips", "package_name", "down_url"));
        m.setPangleTask(rewardTask("p1", 0)); // type 2
        m.launchActivity(1);
        assertEquals("TaskRewardActivity|p1", started("position"));
        // Neither this nor the two launches after it may start a screen; the single null check at
        // the end covers all three.
        m.getPangleTask().setType("5");
        m.launchActivity(1);
        m.setIndexTask(new RewardTask()); // the server's {} for no task
        m.launchActivity(0);
        m.launchActivity(3);
        assertNull("nothing for an unknown type, no task or no position", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rewardStatusStepsFollowTheTaskStateAndEachTapDoesTheNextAction() {
        given(1, 0); // index task 101 handed out
        RewardTaskManager.getInstance().reset();
        host.start(new Intent(app, cn.ralnovan.task.activity.TaskRewardStatusActivity.class).putExtra("position", "index"), -1);
        host.settle();
        assertEquals("还差3步领取奖励", text("btn_permission"));
        host.tap("status_1"); // step 1: the reward video
        assertEquals("ATAdActivity", top());
        watch();
        assertEquals("还差2步领取奖励", text("btn_permission"));
        host.tap("status_2"); // no downloaded APK to install: the video again
        assertEquals("ATAdActivity", top());
        host.tap("关闭");
        // the ad was clicked 15 s ago and brought no APK: done without an app
        RewardTaskManager.getInstance().setReady(true);
        host.tap("status_3");
        assertEquals("MainActivity", top());
        assertEquals(1, reports("index"));
        assertEquals(1, (int) user.tasksDone.get("index"));
    }

    @Test
    public void cpaOfStepOneIsDoneAsSoonAsItsAppIsInstalled() {
        host.installPackage("com.stub.task.cpa");
        given(2, 1); // index task 102, step 1
        host.tap("bt_preview");
        assertEquals("MainActivity", top());
        assertEquals("下载并体验应用即可领取奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) user.tasksDone.get("index"));
        assertTrue("nothing downloaded", !uv().contains("15"));
    }

    @Test
    public void cplStatusFollowsTheAuthorizationAndTheTimeSpentInTheApp() {
        host.installPackage("com.stub.task.cpl");
        given(3, 2); // index task 103
        host.tap("bt_preview");
        host.tap("btn_perview");
        assertEquals("还差2步完成任务", text("btn_permission")); // installed, not authorized yet
        host.tap("status_2");
        host.leave(5); // back authorized, but too soon
        assertEquals("还差1步完成任务", text("btn_permission"));
        assertEquals("去完成", text("status_3"));
        host.tap("status_3");
        host.leave(15);
        assertEquals("TaskCplActivity", top());
        assertEquals(3, (int) user.tasksDone.get("index"));
    }

    // ---- helpers ----

    /** Launches the app with the server's user at a known state and shows the skins tab. */
    private void given(int videos, int indexDone) {
        host.launch().advance(5000);
        // The user is the one the app is logged in as; the fetches below reload the changed state
        // into the app.
        user = server.user(UserManager.getInstance().getUserId());
        user.videos = user.todayVideos = videos;
        // With held, served and done tasks cleared, the task handed out depends only on videos and
        // indexDone.
        user.taskHeld.clear();
        user.taskServed.clear();
        user.tasksDone.clear();
        user.tasksDone.put("index", indexDone);
        ApiPresenter.getInstance().fetchUserInfo(null);
        ApiPresenter.getInstance().fetchRewardConfig("all", "0", null); // as MainActivity does at start
        host.settle();
        host.tab(1);
    }

    /** Watches the shown ad to its end and closes it. */
    private void watch() {
        host.advance(4000);
        host.tap("关闭");
    }

    /** Watches videos (and a return-to-app ad) until the screen of the next task comes (bounded). */
    private void videosUntil(String screen) {
        // At most 6 rounds, so a wrong screen fails the assertion instead of looping; any Task
        // screen stops it.
        for (int i = 0; i < 6 && !top().startsWith("Task"); i++) {
            // An ad is watched out; on the reward video screen tv_btn asks for the next video,
            // elsewhere bt_preview does.
            if ("ATAdActivity".equals(top())) watch();
            else host.tap("RewardVideoActivity".equals(top()) ? "tv_btn" : "bt_preview");
        }
        assertEquals(screen, top());
    }

    private String top() {
        return host.top().getClass().getSimpleName();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private JsonObject task(String position, int i) {
        return tasks.getAsJsonArray(position).get(i).getAsJsonObject();
    }

    /** A task as the app gets it from the server's data. */
    private RewardTask rewardTask(String position, int i) {
        // Puts the server's base URL in place of {base} before parsing, so the task's URLs point
        // at the running server.
        return new Gson().fromJson(task(position, i).toString().replace("{base}", server.baseUrl()), RewardTask.class);
    }

    /** The screen the app started last, and its extras. */
    private String started(String... extras) {
        // Each call takes the next started screen off the queue; when nothing was started this
        // throws NullPointerException.
        Intent i = shadowOf(app).getNextStartedActivity();
        StringBuilder out = new StringBuilder(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        // Extras are joined with | in the order given; a missing one prints as null.
        for (String e : extras) out.append('|').append(i.getExtras().get(e));
        return out.toString();
    }

    /** The num=1 calls the server got for a position (after a plain video or a done task). */
    private long reports(String position) {
        // Counts only requests since this test began whose path ends in video_guide_config, with
        // num 1 and this position.
        return server.requests().stream().skip(firstRequest).filter(r -> r.get("path").getAsString().endsWith("video_guide_config")
                && r.get("params").toString().matches(".*\"num\":\"1\".*") && r.get("params").toString().contains("\"position\":\"" + position + "\"")).count();
    }

    /** The uv steps reported. */
    private List<String> uv() {
        // Records whose data is not an object are skipped.
        return server.uvRecords().stream().skip(firstUv).filter(r -> r.get("data").isJsonObject())
                .map(r -> r.getAsJsonObject("data").get("type").getAsString()).collect(Collectors.toList());
    }

    private static File file(String dir, String name, long modified) throws java.io.IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // The content is one byte; only the modification time orders the files, e.g. 2000 is newer
        // than 1000.
        Files.write(f.toPath(), new byte[] {1});
        f.setLastModified(modified);
        return f;
    }
}
