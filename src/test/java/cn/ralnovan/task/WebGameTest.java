/*
 * Drives the app under Robolectric to check its web page screen and its full-screen H5 game. Each
 * test sets config on the StubServer, launches through AppHost and reaches WebActivity or
 * FullGameActivity. It then plays the page by calling the WebView's recorded Chrome client,
 * download listener and JavaScript interface directly. Assertions read the shadow WebView's record
 * of loaded urls, reloads and goBack calls, along with the activity on top and the toasts shown.
 */
package cn.ralnovan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ralnovan.task.activity.FullGameActivity;
import cn.ralnovan.task.activity.MainActivity;
import cn.ralnovan.task.activity.WebActivity;
import cn.ralnovan.task.main.widget.SkinView;

import com.google.gson.JsonPrimitive;
import com.slaves.idyll.waive.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * Web page and H5 game. The WebView is Robolectric's: the tests follow the app's side (the url it
 * loads, its settings, JS interface and client callbacks) and play the page's part through the clients.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGameTest {
    private final StubServer server = AppHost.server();
    private final AppHost h = new AppHost();

    @After
    public void restore() {
        // Puts back both values a test may change: the launch tests expect MainActivity under "0",
        // and the game test expects server.baseUrl() + "/files/game.html" from this game_url.
        server.setConfig("is_majia", new JsonPrimitive("0"));
        server.setConfig("game_url", new JsonPrimitive("{base}/files/game.html"));
    }

    /**
     * Looks the view up in whatever activity is on top at each call, so it only works once the
     * page or game screen is in front.
     */
    private WebView web() {
        return h.top().findViewById(R.id.web_view);
    }

    private ShadowWebView shadowWeb() {
        return shadowOf(web());
    }

    /** Opens the web page of an unlocked skin row of the skin tab (the user scrolls to it and taps it). */
    private WebActivity openSkinPage(String desc) {
        // Runs the clock five seconds past launch, then switches to tab index 1 before searching
        // that screen.
        h.launch().advance(5000).tab(1);
        // Matches a row by its tv_desc text, using contentEquals because getText gives a
        // CharSequence. Only the first match is tapped. If nothing matches, no click happens and
        // the assertion below fails with the screen description.
        for (SkinView v : AppHost.all(h.top().getWindow().getDecorView(), SkinView.class, new ArrayList<>())) {
            if (desc.contentEquals(((TextView) v.findViewById(R.id.tv_desc)).getText())) {
                v.findViewById(R.id.root).performClick();
                // Settling lets the started activity be created so it becomes top.
                h.settle();
                break;
            }
        }
        assertTrue(h.describe(), h.top() instanceof WebActivity);
        return (WebActivity) h.top();
    }

    @Test
    public void skinRowOpensPageWithTitleRefreshHistoryAndBanner() {
        WebActivity page = openSkinPage("新手礼包");
        // The row leads to complete.html on the server, with JavaScript and DOM storage on and the
        // banner label "横幅广告" shown.
        assertEquals(server.baseUrl() + "/files/complete.html", shadowWeb().getLastLoadedUrl());
        assertTrue(web().getSettings().getJavaScriptEnabled());
        assertTrue(web().getSettings().getDomStorageEnabled());
        assertTrue(h.describe(), h.describe().contains("横幅广告"));

        // the page loads and names itself
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh);
        // Progress below 100 shows the spinner and 100 hides it, so the order 40 then 100 matters.
        shadowWeb().getWebChromeClient().onProgressChanged(web(), 40);
        assertTrue(swipe.isRefreshing());
        shadowWeb().getWebChromeClient().onProgressChanged(web(), 100);
        assertFalse(swipe.isRefreshing());
        shadowWeb().getWebChromeClient().onReceivedTitle(web(), "任务完成");
        assertEquals("任务完成", ((TextView) page.findViewById(R.id.tv_bar_title)).getText().toString());

        // pull to refresh reloads the page
        pullDown(swipe);
        assertEquals(1, shadowWeb().getReloadInvocations());

        // back walks the page history, then closes the page
        shadowWeb().setCanGoBack(true);
        h.back();
        assertEquals(1, shadowWeb().getGoBackInvocations());
        assertTrue(h.top() == page);
        shadowWeb().setCanGoBack(false);
        h.tap("iv_back");
        assertTrue(h.top() instanceof MainActivity);
    }

    @Test
    public void downloadLinkGoesToTheBrowserAndClosesThePage() {
        WebActivity page = openSkinPage("新手礼包");
        String apk = server.baseUrl() + "/files/com.stub.skin.pack.apk";
        // Arguments are url, user agent, content disposition, mime type and length 541. The
        // expected answer is an ACTION_VIEW intent for that url, and the page finishing.
        shadowWeb().getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 541);
        Intent browser = shadowOf(h.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(apk, browser.getDataString());
        assertTrue(page.isFinishing());
        h.settle();
        assertTrue(h.top() instanceof MainActivity);
    }

    @Test
    public void pageWithoutUrlClosesAtOnce() {
        h.launch().advance(5000);
        // Started with no url in the intent, the page finishes during settle and leaves
        // MainActivity on top.
        h.start(new Intent(h.app, WebActivity.class), -1);
        h.settle();
        assertTrue(h.describe(), h.top() instanceof MainActivity);
    }

    @Test
    public void majiaOpensFullScreenGameThatAnswersThePageAndLeavesOnDoubleBack() {
        // is_majia "1" makes launch end in FullGameActivity instead of MainActivity.
        server.setConfig("is_majia", new JsonPrimitive("1"));
        h.launch().advance(5000);
        assertTrue(h.describe(), h.top() instanceof FullGameActivity);
        assertEquals(server.baseUrl() + "/files/game.html", shadowWeb().getLastLoadedUrl());
        assertTrue(web().getSettings().getJavaScriptEnabled());
        assertTrue(h.describe(), h.describe().contains("横幅广告"));

        // the page calls injectedObject.setJsContent, from its JS thread
        FullGameActivity.JsBridge bridge = (FullGameActivity.JsBridge) shadowWeb().getJavascriptInterface("injectedObject");
        assertNotNull(bridge);
        // Called off the main thread as page JavaScript would be. joinQuietly waits up to 5 s,
        // then settle runs what the bridge posted, which loads "javascript:" + the second argument
        // + "()".
        Thread js = new Thread(() -> bridge.setJsContent("{\"level\":1}", "continue_game"));
        js.start();
        joinQuietly(js);
        h.settle();
        assertEquals("javascript:continue_game()", shadowWeb().getLastLoadedUrl());

        // back once: a toast, still playing; again after 2 s: a toast again; then twice quickly: leaves
        int toasts = ShadowToast.shownToastCount();
        h.back();
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(h.top() instanceof FullGameActivity);
        // 2100 ms is past the two-second window, so this back only toasts again (count +2) and the
        // game does not finish.
        h.advance(2100);
        h.back();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(h.top().isFinishing());
        // 1000 ms later is inside the window, so this second back leaves; top may then be null.
        h.advance(1000);
        h.back();
        assertTrue(h.top() == null || !(h.top() instanceof FullGameActivity));
    }

    @Test
    public void gameWithoutConfiguredUrlLoadsTheBuiltInAddress() {
        server.setConfig("is_majia", new JsonPrimitive("1"));
        // An empty game_url falls back to the address built into the app.
        server.setConfig("game_url", new JsonPrimitive(""));
        h.launch().advance(5000);
        assertTrue(h.describe(), h.top() instanceof FullGameActivity);
        assertEquals("https://games.example/play", shadowWeb().getLastLoadedUrl());
    }

    /** The user drags the page down from its top. */
    private void pullDown(SwipeRefreshLayout swipe) {
        // The drag starts at y=10, moves twenty steps of 40 px to y=810 (800 px in all) and lifts
        // at t+300, at mid-width.
        long t = android.os.SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, 810, 0));
        // host: Robolectric draws no frames, so the spinner's view animation (whose end starts the refresh) is
        // drawn here frame by frame as the clock moves
        for (int i = 0; i < 10; i++) {
            for (int c = 0; c < swipe.getChildCount(); c++) {
                drawChild(swipe, swipe.getChildAt(c));
            }
            h.advance(100);
        }
    }

    private static void drawChild(ViewGroup parent, View child) {
        try {
            // drawChild is protected in ViewGroup, hence reflection. A 1x1 canvas is enough
            // because only the drawing time drives the animation.
            java.lang.reflect.Method draw = ViewGroup.class.getDeclaredMethod("drawChild", android.graphics.Canvas.class, View.class, long.class);
            draw.setAccessible(true);
            draw.invoke(parent, new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)),
                    child, android.os.SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible method fails the test at once instead of skipping the
            // refresh.
            throw new IllegalStateException(e);
        }
    }

    private static void joinQuietly(Thread t) {
        try {
            // Waits at most 5 s. An interrupt restores the thread's flag instead of dropping it.
            t.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
