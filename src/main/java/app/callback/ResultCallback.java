/*
 * Receives download state for one url; every callback carries the url so a listener can skip
 * events for other files.
 */
package app.callback;

import java.io.File;

/**
 * 下载回调
 */
public interface ResultCallback {

    void onPaused(String url);

    void onConnected(int percent, String url);

    void onError(int id, String message, String url);

    void onFileReady(File file, String url);

    void onPending(int percent, String url);

    void onProgress(int percent, String url);
}
