/*
 * Process-wide helper that holds device and app details, looked up once and cached in fields: app
 * name and oaid (backed by PrefsStore), channel info, device id, and counters that rotate ad
 * types. Channel info comes from META-INF/channelconfig.json inside the installed APK, with the
 * channelconfig.json asset as fallback, and both go through parseChannelInfo. getDeviceId prefers
 * the oaid on Android Q and later and the IMEI below that, then falls back to ANDROID_ID. loadTabs
 * turns server tab ids into fragments, while nextAdType and isBlackListedAppInstalled read their
 * rules from ApiPresenter's app config.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.api.presenter.ApiPresenter;
import app.fragment.AssistFragment;
import app.fragment.MineFragment;
import app.fragment.SkinFragment;

import cn.ralnovan.task.App;
import cn.ralnovan.task.main.data.ChannelInfo;
import cn.ralnovan.task.main.data.Tabs;
import cn.ralnovan.task.user.data.Foreground;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class DeviceUtils {
    /**
     * Built lazily by the double-checked lock in getInstance; volatile so other threads see the
     * finished object.
     */
    public static volatile DeviceUtils instance;

    public static final String TAG = "DeviceUtils";

    /**
     * Internal tab states used by loadTabs: target id "1" maps to 0 rather than to one of these,
     * and ids "2", "3" and "4" map to these three in order.
     */
    public static final int STATE_SKIN = 1;
    public static final int STATE_PROPERTY = 2;
    public static final int STATE_MINE = 3;

    /**
     * In-memory copies of the values stored under "app_name" and "oaid" in PrefsStore, filled by
     * the first getter call or by the setters.
     */
    public String appName;
    public String oaid;

    /**
     * Null until getChannelInfo parses one of its sources; if both fail it stays null, and the
     * next call tries again.
     */
    public ChannelInfo channelInfo;

    /**
     * Ads of each kind left in the current round; nextAdType refills all three from the config
     * only when every one is zero.
     */
    public int fullScreenAdCount = 0;
    public int tableScreenAdCount = 0;
    public int startScreenAdCount = 0;

    public static DeviceUtils getInstance() {
        if (instance == null) {
            synchronized (DeviceUtils.class) {
                if (instance == null) {
                    instance = new DeviceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Gets two lists of equal length and matching order, or two nulls when no titles were given.
     */
    public interface TabsCallback {
        void onTabsLoaded(List<Fragment> fragments, List<Tabs> titles);
    }

    /**
     * Linear scan with equals, so matching is exact and case-sensitive.
     */
    private boolean containsString(List<String> list, String str) {
        for (String s : list) {
            if (s.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fallback source for channel info from the app's assets; gives null when the asset is
     * missing, empty or fails to parse.
     */
    private ChannelInfo loadChannelConfigFromAssets(Context context) {
        String json = readAssetText(context, "channelconfig.json");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return parseChannelInfo(json);
    }

    /**
     * Keeps line breaks by appending a newline to each line, unlike the asset readers, and uses
     * the platform default charset. The stream is not closed here; getChannelInfo closes the
     * ZipFile, which also closes the streams it handed out.
     */
    private String readStream(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            buffer.append(line + "\n");
        }
        return buffer.toString();
    }

    /**
     * Any Gson failure is swallowed and reported as null, the same as empty input, so callers
     * cannot tell the two apart.
     */
    private ChannelInfo parseChannelInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<ChannelInfo>() {
            }.getType());
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Builds fragments and tab entries in one pass and keeps only tabs with target id "1" to "4".
     * A null target id makes the string switch throw NullPointerException.
     */
    public void loadTabs(List<Tabs> titles, TabsCallback callback) {
        if (callback == null) {
            return;
        }
        if (titles != null && titles.size() > 0) {
            List<Fragment> fragmentList = new ArrayList<>();
            List<Tabs> resultTabs = new ArrayList<>();
            for (int i = 0; i < titles.size(); i++) {
                Tabs tabs = titles.get(i);
                // A new Tabs holding only the target id and text, so the callback never receives
                // the caller's objects.
                Tabs newTabs = new Tabs(tabs.getTarget_id(), tabs.getText());
                int state = -1;
                // Any other id leaves state at -1, matches no case and is dropped from both lists.
                // For ids "2", "5", "4" the result is SkinFragment(0, "1") and MineFragment, with
                // two tabs.
                switch (tabs.getTarget_id()) {
                    case "1":
                        state = 0;
                        break;
                    case "2":
                        state = STATE_SKIN;
                        break;
                    case "3":
                        state = STATE_PROPERTY;
                        break;
                    case "4":
                        state = STATE_MINE;
                        break;
                }

                switch (state) {
                    case 0:
                        if (App.skinTabEnabled) {
                            // The index passed is the output position, so the first page gets 0
                            // even when earlier tabs were dropped.
                            fragmentList.add(new SkinFragment(fragmentList.size(), "3"));
                        } else {
                            fragmentList.add(new AssistFragment());
                        }
                        resultTabs.add(newTabs);
                        break;
                    case STATE_SKIN:
                        // Each SkinFragment gets its position in fragmentList, which equals its
                        // index in resultTabs because both lists always grow together.
                        fragmentList.add(new SkinFragment(fragmentList.size(), "1"));
                        resultTabs.add(newTabs);
                        break;
                    case STATE_PROPERTY:
                        fragmentList.add(new SkinFragment(fragmentList.size(), "2"));
                        resultTabs.add(newTabs);
                        break;
                    case STATE_MINE:
                        fragmentList.add(new MineFragment());
                        resultTabs.add(newTabs);
                        break;
                }
            }
            // Called on the caller's thread, even when every tab was dropped and both lists are
            // empty.
            callback.onTabsLoaded(fragmentList, resultTabs);
        } else {
            // Null or empty titles give null lists, not empty ones, so callbacks must handle both.
            callback.onTabsLoaded(null, null);
        }
    }

    /**
     * Reads an asset through the App context and joins its lines with no separator, so "a\nb"
     * comes back as "ab". Any failure, such as a missing asset, gives null.
     */
    public String readAssetFile(String fileName) {
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        try {
            InputStream inputStream = App.getInstance().getContext().getAssets().open(fileName);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            StringBuilder resultBuilder = new StringBuilder("");
            String text;
            while ((text = reader.readLine()) != null)
                resultBuilder.append(text);
            // The readers are closed here and again in finally; closing an already closed reader
            // has no effect.
            reader.close();
            inputStreamReader.close();
            return resultBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 解析html
     */
    public Spanned parseHtml(String htmlString) {
        // Null or empty input gives an empty SpannableString, so the result is never null.
        if (TextUtils.isEmpty(htmlString)) {
            return new SpannableString("");
        }
        Spanned span;
        try {
            // If parsing throws, the raw text is shown unformatted with its tags left in.
            span = Html.fromHtml(htmlString);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            span = new SpannableString(htmlString);
        }
        return span;
    }

    /**
     * 获取App名字
     */
    public String getAppName() {
        // PrefsStore is read only while the cached name is empty, so an empty stored name means a
        // prefs lookup on every call.
        if (TextUtils.isEmpty(appName)) {
            appName = PrefsStore.getInstance().getStringDefault("app_name");
        }
        return appName;
    }

    /**
     * 获取渠道信息
     */
    public ChannelInfo getChannelInfo(Context context) {
        // Tries the APK's META-INF entry first. A missing entry makes getEntry return null and
        // getInputStream throw; the empty catch swallows that, and the finally block then tries
        // the asset.
        if (channelInfo == null) {
            // sourceDir is the path of the installed base APK, opened as a zip to read files
            // packed under META-INF.
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zf = null;
            try {
                zf = new ZipFile(sourceDir);
                String channelconfig = readStream(zf.getInputStream(zf.getEntry("META-INF/channelconfig.json")));
                channelInfo = parseChannelInfo(channelconfig);
            } catch (Exception e) {
            } finally {
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Sits in finally so the asset fallback runs after any failure above, including a
                // parse that returned null.
                if (channelInfo == null) {
                    channelInfo = loadChannelConfigFromAssets(context);
                }
            }
        }
        return channelInfo;
    }

    /**
     * Set only when an oaid or IMEI is found; the ANDROID_ID fallback is returned without being
     * cached and is read again on every call.
     */
    public String cachedDeviceId;

    /**
     * 获取设备id
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        // getOaid already turns empty, "0" and any value containing "0000" into null.
        String dId = getOaid();
        // From Q on only the oaid counts and the IMEI is not tried at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!TextUtils.isEmpty(dId)) {
                cachedDeviceId = dId;
            }
        } else {
            String imei = getImei(App.getInstance().getContext());
            // Below Q the IMEI wins over the oaid, and an IMEI of "0" counts as missing.
            if (!TextUtils.isEmpty(imei) && !"0".equals(imei)) {
                cachedDeviceId = imei;
            } else if (!TextUtils.isEmpty(dId)) {
                cachedDeviceId = dId;
            }
        }
        if (TextUtils.isEmpty(cachedDeviceId)) {
            return readAndroidId(App.getInstance().getContext());
        } else {
            return cachedDeviceId;
        }
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted or when the lookup throws; exceptions are
     * printed, not rethrown.
     */
    @SuppressLint("HardwareIds")
    public String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            } else {
                imei = tm.getDeviceId();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Last-resort id, read from the system secure settings.
     */
    private String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * 读取应用的META-DATA属性
     */
    public String getMetaData(Context context, String key) {
        // Returns the value's toString, so an integer meta-data of 10 gives "10". An absent key or
        // a failed package lookup gives an empty string.
        PackageManager pm = context.getPackageManager();
        Object value = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (Exception e) {
        }
        return (value != null ? value : new String()).toString();
    }

    /**
     * Loads from PrefsStore only while the cache is empty. The cache keeps the raw value and the
     * filter below runs on every call, so a stored "00000000-0000" always yields null.
     */
    public String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            oaid = PrefsStore.getInstance().getStringDefault("oaid");
        }
        if (TextUtils.isEmpty(oaid) || oaid.contains("0000") || "0".equals(oaid)) {
            return null;
        }
        return oaid;
    }

    /**
     * Returns true at the first listed name that exactly matches an installed non-system package.
     * A null or empty list returns false without querying installed apps.
     */
    public boolean isBlackListedAppInstalled() {
        List<String> blacklist = ApiPresenter.getInstance().getAppConfig().getBlack_package();
        if (blacklist == null || blacklist.size() <= 0) {
            return false;
        }
        List<String> packageNames = getNonSystemPackages();
        for (int i = 0; i < blacklist.size(); i++) {
            if (containsString(packageNames, blacklist.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns 1, 2 or 3 for full-screen, table-screen and start-screen ads, draining the counts in
     * that order, and 0 when all are spent. Counts 2, 1, 0 give 1, 1, 2; the call after that
     * reloads the config and starts over. A null config, or one whose counts all parse to zero,
     * returns 0.
     */
    public int nextAdType() {
        if (fullScreenAdCount == 0 && tableScreenAdCount == 0 && startScreenAdCount == 0) {
            Foreground config = ApiPresenter.getInstance().getAppConfig().getChange_app_ad_config();
            if (config != null) {
                fullScreenAdCount = AdCountParser.toInt(config.getFull_screen_ad());
                tableScreenAdCount = AdCountParser.toInt(config.getTable_screen_ad());
                startScreenAdCount = AdCountParser.toInt(config.getStart_screen_ad());
            }
        }

        if (fullScreenAdCount > 0) {
            fullScreenAdCount -= 1;
            if (fullScreenAdCount < 0) {
                fullScreenAdCount = 0;
            }
            return 1;
        } else if (tableScreenAdCount > 0) {
            tableScreenAdCount -= 1;
            if (tableScreenAdCount < 0) {
                tableScreenAdCount = 0;
            }
            return 2;
        } else if (startScreenAdCount > 0) {
            startScreenAdCount -= 1;
            if (startScreenAdCount < 0) {
                startScreenAdCount = 0;
            }
            return 3;
        }

        return 0;
    }


    /**
     * Rounds value/max*100 to two decimals half-up, so percent(3, 1) gives 33.33. With max 0 the
     * float is Infinity or NaN, the BigDecimal constructor throws, and 0 is returned.
     */
    public double percent(int max, int value) {
        float per = (value / (float) max) * 100;
        try {
            return new BigDecimal(per).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0f;
    }

    /**
     * Like readAssetFile but with a caller-supplied context; lines are joined with no separator
     * and null is returned on failure.
     */
    public String readAssetText(Context context, String fileName) {
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            StringBuilder resultBuilder = new StringBuilder("");
            String text;
            while ((text = reader.readLine()) != null)
                resultBuilder.append(text);
            reader.close();
            inputStreamReader.close();
            return resultBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Keeps only apps whose flags lack FLAG_SYSTEM, so updated system apps, which still carry that
     * flag, are left out.
     */
    public List<String> getNonSystemPackages() {
        PackageManager pm = App.getInstance().getContext().getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists apps that were removed while their data was kept.
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // 调用系统API，获取所有包名的列表
        List<String> list = new ArrayList<String>();
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                list.add(app.packageName);
            }
        }
        return list;
    }

    /**
     * Caches even an empty or null name but persists only a non-empty one, so an empty cached name
     * makes getAppName fall back to the stored value.
     */
    public void setAppName(String appName) {
        this.appName = appName;
        if (!TextUtils.isEmpty(appName)) {
            PrefsStore.getInstance().putString("app_name", appName);
        }
    }

    /**
     * Empty or null input is ignored entirely, leaving both the cache and the stored value as they
     * were.
     */
    public void setOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            this.oaid = oaid;
            PrefsStore.getInstance().putString("oaid", this.oaid);
        }
    }

    /**
     * Looks up the app label into a local only; nothing is returned or stored.
     */
    public void logAppLabel() {
        Context applicationContext = App.getInstance().getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        String applicationLabel;
        try {
            applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), 67108864);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        applicationLabel = (String) packageManager.getApplicationLabel(applicationInfo);  //获取应用的名字
    }
}
