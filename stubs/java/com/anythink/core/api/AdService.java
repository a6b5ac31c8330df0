// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: the plain ad
// service behind the stand-in's ad classes. No network: a load succeeds when ATSDK.init had a
// non-empty app id and the placement id is non-empty, and every answer comes on the main looper.
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

public final class AdService {
    static final String TAG = "ATSDK";
    /** The text of the stand-in ads (ad screen, splash); tapping it is the ad click. */
    public static final String AD_TEXT = "广告";
    /** The code of every failure: a Kuaishou no-ad code (the network ATAdInfo reports). */
    public static final String ERROR_CODE = "40003";
    /** The app the clicked ad advertises: a tiny APK the build puts on the classpath. */
    static final String ADVERTISED_APK = "com.stub.advertised.app.apk";

    static String appId;
    static final Set<String> loading = new HashSet<>();
    static final Set<String> ready = new HashSet<>();

    public interface Answer {
        /** error is null when the ad loaded. */
        void done(AdError error);
    }

    public static AdError error(String desc) {
        return new AdError(ERROR_CODE, desc);
    }

    /**
     * Loads a placement and answers on the main looper. A non-null key (kind + placement id) tracks
     * the ad for checkAdStatus and take: loading until the answer, ready after a success.
     */
    public static void load(String key, String placementId, Answer answer) {
        AdError error = TextUtils.isEmpty(appId) ? error("SDK not initialised: ATSDK.init had no app id")
                : TextUtils.isEmpty(placementId) ? error("empty placement id") : null;
        if (key != null) {
            loading.add(key);
        }
        post(() -> {
            if (key != null) {
                loading.remove(key);
                if (error == null) {
                    ready.add(key);
                }
            }
            if (error != null) {
                Log.w(TAG, "load " + placementId + " failed: " + error.getFullErrorInfo());
            }
            answer.done(error);
        });
    }

    public static ATAdStatusInfo status(String key) {
        return new ATAdStatusInfo(loading.contains(key), ready.contains(key));
    }

    /** Takes the loaded ad for a show; false when none is ready. */
    public static boolean take(String key) {
        return ready.remove(key);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A tappable text view of the stand-in ads; tests find it by its text. */
    public static TextView label(Context context, String text, float sp, int background, View.OnClickListener click) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(background);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 12, 24, 12);
        view.setOnClickListener(click);
        return view;
    }

    /**
     * The click's download: the advertised APK lands where the Kuaishou SDK saves its downloads
     * (firm id 28, see ATAdInfo), the folder the app watches for that network.
     */
    public static void saveAdvertisedApk(Context context) {
        File dir = context.getExternalFilesDir("ksadsdk/Download/");
        try (InputStream in = AdService.class.getResourceAsStream("/stubapk/" + ADVERTISED_APK)) {
            if (in == null) {
                Log.w(TAG, "no /stubapk/" + ADVERTISED_APK + " on the classpath (tools/stub-apks.sh makes it)");
                return;
            }
            File file = new File(dir, ADVERTISED_APK);
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.i(TAG, "ad click downloaded " + file);
        } catch (Exception e) {
            Log.w(TAG, "ad click download failed", e);
        }
    }
}
