package cn.ralnovan.task;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The host's part of running the app under Robolectric, shared by the start command and the tests:
 * it starts the backend stand-in, launches the manifest's launcher intent, follows the activities
 * the app starts and finishes (Robolectric only records them), starts the services the app asks
 * for, lets the main looper and the app's background threads run, and does what a user does
 * (tap, back, leave the app, install a downloaded APK). The app's own classes do the jobs.
 */
public class AppHost {
    private static StubServer server;

    /** Starts the backend stand-in once per JVM and points the app's API setting at it, unless one is given (then null). */
    public static StubServer server() {
        if (server == null && System.getProperty("api.base") == null) {
            // Port 0 lets the system pick a free port.
            server = StubServer.start(0);
            // The property is set before launch, so the app reads the stub's address.
            System.setProperty("api.base", server.baseUrl());
        }
        return server;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int toastCount;

    /** Grants the phone-state permission as a user would at the prompt and starts the launcher. */
    public AppHost launch() {
        server();
        // the device has free storage (Robolectric reports none), and FileProvider's static root
        // cache starts empty as in a new process (Robolectric gives each test new folders)
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir(null).getParentFile(), 100000, 90000, 90000);
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return settle();
    }

    /** Starts one activity of the app, as the system does for a recorded start. */
    public Activity start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> top = stack.peek();
            // A finishing or already stopped top is not paused again.
            boolean cover = top != null && !top.get().isFinishing() && !stopped.contains(top.get());
            if (cover) {
                // The top is paused before the new activity is set up and stopped after it, in the
                // system's order.
                top.pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            // Results are routed only for a request code >= 0 that has a caller.
            if (requestCode >= 0 && top != null) {
                caller.put(c.get(), new Object[] {top, requestCode});
            }
            stack.push(c);
            if (cover) {
                top.stop();
                stopped.add(top.get());
            }
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("not an activity of the app: " + intent, e);
        }
    }

    /** Activities the host has stopped (covered, or the user left the app). */
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
    private final java.util.Map<Activity, Object[]> caller = new java.util.HashMap<>();

    /** Runs the main looper, the recorded starts and the background threads until nothing moves. */
    public AppHost settle() {
        int quiet = 0;
        // Settling stops after 6 quiet rounds in a row, or after 400 rounds at most. Each quiet
        // round sleeps 25 ms so background threads can post, which gives at least 150 ms of real
        // time before it returns.
        for (int round = 0; round < 400 && quiet < 6; round++) {
            boolean moved = step();
            quiet = moved ? 0 : quiet + 1;
            if (!moved) {
                sleep(25);
            }
        }
        return this;
    }

    private boolean step() {
        boolean moved = false;
        Looper main = Looper.getMainLooper();
        if (!shadowOf(main).isIdle()) {
            shadowOf(main).idle();
            moved = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            moved = true;
        }
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Inserting at 0 reverses the drain order before the starts are replayed.
            started.add(0, next);
        }
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null) {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(top.get()).getNextStartedActivityForResult()) != null) {
                forResult.add(r);
            }
        }
        for (Intent intent : started) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResult) {
                // The match is by identity: only the same Intent object recorded with
                // startActivityForResult gets its request code, and any other start uses -1.
                if (r.intent == intent) {
                    requestCode = r.requestCode;
                }
            }
            // Intents for other packages are only logged. One with the APK type is kept for
            // install().
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent, requestCode);
            } else {
                if (APK.equals(intent.getType())) {
                    installRequest = intent;
                }
                System.out.println("[host] the system handles: " + intent);
            }
            moved = true;
        }
        List<ActivityController<? extends Activity>> done = new ArrayList<>();
        for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            // Finishing activities are removed wherever they sit in the stack, not only at the
            // top.
            if (c.get().isFinishing()) {
                done.add(c);
                it.remove();
            }
        }
        if (!done.isEmpty()) {
            finish(done);
            moved = true;
        }
        return moved;
    }

    /** Ends finished activities in the system's order: pause, result and resume below, stop, destroy. */
    private void finish(List<ActivityController<? extends Activity>> done) {
        for (ActivityController<? extends Activity> c : done) {
            if (!stopped.contains(c.get())) {
                c.pause();
            }
        }
        ActivityController<? extends Activity> top = stack.peek();
        for (ActivityController<? extends Activity> c : done) {
            Object[] to = caller.remove(c.get());
            // A result is delivered only when the caller is the activity now on top.
            if (to != null && to[0] == top) {
                shadowOf(top.get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
            }
        }
        // The new top is restarted only if it had been stopped.
        if (top != null && stopped.remove(top.get())) {
            top.restart().resume();
        }
        for (ActivityController<? extends Activity> c : done) {
            // An activity already stopped skips stop; the remove also drops it from the set.
            if (!stopped.remove(c.get())) {
                c.stop();
            }
            c.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Every start builds a new service instance with flags 0 and startId 1. Failures are
            // printed, not thrown.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (Exception e) {
            System.out.println("[host] service not started: " + intent + " " + e);
        }
    }

    /** Moves the clock (delayed posts run), then settles. */
    public AppHost advance(long millis) {
        long left = millis;
        while (left > 0) {
            // The clock moves in slices of at most 500 ms, with a settle between them, so
            // background replies land before later delayed posts run. For example, advance(1200)
            // moves 500, 500, then 200.
            long slice = Math.min(left, 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            left -= slice;
            settle();
        }
        return this;
    }

    /** Waits until the condition holds, moving the clock by small steps (bounded). */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long maxMillis) {
        // With maxMillis 2000 there are 9 loop checks and one final check. The clock has moved
        // 2250 ms by the final check.
        for (long t = 0; t <= maxMillis; t += 250) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return condition.getAsBoolean();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The showing dialog on top of the screen, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered, and only while it is showing.
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps a view of the screen (the top dialog first) found by id name or by its text; a pager ends its page change at once. */
    public AppHost tap(String what) {
        View v = find(what);
        if (v == null) {
            throw new IllegalStateException("no view '" + what + "' on " + describe());
        }
        v.performClick();
        scrollPagers(v.getRootView());
        return settle();
    }

    public View find(String what) {
        List<View> roots = new ArrayList<>();
        // The dialog is searched first, so its views win over the screen behind it.
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            View v = find(root, what);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View view, String what) {
        // Hidden or off-screen views are skipped together with their whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (what.equals(idName(view)) || view instanceof TextView && what.contentEquals(((TextView) view).getText())) {
            View v = view;
            // The walk climbs to the first clickable ancestor. If there is none, the matched view
            // itself is returned.
            while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v != null && v.isClickable() ? v : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched last to first, so the child drawn on top wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View v = find(group.getChildAt(i), what);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Swipes up the middle of the screen, as a user does, until a view (id name or text) is in sight (bounded). */
    public AppHost scroll(String what) {
        View decor = top().getWindow().getDecorView();
        // A swipe starts at 60% of the height and makes 10 moves of 1/40 each, a quarter of the
        // screen. On a 2000 px screen it goes from 1200 to 700.
        float x = decor.getWidth() / 2f, y = decor.getHeight() * 0.6f, dy = decor.getHeight() / 40f;
        // There are at most 20 swipes before it gives up.
        for (int swipe = 0; swipe < 20 && find(what) == null; swipe++) {
            long t = android.os.SystemClock.uptimeMillis();
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * dy, 0));
            }
            // the finger rests before it lifts: no fling
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 10 * dy, 0));
            settle();
        }
        if (find(what) == null) {
            throw new IllegalStateException("no view '" + what + "' after scrolling " + describe());
        }
        return this;
    }

    /** Picks a bottom tab of the main screen; the pagers end their page change at once. */
    public AppHost tab(int index) {
        View decor = top().getWindow().getDecorView();
        // The main screen must hold a TabLayout, or this call fails.
        find(decor, com.google.android.material.tabs.TabLayout.class).getTabAt(index).select();
        scrollPagers(decor);
        return settle();
    }

    private static void scrollPagers(View view) {
        if (view instanceof androidx.viewpager.widget.ViewPager) {
            // completeScroll(false) is private in ViewPager, so it is reached by reflection.
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(view, "completeScroll", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollPagers(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The first view of a type under a root (a user sees it by its look, not by its id). */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every view of a type under a root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    public AppHost back() {
        if (dialog() != null) {
            dialog().onBackPressed();
        } else {
            top().onBackPressed();
        }
        return settle();
    }

    /** The user leaves the app for some seconds (e.g. to use another app) and comes back. */
    public AppHost leave(int seconds) {
        ActivityController<? extends Activity> top = stack.peek();
        // The top is added to stopped so that a start made while away does not pause or stop it a
        // second time.
        top.pause().stop();
        stopped.add(top.get());
        settle();
        // The clock moves all at once, with no settle in the middle, as if the user were away that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        stopped.remove(top.get());
        top.restart().resume();
        return settle();
    }

    private static final String APK = "application/vnd.android.package-archive";

    /** The user confirms the app's last install request: the package appears and PACKAGE_ADDED is broadcast. */
    public AppHost install() {
        if (installRequest == null) {
            throw new IllegalStateException("the app asked to install nothing");
        }
        // The request's data is read through the content resolver, so a FileProvider URI works.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(installRequest.getData())) {
            File apk = File.createTempFile("install", ".apk");
            java.nio.file.Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            // The request is cleared first, so a second install() without a new request throws.
            installRequest = null;
            return installPackage(info.packageName);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("can't read " + installRequest.getData(), e);
        }
    }

    /** A package is present on the device (installed before start, or just installed). */
    public AppHost installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher entry is registered so that a launch intent for the package resolves.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {
            {
                activityInfo = new android.content.pm.ActivityInfo();
                activityInfo.packageName = packageName;
                activityInfo.name = packageName + ".Main";
                activityInfo.applicationInfo = info.applicationInfo;
            }
        });
        // Receivers get a "package:" URI, whose scheme-specific part is the package name.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        return settle();
    }

    /** The newest install request the app made (an ACTION_VIEW of an APK), or null. */
    public Intent lastInstallRequest() {
        return installRequest;
    }

    private Intent installRequest;

    /** What a user sees: the top activity, its texts and tappable views, a dialog, new toasts. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        out.append("screen: ").append(top() == null ? "(none)" : top().getClass().getName()).append('\n');
        if (top() != null) {
            dump(top().getWindow().getDecorView(), out);
        }
        if (dialog() != null) {
            out.append("dialog: ").append(dialog().getClass().getName()).append('\n');
            dump(dialog().getWindow().getDecorView(), out);
        }
        // The toast line appears only when a toast is new since the last describe. Because
        // describe updates the count, calling it has a side effect.
        if (ShadowToast.shownToastCount() > toastCount) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastCount = ShadowToast.shownToastCount();
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        String id = idName(view);
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (text || view.isClickable() && id != null) {
            out.append("  ").append(view.isClickable() ? "[button] " : "").append(id == null ? "" : "#" + id + " ");
            out.append(text ? "\"" + ((TextView) view).getText().toString().replace('\n', ' ') + "\"" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }

    static String idName(View view) {
        // Only app resource ids (package byte 0x7f, e.g. 0x7f0a0012 >>> 24 == 0x7f) get a name;
        // framework and generated ids give null.
        if (view.getId() >>> 24 != 0x7f) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Saves a PNG of the top screen (real pixels in NATIVE graphics mode). */
    public void screenshot(File png) {
        try {
            View decor = top().getWindow().getDecorView();
            // The size is at least 1x1, because createBitmap rejects a 0 size.
            int w = Math.max(decor.getWidth(), 1);
            int h = Math.max(decor.getHeight(), 1);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            // The dialog is drawn over the screen from the bitmap's top-left corner.
            if (dialog() != null) {
                dialog().getWindow().getDecorView().draw(new Canvas(bmp));
            }
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            System.out.println("[host] no screenshot: " + e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
