/*
 * Creates one Handler on the main looper the first time it is needed; removeCallbacks drops every
 * callback and message still pending on it.
 */
package app.util.handler;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    public Handler mainHandler;

    public Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public void removeCallbacks() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

}
