/*
 * Acts as a process-wide facade for backend calls. Each request method forwards to a lazily built
 * ApiRequester, and this object attaches itself to that requester as its view; release detaches
 * and drops it, so the next call builds a fresh one. It also caches the app config and UI strings.
 * setAppConfig, which ApiRequester calls after a config fetch, applies the config's ad and tab
 * switches and persists its strings to PrefsStore. When memory is empty, getAppConfig falls back
 * to AppConfigStore and getStrings falls back to the prefs copy.
 */
package app.api.presenter;

import android.text.TextUtils;

import app.ad.manager.AdManager;
import app.ad.manager.AdPostManager;
import app.api.contract.ApiCallback;
import app.api.contract.ApiContract;
import app.util.AppConfigStore;
import app.util.PrefsStore;

import cn.ralnovan.task.App;
import cn.ralnovan.task.mod.data.WindowAppInfo;
import cn.ralnovan.task.user.data.AppConfig;
import cn.ralnovan.task.user.data.Strings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class ApiPresenter implements ApiContract.ViewContract {

    public static final String TAG = "ApiPresenter";

    /**
     * Kept volatile so the unlocked fast path in getInstance never sees a half-built object.
     */
    public static volatile ApiPresenter instance;

    public ApiRequester requester;
    /**
     * Static, unlike the other fields, so the cached config is held at class level rather than on
     * the singleton.
     */
    public static AppConfig appConfig;
    public Strings strings;
    public WindowAppInfo windowAppInfo;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check under the lock stops two threads from each creating one.
     */
    public static ApiPresenter getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ApiPresenter.class) {
            if (instance == null) {
                instance = new ApiPresenter();
            }
        }
        return instance;
    }

    /**
     * Both view callbacks are empty, so request outcomes reach callers only through their
     * ApiCallback.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void showError(int error, String content) {

    }

    public void fetchUserInfo(final ApiCallback callback) {
        getRequester().fetchUserInfo(callback);
    }

    /**
     * Loads from AppConfigStore on first use and caches the result through setAppConfig, which
     * also reapplies its ad, tab and strings side effects. It never returns null: with nothing
     * stored it hands back a fresh empty AppConfig, and that object is not cached.
     */
    public AppConfig getAppConfig() {
        if (appConfig == null) {
            final AppConfig config = AppConfigStore.getInstance().loadConfig(App.getInstance().getContext());
            if (config != null) {
                setAppConfig(config);
            }
        }
        if (appConfig != null) {
            return appConfig;
        } else {
            return new AppConfig();
        }
    }

    public void fetchAppConfig(final ApiCallback callback) {
        getRequester().fetchAppConfig(callback);
    }

    public WindowAppInfo getWindowAppInfo() {
        return windowAppInfo;
    }

    /**
     * Builds the requester on demand and attaches this presenter as its view before returning it,
     * so every forwarded call runs on an attached requester.
     */
    public ApiRequester getRequester() {
        if (requester == null) {
            requester = new ApiRequester();
            requester.attachView(this);
        }
        return requester;
    }

    public void fetchRewardConfig(final String position, final String num, final ApiCallback callback) {
        getRequester().fetchRewardConfig(position, num, callback);
    }

    /**
     * Lookup order is memory first, then the cached config's strings (which setStrings also
     * persists), then the JSON copy under the "strings" prefs key. When all three are empty it
     * returns a new Strings without caching it, so the next call looks again.
     */
    public Strings getStrings() {
        if (strings == null && appConfig != null && appConfig.getStrings() != null) {
            setStrings(appConfig.getStrings());
        }
        // fall back to the copy cached in prefs
        if (strings == null) {
            final String json = PrefsStore.getInstance().getString("strings", null);
            if (!TextUtils.isEmpty(json)) {
                final Gson gson = new Gson();
                // The TypeToken gives Gson the target type when parsing the prefs copy; the parsed
                // object then becomes the in-memory copy.
                strings = gson.fromJson(json, new TypeToken<Strings>() {
                }.getType());
            }
        }
        return strings != null ? strings : new Strings();
    }

    public void refreshUser(final ApiCallback callback) {
        getRequester().refreshUser(callback);
    }

    public boolean hasAppConfig() {
        return (getAppConfig() != null);
    }

    /**
     * Detaches before dropping the reference so the old requester no longer holds this view; a
     * later request method recreates and reattaches one through getRequester.
     */
    public void release() {
        if (requester != null) {
            requester.detachView();
            requester = null;
        }
    }

    public void claimAssist(final String id, final String adType, final ApiCallback callback) {
        getRequester().claimAssist(id, adType, callback);
    }

    public void fetchSettlement(final ApiCallback callback) {
        getRequester().fetchSettlement(callback);
    }

    public void settleVideo(final String videoId, final String is_click, final ApiCallback callback) {
        getRequester().settleVideo(videoId, is_click, callback);
    }

    public void reportAd(final String upload_stage, final String ad_source, final String ad_code, final ApiCallback callback) {
        getRequester().reportAd(upload_stage, ad_source, ad_code, callback);
    }

    public void unlockAssist(final String sceneType, final String gid, final ApiCallback callback) {
        getRequester().unlockAssist(sceneType, gid, callback);
    }

    public void setWindowAppInfo(WindowAppInfo windowAppInfo) {
        this.windowAppInfo = windowAppInfo;
    }

    /**
     * A non-null value is serialized with Gson into the "strings" prefs key. Passing null clears
     * only the in-memory copy; the prefs entry stays, so the next getStrings reads it back.
     */
    public void setStrings(Strings strings) {
        this.strings = strings;
        if (strings != null) {
            final Gson gson = new Gson();
            final String json = gson.toJson(strings);
            PrefsStore.getInstance().putString("strings", json);
        }
    }

    /**
     * config must be non-null because it is dereferenced at once. A getTopon_forbid of "1" turns
     * AdManager off, and nothing here turns it back on. skinTabEnabled is recomputed on every call
     * and is true only when getIs_assist is "0". Strings are replaced only when the config carries
     * some, and the ad code config is handed to AdPostManager each time.
     */
    public void setAppConfig(final AppConfig config) {
        appConfig = config;
        if ("1".equals(config.getTopon_forbid())) {
            AdManager.getInstance().setEnabled(false);
        }
        App.skinTabEnabled = "0".equals(config.getIs_assist());

        if (config.getStrings() != null) {
            setStrings(config.getStrings());
        }
        AdPostManager.getInstance().setAdvConfig(config.getAd_code_config());
    }
}
