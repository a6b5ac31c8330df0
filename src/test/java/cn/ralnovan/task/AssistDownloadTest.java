/*
 * Robolectric tests that drive the app through AppHost against the StubServer and check the assist
 * tab, the game detail screen, its unlock, download, install and open flow, the error and retry
 * states, and the assist details screen. Each test launches the app, then reads views on whichever
 * activity is on top, mostly through the text helpers. Tests that edit the server's JSON data put
 * it back in finally blocks, so later tests see the data they expect. Downloads land in the app's
 * external Skin/Download/ folder, which assertInstallThroughProvider checks together with the
 * install intent.
 */
package cn.ralnovan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralnovan.task.activity.GameActivity;
import cn.ralnovan.task.assist.view.AssistDetailsActivity;
import cn.ralnovan.task.main.widget.AssistHeaderView;
import cn.ralnovan.task.main.widget.SkinView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.slaves.idyll.waive.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Assist tab, game detail with unlock and download, assist details, downloads. */
@RunWith(RobolectricTestRunner.class)
public class AssistDownloadTest {
    /**
     * Comes from the static AppHost.server(), so edits to its JSON data stay on that object after
     * a test ends unless they are undone.
     */
    private final StubServer server = AppHost.server();
    /**
     * A new AppHost for each test instance; h.app is the Application used to build intents and to
     * find the download folder.
     */
    private final AppHost h = new AppHost();

    private AppHost launch() {
        // Runs the clock 5 s after launch so start-up requests and screens have finished before a
        // test looks at them.
        return h.launch().advance(5000);
    }

    private String text(int id) {
        // Reads the view from the current top activity; an id that is missing or not a TextView
        // makes this throw instead of returning a text.
        return ((TextView) h.top().findViewById(id)).getText().toString();
    }

    private StubServer.User user() {
        // Takes the first of the server's users; with no users, next() throws
        // NoSuchElementException.
        return server.users().iterator().next();
    }

    private JsonObject assist(String id) {
        // Linear search by id string; it returns the live object in the server data, so callers
        // deepCopy it before editing.
        for (JsonElement e : server.data().getAsJsonArray("assists")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        // An unknown id fails loudly, naming the id.
        throw new IllegalArgumentException(id);
    }

    /** Opens the game detail as the list does (id extra). */
    private Activity openGame(String id) {
        h.start(new Intent(h.app, GameActivity.class).putExtra("id", id), -1);
        // settle lets the detail finish loading, or fail, before top() is read.
        h.settle();
        return h.top();
    }

    private File downloadDir() {
        // The folder the detail screen downloads APKs into;
        // buttonTextFollowsLockInstallAndDownloadedFile writes files here directly.
        return h.app.getExternalFilesDir("Skin/Download/");
    }

    private List<String> recordTexts(TextView view) {
        List<String> seen = new ArrayList<>();
        // Keeps every text the view shows after each change, so progress texts that are
        // overwritten before the test reads the button are still seen; the returned list keeps
        // filling while the app runs.
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        return seen;
    }

    private void assertInstallThroughProvider(String apkName) {
        // Fails when the app never asked to install anything.
        Intent install = h.lastInstallRequest();
        assertNotNull("install prompt", install);
        // The APK must be offered through a content URI from the app's own authority with a read
        // grant, and the file must exist under the download folder.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.slaves.idyll.waive.Provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(downloadDir(), apkName).isFile());
    }

    @Test
    public void assistTabShowsHotGridAndListAndRowOpensDetail() {
        launch();
        String screen = h.describe();
        assertTrue(screen, screen.contains("更多推荐") && screen.contains("一键加速，告别卡顿"));
        // The first AssistHeaderView under the decor view; its grid must hold 3 hot items.
        View header = AppHost.find(h.top().getWindow().getDecorView(), AssistHeaderView.class);
        assertEquals(3, ((RecyclerView) header.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Tapping the row titled 战绩查询 opens its detail, which the list started with id extra
        // "503".
        h.tap("战绩查询");
        assertTrue(h.top() instanceof GameActivity);
        assertEquals("503", h.top().getIntent().getStringExtra("id"));
        assertEquals("应用下载", text(R.id.tv_bar_title));
        assertEquals("战绩查询", text(R.id.tv_title));
        assertEquals("评分 4.5 | 下载量 64万", text(R.id.tv_sub_title));
        assertEquals("查询历史战绩与英雄熟练度。", text(R.id.tv_desc));
        assertEquals("下载", text(R.id.tv_download));
        screen = h.describe();
        assertTrue(screen, screen.contains("原生广告") && screen.contains("横幅广告"));
    }

    @Test
    public void assistListErrorRetriesToTheList() {
        JsonArray assists = server.data().getAsJsonArray("assists");
        // add with an existing key replaces the value, so the assist list comes back as null and
        // the tab shows its error.
        server.data().add("assists", JsonNull.INSTANCE);
        try {
            launch();
        } finally {
            // Put back even if launch throws, and before the retry tap below, so the retry gets
            // the real list.
            server.data().add("assists", assists);
        }
        View loading = h.find("tv_loading");
        assertNotNull(h.describe(), loading);
        assertTrue(h.describe(), h.find("一键加速，告别卡顿") == null);
        // Tapping the error text retries, and the list appears.
        h.tap("tv_loading");
        assertTrue(h.describe(), h.find("一键加速，告别卡顿") != null);
    }

    @Test
    public void lockedAssistUnlocksByVideoThenDownloadsInstallsAndOpens() {
        launch();
        h.tap("画质助手");
        TextView button = h.top().findViewById(R.id.tv_download);
        // Registered before the first tap so each progress text of the download is recorded.
        List<String> texts = recordTexts(button);
        h.tap("tv_download");
        assertTrue(h.describe(), h.dialog() != null && h.find("立即解锁") != null);
        // bt_submit starts the unlock video; 4 s lets it run to its end before its close button is
        // tapped.
        h.tap("bt_submit").advance(4000).tap("关闭");
        // Waits up to 15 s for the download to finish and the button to offer installing.
        assertTrue(h.waitFor(() -> "安装".equals(button.getText().toString()), 15000));

        // The unlock reached the server: assist 502 is recorded for the user.
        assertTrue(user().unlockedAssists.contains("502"));
        // At least one recorded text is a percentage, so progress was shown during the download.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("%")));
        assertInstallThroughProvider("com.stub.assist.beta.apk");

        h.install();
        h.leave(1).tap("关闭"); // the installer covered the app: the return-to-app ad shows
        assertEquals("打开", button.getText().toString());
        // The button now launches the installed package; the next started activity carries its
        // package name.
        h.find("tv_download").performClick();
        Intent launched = shadowOf(h.app).peekNextStartedActivity();
        assertEquals("com.stub.assist.beta", launched.getComponent().getPackageName());
    }

    @Test
    public void unknownAssistShowsErrorAndRetryLoadsAgain() {
        launch();
        // Id 599 is not in the server data, so the detail shows the error in tv_loading and no
        // title.
        openGame("599");
        assertEquals("该助手不存在或已下架", text(R.id.tv_loading));
        assertTrue(h.find("tv_title") == null);

        // A copy of 504 under id 599 with its own title, so the real 504 entry stays unchanged.
        JsonObject added = assist("504").deepCopy();
        added.addProperty("id", "599");
        added.addProperty("title", "新助手");
        server.data().getAsJsonArray("assists").add(added);
        try {
            h.tap("tv_loading");
        } finally {
            // Removed once the retry tap has returned; the assertions below read what that retry
            // already put on screen.
            server.data().getAsJsonArray("assists").remove(added);
        }
        assertEquals("新助手", text(R.id.tv_title));
        // The loading overlay is hidden once the detail loads.
        assertEquals(View.GONE, h.top().findViewById(R.id.lo_view).getVisibility());
    }

    @Test
    public void buttonTextFollowsLockInstallAndDownloadedFile() throws Exception {
        launch();
        // A fresh detail is opened for each case so the button text is computed from the current
        // server and device state.
        assertEquals("下载", text(openGame("501"), R.id.tv_download));

        // Edits the server's user record directly, so the next detail load sees 501 as unlocked.
        user().unlockedAssists.add("501");
        h.installPackage("com.stub.assist.alpha");
        assertEquals("打开", text(openGame("501"), R.id.tv_download));

        // a finished APK in the download folder counts as downloaded, any other file under its name does not
        user().unlockedAssists.add("504");
        File apk = new File(downloadDir(), "com.stub.assist.delta.apk");
        // Copies a real APK from the test resources into the folder under the name the detail
        // looks for.
        try (InputStream in = getClass().getResourceAsStream("/stubapk/com.stub.assist.delta.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertEquals("继续下载", text(openGame("504"), R.id.tv_download));
        // Same file name, but HTML bytes instead of an APK, so the button falls back to plain
        // download.
        Files.write(apk.toPath(), "<html>404</html>".getBytes());
        assertEquals("下载", text(openGame("504"), R.id.tv_download));

        // An unlocked assist without down_path: its button shows the failed-download text instead
        // of starting anything.
        JsonObject noPath = assist("503").deepCopy();
        noPath.addProperty("id", "598");
        noPath.remove("down_path");
        server.data().getAsJsonArray("assists").add(noPath);
        user().unlockedAssists.add("598");
        try {
            assertEquals("下载失败", text(openGame("598"), R.id.tv_download));
        } finally {
            server.data().getAsJsonArray("assists").remove(noPath);
        }
    }

    /**
     * Takes the activity explicitly, so the result of openGame can be read directly.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unlockedSkinRowOpensAssistDetailsWhoseDownloadIsNotFetchedTwice() {
        // With is_assist at "0" the start screen shows SkinView rows; the coins are set both in
        // the data's user object and on each user record.
        server.config().addProperty("is_assist", "0");
        server.data().getAsJsonObject("user").addProperty("coins", 100);
        for (StubServer.User u : server.users()) u.coins = 100;
        try {
            launch();
        } finally {
            // The finally resets the data's coins and is_assist but leaves the users' coin fields
            // at 100.
            server.data().getAsJsonObject("user").addProperty("coins", 0);
            server.config().addProperty("is_assist", "1");
        }
        SkinView row = null;
        for (SkinView v : AppHost.all(h.top().getWindow().getDecorView(), SkinView.class, new ArrayList<>())) {
            // The loop keeps overwriting row, so the last SkinView titled 皮肤工坊 is the one tapped.
            if ("皮肤工坊".contentEquals(((TextView) v.findViewById(R.id.tv_title)).getText())) row = v;
        }
        assertNotNull(h.describe(), row);
        row.findViewById(R.id.root).performClick(); // the user scrolls to the row and taps it
        h.settle();
        assertTrue(h.describe(), h.top() instanceof AssistDetailsActivity);
        assertEquals("皮肤工坊", text(R.id.tv_title));
        assertEquals("下载", text(R.id.tv_download));

        h.tap("tv_download");
        assertTrue(h.waitFor(() -> "安装".equals(text(R.id.tv_download)), 15000));
        assertInstallThroughProvider("com.stub.skin.pack.apk");
        File apk = new File(downloadDir(), "com.stub.skin.pack.apk");
        // A fixed timestamp; finding it unchanged at the end shows the second tap reused the file
        // without writing it again.
        assertTrue(apk.setLastModified(1_000_000_000_000L));

        h.install();
        // After installing, the button is tapped again and the test waits for an install request.
        h.tap("tv_download");
        assertTrue(h.waitFor(() -> h.lastInstallRequest() != null, 5000));
        assertEquals(1_000_000_000_000L, apk.lastModified());
    }
}
