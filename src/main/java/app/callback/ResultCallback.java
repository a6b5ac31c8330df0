package app.callback;

import java.io.File;

/**
 * 下载回调
 */
public interface ResultCallback {

    void onPath(String path);

    void onProgress(int percent, String path);

    void onTriple(int id, String message, String path);

    void onFileReady(File file, String path);

    void onFinish(int percent, String path);

    void onStatus(int percent, String path);
}
