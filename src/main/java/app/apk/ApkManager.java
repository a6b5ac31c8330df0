/*
 * Downloads APK files through FileDownloader, checks what it downloaded, and hands the result to
 * the installer or to a launcher for installed apps, all through one shared instance.
 * initDownloader must run at application start before download or downloadFile queue any task.
 * Download events are read from the current listener field at event time and forwarded to that
 * ResultCallback; with no listener, a finished file goes straight to installApk. downloadPath is
 * shared state: every downloadFile call overwrites it, and getDownloadFile, isDownloaded and the
 * timeout restart all read it. A file counts as downloaded only if it starts with one of the two
 * header byte arrays and the package manager reads a positive version code from it.
 */
package app.apk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.callback.ResultCallback;

import cn.ralnovan.task.App;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ApkManager {

    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile ApkManager instance;
    /**
     * When null, completed downloads open the system installer instead of calling back.
     */
    public ResultCallback listener;
    /**
     * Directory for saved files; downloadFile replaces it on each call and falls back to the app's
     * default directory when it is empty.
     */
    public String downloadPath;
    /**
     * Compared by matchesPackageName; a null or empty value never matches.
     */
    public String packageName;
    public String targetPackage;

    // Zip文件头标识
    public byte[] zipHeaderLocal = new byte[]{0x50, 0x4b, 0x03, 0x04};
    /**
     * isApkFile accepts a file whose first four bytes equal either this array or zipHeaderLocal.
     */
    public byte[] zipHeaderEnd = new byte[]{0x50, 0x4b, 0x05, 0x06};

    /**
     * Static accessors that the anonymous download listener uses, so each event reads the listener
     * and path current at that moment rather than the ones set when the task started.
     */
    public static ResultCallback getListener(ApkManager manager) {
        return manager.listener;
    }

    public static String getDownloadPath(ApkManager manager) {
        return manager.downloadPath;
    }

    public static ApkManager getInstance() {
        if (instance == null) {
            synchronized (ApkManager.class) {
                if (instance == null) {
                    instance = new ApkManager();
                }
            }
        }
        return instance;
    }

    public ApkManager() {
    }

    /**
     * True only when the file named after the URL exists under downloadPath and yields a version
     * code above 0; an empty downloadPath, a missing file or an archive the package manager cannot
     * parse all give false.
     */
    public boolean isDownloaded(Context context, String url) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        File file = getDownloadFile(url);
        if (file != null && file.isFile() && file.exists() && getApkVersionCode(context.getApplicationContext(), file.getAbsoluteFile()) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns null until downloadPath is set, either directly or by a download.
     */
    public File getDownloadFile(String url) {
        if (TextUtils.isEmpty(downloadPath)) {
            return null;
        }

        return new File(downloadPath, getFileName(url));
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMimeType(File file) {
        String name = file.getName();
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole name
        // is used. For example, "Game.APK" becomes "apk", and a type the lookup doesn't know gives
        // null.
        String type = name.substring(name.lastIndexOf(".") + 1);
        String suffix = type.toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
    }

    public String getDownloadDirectory(Context context) {
        return context.getExternalFilesDir("Skin/Download/").getAbsolutePath();
    }

    /**
     * Strips everything up to the last slash, then any query. For example, a URL ending in
     * "/files/app.apk?v=2" gives "app.apk?v=2", then "app.apk"; a URL with no slash keeps its
     * whole text.
     */
    public String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // 获得最后一个/之后的部分
        url = url.substring(url.lastIndexOf("/") + 1);

        // 判断是否包含?号
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        return url;
    }

    // 获取Apk版本号
    public int getApkVersionCode(Context context, File file) {
        // Returns 0 for a null context, a missing file, a file without the expected header, or one
        // the package manager cannot parse, so callers can treat a value above 0 as a readable
        // APK.
        if (context == null) {
            return 0;
        }

        int versionCode = 0;

        if (file.exists() && isApkFile(file)) {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        }

        return versionCode;
    }

    /**
     * Sets up the download engine once with 15-second connect and read timeouts; download tasks
     * depend on this running first.
     */
    public void initDownloader(Application app) {
        FileDownloader.setupOnApplicationOnCreate(app)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000)
                        .readTimeout(15000)))
                .connectionCountAdapter(new FileDownloadHelper.ConnectionCountAdapter() {
                    @Override
                    public int determineConnectionCount(int downloadId, String filename, String path, long length) {
                        // Every task uses three connections, whatever its file name or length.
                        return 3;
                    }
                })
                .commit();
    }

    // 安装
    public void installApk(Context context, File file) {
        // Does nothing when the file is null or missing; every exception thrown while building or
        // starting the intent is caught and printed, so install failures never reach the caller.
        if (context == null) {
            return;
        }

        // 提醒用户安装
        if (file != null && file.exists()) {
            try {
                //【弹出安装对话框】发送Action为android.intent.action.View的intent，并传入file所代表文件的Uri以及set它的MIME type
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From Android 7.0 a file Uri can't be shared with another app, so a FileProvider
                // content Uri is used; its authority, the package name plus ".Provider", must
                // match a provider declared in the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // provider authorities
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".Provider", file);
                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    //版本在7.0以上是不能直接通过uri访问的
                } else {
                    // Older versions take a plain file Uri, with the MIME type looked up from the
                    // file extension.
                    intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
                }

                // Needed because the context may be the application context, which cannot start an
                // activity without a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public boolean matchesPackageName(String installedPackage) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(installedPackage)) {
            return false;
        }

        return packageName.equals(installedPackage);
    }

    /**
     * Exact, case-sensitive match; null or empty on either side never matches.
     */
    public boolean matchesTargetPackage(String installedPackage) {
        if (TextUtils.isEmpty(targetPackage) || TextUtils.isEmpty(installedPackage)) {
            return false;
        }

        return targetPackage.equals(installedPackage);
    }

    // 应用是否已经安装
    public boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws when the package isn't installed; any throwable is read as not
        // installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (Throwable e) {
        }

        return false;
    }

    public boolean isApkFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.isDirectory()) {
            return false;
        }

        // Stays false for a file shorter than four bytes, a read error, or a header that matches
        // neither array; any ZIP archive passes, not only an APK.
        boolean isZip = false;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte magic[] = new byte[4];
            int numRead = is.read(magic, 0, magic.length);
            if (numRead == magic.length &&
                    (Arrays.equals(zipHeaderLocal, magic) || Arrays.equals(zipHeaderEnd, magic))) {
                isZip = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    // The stream is closed in finally on every path, and a failing close is
                    // ignored.
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        return isZip;
    }

    /**
     * Pausing makes the library call paused for each task, which reaches the listener as onPaused.
     */
    public void stopDownloads() {
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Returns the shared instance for chaining.
     */
    public ApkManager setListener(ResultCallback listener) {
        this.listener = listener;
        return instance;
    }

    public void setPackageName(String packageName) {
        if (packageName == null) {
            this.packageName = null;
        } else {
            // A null argument clears the field; any other value is stored as a new String built
            // from it.
            this.packageName = new StringBuilder(packageName).toString();
        }
    }

    public void setTargetPackage(String targetPackage) {
        if (targetPackage == null) {
            this.targetPackage = null;
        } else {
            this.targetPackage = new StringBuilder(targetPackage).toString();
        }
    }

    public ApkManager setDownloadPath(String path) {
        this.downloadPath = path;
        return instance;
    }

    /**
     * Returns quietly when the package name is empty or the context is null. A package that isn't
     * installed makes getPackageInfo throw, which is caught; an app with no launcher activity
     * gives a null intent and nothing starts.
     */
    public void launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (context == null) {
            return;
        }

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return;
            }

            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces any flags already on the launch intent, so NEW_TASK is added
                // afterward.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the current downloadPath, so an empty one falls back to the default directory.
     */
    public void download(String url) {
        downloadFile(url, downloadPath);
    }

    public void downloadFile(String url, String directory) {
        // Stored before the URL check, so even a call that fails on an empty URL replaces the
        // shared path.
        this.downloadPath = directory;

        // An empty URL is reported as an error with code 0 and never reaches the downloader.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError(0, "download path is empty", url);
            }

            return;
        }

        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = getDownloadDirectory(App.getInstance().getContext());
        }

        // Passing true to setPath marks downloadPath as a directory, so the downloader chooses the
        // file name within it.
        FileDownloader
                .getImpl()
                .create(url)
                .setPath(downloadPath, true)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void blockComplete(BaseDownloadTask task) {
                        // completed does the work on the main thread
                    }

                    // Rebuilds the full path from the directory and the name taken from the URL.
                    // For example, directory ".../Download" and a URL ending in "/app.apk?v=2"
                    // give ".../Download/app.apk".
                    @Override
                    public void completed(BaseDownloadTask task) {
                        // a finished file that is reused comes back without its file name
                        String path = task.getPath() + File.separator + getFileName(task.getUrl());
                        File file = new File(path);

                        if (ApkManager.getListener(ApkManager.this) != null) {
                            ApkManager.getListener(ApkManager.this).onFileReady(file, task.getUrl());
                        } else {
                            // 弹出安装对话框
                            installApk(App.getInstance().getContext(), file);
                        }
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String status, boolean paused, int current, int total) {
                        // Percent comes from a float division. For example, 2500 of 10000 bytes
                        // gives 25. A negative total gives a negative result, which is clamped to
                        // 0.
                        int percent = (int) ((float) current / total * 100);
                        if (percent < 0) {
                            percent = 0;
                        }

                        if (ApkManager.getListener(ApkManager.this) != null) {
                            ApkManager.getListener(ApkManager.this).onConnected(percent, task.getUrl());
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable throwable) {
                        //失败
                        if ("timeout".equals(throwable.getLocalizedMessage())) {
                            // Each timeout restarts the same URL into the current downloadPath;
                            // any other error goes to the listener with the task id as its code.
                            downloadFile(task.getUrl(), getDownloadPath(ApkManager.this));
                            return;
                        }

                        if (ApkManager.getListener(ApkManager.this) != null) {
                            ApkManager.getListener(ApkManager.this).onError(task.getId(), throwable.getLocalizedMessage(), task.getUrl());
                        }
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (ApkManager.getListener(ApkManager.this) != null) {
                            ApkManager.getListener(ApkManager.this).onPaused(task.getUrl());
                        }
                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Computed and clamped the same way as in connected.
                        int percent = (int) ((float) soFarBytes / totalBytes * 100);
                        if (percent < 0) {
                            percent = 0;
                        }

                        if (ApkManager.getListener(ApkManager.this) != null) {
                            ApkManager.getListener(ApkManager.this).onPending(percent, task.getUrl());
                        }
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Not clamped here, so a negative total gives a negative percent.
                        int percent = (int) ((float) soFarBytes / totalBytes * 100);

                        if (ApkManager.getListener(ApkManager.this) != null) {
                            ApkManager.getListener(ApkManager.this).onProgress(percent, task.getUrl());
                        }
                    }

                    // Retry and warn events are ignored and never reach the listener.
                    @Override
                    public void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                    }
                })
                .start();

    }

}
