/*
 * Gathers device, channel and connectivity facts for the networking layer through a lazily created
 * singleton. buildCommonParams assembles the device and channel fields that BaseEngine passes to
 * HttpClientInitializer. getSiteId and getCachedNetworkType keep their values in instance fields
 * so later calls skip the lookup. isNetworkAvailable lets BaseEngine choose the wording of its
 * error messages.
 */
package app.net.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import app.BuildConfig;
import app.util.DeviceUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.main.data.ChannelInfo;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {
    public static final String TAG = "NetUtils";

    /**
     * Codes reported by getNetworkType. Detection that matches neither wifi nor mobile leaves
     * NET_TYPE_UNKNOWN.
     */
    public static final String NET_TYPE_WIFI = "1";
    public static final String NET_TYPE_MOBILE = "2";
    public static final String NET_TYPE_UNKNOWN = "2";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public static volatile NetworkUtils INSTANCE;
    /**
     * Filled by the first getCachedNetworkType call and kept until setCachedNetworkType replaces
     * it.
     */
    public String cachedNetworkType;
    /**
     * Fallback source for the site id, read lazily and kept once non-empty.
     */
    public String channelName;


    public static NetworkUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (NetworkUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkUtils();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Prefers the site id from channel info. Otherwise it reads the CHANNEL_NAME metadata value,
     * repeating that lookup on later calls only while the stored value is still empty.
     */
    public String getSiteId() {
        ChannelInfo info = DeviceUtils.getInstance().getChannelInfo(App.getInstance().getContext());
        if (info != null && !TextUtils.isEmpty(info.getSite_id())) {
            return info.getSite_id();
        }
        if (TextUtils.isEmpty(channelName)) {
            channelName = DeviceUtils.getInstance().getMetaData(App.getInstance().getContext(), "CHANNEL_NAME");
        }
        return channelName;
    }

    public String getNetworkType() {
        String network = NET_TYPE_UNKNOWN;
        try {
            ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Requires an active network that is connected and in the CONNECTED state.
                // Anything else, and any exception, leaves NET_TYPE_UNKNOWN.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                        switch (activeNetwork.getType()) {
                            case ConnectivityManager.TYPE_MOBILE:
                                network = NET_TYPE_MOBILE;
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                network = NET_TYPE_WIFI;
                                break;
                            default:

                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return network;
    }

    /**
     * getNetworkType never returns empty, so detection runs only once. Passing null or empty to
     * setCachedNetworkType makes the next call detect again.
     */
    public String getCachedNetworkType() {
        if (TextUtils.isEmpty(cachedNetworkType)) {
            cachedNetworkType = getNetworkType();
        }
        return cachedNetworkType;
    }

    public Map<String, String> buildCommonParams() {
        String device_id = DeviceUtils.getInstance().getDeviceId();
        Map<String, String> map = new HashMap<>();
        String strBrand = Build.BRAND;
        String strModel = Build.MODEL;
        // The brand is left out when the model already contains it. Brand Foo, model Foo 7 and
        // release 12 give Foo 7 12, while model Z7 gives Foo Z7 12.
        String sysVersion = (strModel.contains(strBrand) ?
                "" : strBrand + " ") + strModel + " " + Build.VERSION.RELEASE;


        map.put("device_id", device_id);
        map.put("package_name", BuildConfig.packageName);
        map.put("sys_version", sysVersion);
        map.put("app_version", String.valueOf(BuildConfig.versionCode));

        ChannelInfo info = DeviceUtils.getInstance().getChannelInfo(App.getInstance().getContext());
        // With channel info, all four channel fields are copied as given. Without it, only site_id
        // (via getSiteId) and a soft_id of 0 are set, with no node keys.
        if (info != null) {
            map.put("site_id", info.getSite_id());
            map.put("soft_id", info.getSoft_id());
            map.put("node_id", info.getNode_id());
            map.put("node_url", info.getNode_url());
        } else {
            map.put("site_id", getSiteId());
            map.put("soft_id", "0");
        }
        map.put("app_name", DeviceUtils.getInstance().getAppName());
        return map;
    }


    /**
     * Uses isAvailable, not isConnected. A null manager throws inside the try and so also yields
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void setCachedNetworkType(String cachedNetworkType) {
        this.cachedNetworkType = cachedNetworkType;
    }
}
