/*
 * Keeps a process-wide instance and sets up shared services at startup: preferences, a package
 * manager hook, stored user data, the ad SDK, Umeng analytics and the APK downloader. It counts
 * started activities to detect when the whole app moves between foreground and background. When
 * the last activity stops, it picks an ad type to show on return, unless ModManager reports
 * launched. When the first activity starts again, it measures time away, shows a splash screen or
 * interstitial for the picked type, then resets. Observers register through a lazily created
 * ChangeNotifier and receive objects passed to notifyObservers.
 */
package cn.ralnovan.task;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import app.ad.manager.AdManager;
import app.ad.manager.AdPostManager;
import app.ad.manager.ModManager;
import app.api.presenter.ApiPresenter;
import app.apk.ApkManager;
import app.config.AppConstants;
import app.hook.PackageManagerHook;
import app.net.api.NetworkUtils;
import app.pager.ChangeNotifier;
import app.user.UserManager;
import app.util.DeviceUtils;
import app.util.PrefsStore;

import cn.ralnovan.task.start.ReSplashActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import lib.log.Logger;

import java.util.Observable;
import java.util.Observer;

public class App extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned at the start of onCreate, so it is null before the application is created.
     */
    public static App instance;
    public static final String TAG = "AppGame";
    public static boolean debugFlag = false;
    /**
     * Callers can clear this to skip the ad for one return to the foreground; onEnterForeground
     * always sets it back to true.
     */
    public static boolean resumeAdAllowed = true;
    public static boolean skinTabEnabled = false;
    public static boolean skinHeaderOnFirstTabOnly = false;

    // 状态变量
    public Activity activeActivity;
    /**
     * Zero means no ad. It is set when the app goes to the background and reset to zero after each
     * foreground entry.
     */
    public int resumeAdType;
    public boolean initialized = false;
    /**
     * Started minus stopped activities. Only the 0→1 and 1→0 transitions trigger foreground and
     * background handling.
     */
    public int activityCount = 0;
    /**
     * Set on every activity pause, not only when the app leaves. The measured duration therefore
     * runs from the last pause, e.g. a pause at 10_000 and a return at 25_000 gives 15_000 ms.
     */
    public long backgroundTs;
    public ChangeNotifier notifier;
    public long backgroundDuration;

    public static App getInstance() {
        return instance;
    }

    /**
     * The notifier is created on the first add, so removing or clearing observers before any add
     * does nothing.
     */
    public void addObserver(Observer observer) {
        if (notifier == null) {
            notifier = new ChangeNotifier();
        }
        notifier.addObserver(observer);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public long getBackgroundDuration() {
        return backgroundDuration;
    }

    /**
     * Whole seconds, truncated, e.g. 15_500 ms gives 15. Zero or a negative duration gives 0.
     */
    public int getBackgroundSeconds() {
        long duration = backgroundDuration;
        if (duration > 0) {
            try {
                return (int) (duration / 1000);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Null until onCreate has set the static instance.
     */
    public Context getContext() {
        if (instance != null) {
            return instance.getApplicationContext();
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return activeActivity;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void clearObservers() {
        if (notifier != null) {
            notifier.deleteObservers();
        }
    }

    public void removeObserver(Observer observer) {
        if (notifier != null) {
            notifier.deleteObserver(observer);
        }
    }

    public void markBackgroundTime() {
        backgroundTs = System.currentTimeMillis();
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Nothing is published if no observer was ever added.
     */
    public void notifyObservers(Object obj) {
        ChangeNotifier notifier = this.notifier;
        if (notifier != null) {
            notifier.publish(obj);
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each new activity clears the last measured time away.
        backgroundDuration = 0;
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
        backgroundTs = System.currentTimeMillis();
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        activeActivity = activity;
        int previousCount = activityCount;
        activityCount = previousCount + 1;
        // A previous count of zero means no activity was visible, so this start brings the app to
        // the foreground.
        if (previousCount == 0) {
            onEnterForeground();
        }
    }

    public void onActivityStopped(Activity activity) {
        int remaining = activityCount - 1;
        activityCount = remaining;
        // Reaching zero means the last started activity has stopped and the app is in the
        // background.
        if (remaining == 0) {
            onEnterBackground();
        }
    }

    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works during the initialisation calls that follow.
        instance = this;
        // Preferences are initialised before user data is loaded from them.
        PrefsStore.getInstance().init(getApplicationContext());
        PackageManagerHook.installHook(this);
        Logger.setDebug(false);
        UserManager.getInstance().loadFromPrefs();
        // Registered here, so the very first activity start reaches onEnterForeground. At that
        // point backgroundTs and resumeAdType are still 0, so no ad shows on a cold start.
        registerActivityLifecycleCallbacks(this);
        AdManager.getInstance().initSdk(getApplicationContext());
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // The site id is passed as the Umeng channel. The device type is 1 and no push secret is
        // given.
        UMConfigure.init(getApplicationContext(), AppConstants.UMENG_APP_KEY, NetworkUtils.getInstance().getSiteId(), 1, null);
        ApkManager.getInstance().initDownloader(this);
    }

    private void onEnterBackground() {
        // While ModManager reports launched, no type is picked, and resumeAdType keeps its reset
        // value of 0.
        if (ModManager.getInstance().isLaunched()) {
            return;
        }
        this.resumeAdType = DeviceUtils.getInstance().nextAdType();
    }

    private void onEnterForeground() {
        // backgroundTs stays 0 only until the first pause, or after onTerminate.
        if (backgroundTs > 0) {
            backgroundDuration = System.currentTimeMillis() - backgroundTs;
        }
        // The ad type picked on leaving: 3 splash, 1 full-screen, 2 insert. A false
        // resumeAdAllowed skips it once.
        if (resumeAdAllowed && resumeAdType == 3) {
            // The splash ad is requested first, then ReSplashActivity is started. NEW_TASK is
            // required because this starts from the application context.
            AdManager.getInstance().loadSplash(AdPostManager.getInstance().getSplashCode(), null);
            startActivity(new Intent(this, ReSplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (resumeAdAllowed && resumeAdType > 0) {
            // Type 1 uses the full-screen config's ad code; any other positive type, such as 2,
            // uses the insert code.
            String code = resumeAdType == 1 ? AdPostManager.getInstance().getFullConfig().getAd_code() : AdPostManager.getInstance().getInsertCode();
            AdManager.getInstance().showInterstitialAuto(activeActivity, code, null);
        }
        // Resetting both values makes the skip last one return only and stops a picked type from
        // being reused.
        resumeAdAllowed = true;
        resumeAdType = 0;
    }

    public void onTerminate() {
        super.onTerminate();
        clearObservers();
        unregisterActivityLifecycleCallbacks(this);
        ApiPresenter.getInstance().release();
        backgroundTs = 0;
        backgroundDuration = 0;
    }
}
