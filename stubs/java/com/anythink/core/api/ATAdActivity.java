// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: the full-screen
// ad screen of a reward video or an interstitial, built in code. The ad ("广告") is the click, and
// saves the advertised APK; "关闭" (or back) closes. The "video" ends PLAY_MILLIS after it starts.
package com.anythink.core.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.proxy.BaseProxyActivity;

public class ATAdActivity extends BaseProxyActivity {
    public static final long PLAY_MILLIS = 3000;

    /** What one show reports, in the calling ad's own callbacks. */
    public interface Events {
        void onShow();

        void onClick();

        /** The play ended before a close (reward videos reward here). */
        default void onPlayEnd() {
        }

        void onClose();
    }

    /** The show waiting for its screen; a newer show replaces it. */
    private static Events pending;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Events events;

    public static void start(Activity activity, Events events) {
        pending = events;
        activity.startActivity(new Intent(activity, ATAdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        events = pending;
        pending = null;
        if (events == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.addView(AdService.label(this, AdService.AD_TEXT, 48, Color.rgb(230, 120, 20), v -> {
            AdService.saveAdvertisedApk(this);
            events.onClick();
        }), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(AdService.label(this, "关闭", 18, Color.argb(160, 0, 0, 0), v -> close()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        handler.post(events::onShow);
        handler.postDelayed(events::onPlayEnd, PLAY_MILLIS);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /** The close is reported while this screen is still alive, then the screen goes. */
    private void close() {
        if (events == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        Events closed = events;
        events = null;
        closed.onClose();
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
