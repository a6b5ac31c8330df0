/*
 * Tracks up to three reward task slots (keys 0, 1 and 2 for the index, pangle and secondary tasks)
 * and finds the APK that an ad download left on disk. Before a download, prepareFiles(firmId)
 * snapshots one ad directory, and setPositionByCode records which directory code ("1", "3" or "5")
 * applies. Later, findCurrentFile lists that directory again through loadFiles and lets pickFile
 * choose the file that differs from the snapshot. It keeps that file only if the package manager
 * can read a package name from it. launchActivity opens the screen that matches a slot's task
 * type, and all state lives in one lazily created instance.
 */
package app.ad.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.activity.TaskCpaActivity;
import cn.ralnovan.task.activity.TaskCplActivity;
import cn.ralnovan.task.activity.TaskRewardActivity;
import cn.ralnovan.task.main.data.RewardTask;

import app.config.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RewardTaskManager {

    /**
     * --------------------------------------------------------------------
     * 1类型任务 文件处理
     */
    public List<File> pangleFiles;
    /**
     * Resolved once in the static block; it becomes "" when external storage is unavailable, and
     * loadFiles then falls back to byteDownloadDir for code "1".
     */
    public static String pangleDownloadDir;


    /**
     * --------------------------------------------------------------------
     * 3类型任务 文件处理
     */
    public List<File> apkCacheFiles;
    /**
     * Primary directory for code "3"; when it holds no files, loadFiles lists internalApkCacheDir
     * instead.
     */
    public static String externalApkCacheDir;
    public static String internalApkCacheDir;


    /**
     * --------------------------------------------------------------------
     * 5类型任务 文件处理
     */
    public List<File> externalDownloadFiles;
    /**
     * Primary directory for code "5", with internalDownloadDir as its fallback in loadFiles.
     */
    public static String externalDownloadDir;
    public static String internalDownloadDir;

    public String installedPackageName;
    /**
     * Directory code "1", "3" or "5" read by findCurrentFile; set only through setCurrentPosition,
     * which also marks the manager initialized, and not cleared by reset.
     */
    public String currentPosition;

    /**
     * Fallback that loadFiles lists for code "1" when pangleDownloadDir has no files.
     */
    public static String byteDownloadDir;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile RewardTaskManager instance;


    /**
     * Slot for key 1; getTask, positionTag, hasType and getCloseMode read all three slots through
     * their getters, never the fields directly.
     */
    public RewardTask pangleTask;
    public RewardTask indexTask;
    public RewardTask secondaryTask;

    /**
     * Both flags are cleared by reset; initialized is set by setCurrentPosition.
     */
    public boolean initialized;
    public boolean ready;

    static {
        // Runs when the class is first loaded, so App must already exist; every directory below is
        // resolved once and never refreshed. While external storage is unavailable, pathOf gives ""
        // for an external one: nothing is listed there and loadFiles turns to the internal fallback.
        Context applicationContext = App.getInstance().getApplicationContext();

        /** 快手下载目录 */
        externalDownloadDir = pathOf(applicationContext.getExternalFilesDir("ksadsdk/Download/"));

        //内置快手下载目录
        internalDownloadDir = applicationContext.getFilesDir().getAbsolutePath() + "/files/ksadsdk/Download/";

        /** 广点通缓存目录 */
        externalApkCacheDir = pathOf(applicationContext.getExternalCacheDir()) + "/com_qq_e_download/apk/";

        //内置广点通缓存目录
        internalApkCacheDir = applicationContext.getFilesDir().getAbsolutePath() + "/cache/com_qq_e_download/apk/";

        /** 穿山甲下载目录 */
        pangleDownloadDir = pathOf(applicationContext.getExternalFilesDir("Download/pangle_com.byted.pangle/"));

        byteDownloadDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ByteDownload/";
    }

    /**
     * Null-safe absolute path, so the static block does not throw on a missing storage directory.
     */
    private static String pathOf(File dir) {
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public static RewardTaskManager getInstance() {
        if (instance == null) {
            synchronized (RewardTaskManager.class) {
                if (instance == null) {
                    instance = new RewardTaskManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the package name inside an APK file, or null for a missing path or a directory. For
     * an archive the package manager cannot parse, getPackageArchiveInfo returns null, and the
     * exception from reading packageName is caught, so the result is also null.
     */
    private String readPackageName(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        String path = file.getAbsolutePath();
        try {
            PackageManager pm = App.getInstance().getPackageManager();
            PackageInfo packageInfo = pm
                    .getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private String readPackageNameFromPath(String path) {
        return readPackageName(new File(path));
    }


    /**
     * Maps key 0, 1 or 2 to "index", "p1" or "p2" only when that slot holds a task with a
     * non-empty type; any other key or empty slot gives null, which makes launchActivity return
     * early. These tags are the ones getCloseMode accepts.
     */
    private String positionTag(int key) {
        String p = null;
        switch (key) {
            case 0:
                if (getIndexTask() != null && !TextUtils.isEmpty(getIndexTask().getType())) {
                    p = "index";
                }
                break;
            case 1:
                if (getPangleTask() != null && !TextUtils.isEmpty(getPangleTask().getType())) {
                    p = "p1";
                }
                break;
            case 2:
                if (getSecondaryTask() != null && !TextUtils.isEmpty(getSecondaryTask().getType())) {
                    p = "p2";
                }
            default:
                break;
        }
        return p;
    }


    /**
     * 设置当前位置编码，并标记为已初始化
     */

    public void setCurrentPosition(String position) {
        // Any position, even null, marks the manager initialized.
        setInitialized(true);
        this.currentPosition = position;
    }


    public void setApkCacheFiles(List<File> apkCacheFiles) {
        this.apkCacheFiles = apkCacheFiles;
    }

    public void setInstalledPackageName(String installedPackageName) {
        this.installedPackageName = installedPackageName;
    }

    /**
     * 记录关联的文件列表
     */
    public void setExternalDownloadFiles(List<File> externalDownloadFiles) {
        this.externalDownloadFiles = externalDownloadFiles;
    }

    /**
     * 注入文件信息，以便关联缓存文件
     *
     * @param firmId 任务类型
     */
    public void prepareFiles(int firmId) {
        // Must run before the download so the snapshot excludes the new file. Firm 15 fills
        // pangleFiles, 28 fills externalDownloadFiles and 8 fills apkCacheFiles, matching the
        // codes that toTypeCode gives ("1", "5", "3"); any other firm leaves every snapshot as it
        // was.
        List<File> files;
        /** 穿山甲下载目录 */
        if (15 == firmId) {
            files = loadFiles(pangleDownloadDir, AppConstants.tabOne);
            setPangleFiles(files);
        } else if (28 == firmId) {
            /** 快手下载目录 */
            files = loadFiles(externalDownloadDir, AppConstants.tabFive);
            setExternalDownloadFiles(files);
        } else if (8 == firmId) {//广点通
            /** 广点通缓存目录 */
            files = loadFiles(externalApkCacheDir, AppConstants.tabThree);
            setApkCacheFiles(files);
        }
    }


    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }


    public void setReady(boolean ready) {
        this.ready = ready;
    }


    public void setIndexTask(RewardTask indexTask) {
        this.indexTask = indexTask;
    }


    public void setPangleTask(RewardTask task) {
        pangleTask = task;
    }


    public void setSecondaryTask(RewardTask task) {
        secondaryTask = task;
    }


    public void setPangleFiles(List<File> pangleFiles) {
        this.pangleFiles = pangleFiles;
    }

    /**
     * Type "1" gets package, download path and step; "0" and "2" share the reward screen with only
     * the position tag; "3" gets the full task details plus the key. Any other type, an empty slot
     * or a key outside 0 to 2 starts nothing.
     */
    public void launchActivity(int curClickActionType) {
        RewardTask task = getTask(curClickActionType);
        String positionTag = positionTag(curClickActionType);

        if (TextUtils.isEmpty(positionTag)) {
            return;
        }

        if (task == null) {
            return;
        }
//        按类型跳转对应界面
        if ("1".equals(task.getType())) {
            Context context = App.getInstance().getApplicationContext();
            Intent intent = new Intent(context, TaskCpaActivity.class);
            intent.putExtra("package_name", task.getPackage_name());
            intent.putExtra("path", task.getDown_path());
            intent.putExtra("step", task.getStep());
            intent.putExtra("position", positionTag);
            // Required because the activity is started from the application context rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if ("0".equals(task.getType()) || "2".equals(task.getType())) {
            Context context = App.getInstance().getApplicationContext();
            Intent intent = new Intent(context, TaskRewardActivity.class);
            intent.putExtra("position", positionTag);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if ("3".equals(task.getType())) {
            Context context = App.getInstance().getApplicationContext();
            Intent intent = new Intent(context, TaskCplActivity.class);
            intent.putExtra("id", task.getCpl_id());
            intent.putExtra("package_name", task.getPackage_name());
            intent.putExtra("position", positionTag);
            intent.putExtra("clickAction", curClickActionType);
            intent.putExtra("title", task.getTitle());
            intent.putExtra("tips", task.getTips());
            intent.putExtra("icon", task.getIcon());
            intent.putExtra("down_url", task.getDown_url());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Lists the directory for code "1", "3" or "5" now and compares it with the snapshot that
     * prepareFiles took for that code; any other code, null included, returns null. The first
     * check sits outside the else-if chain, but the codes exclude each other, so at most one
     * branch runs.
     */
    public File findFile(String positionCode) {
        File file = null;
        List<File> currentFiles;
        if ("1".equals(positionCode)) {
            currentFiles = loadFiles(pangleDownloadDir, positionCode);
            file = pickFile(pangleFiles, currentFiles);
        }


        if ("3".equals(positionCode)) {
            currentFiles = loadFiles(externalApkCacheDir, positionCode);
            file = pickFile(apkCacheFiles, currentFiles);
        } else if ("5".equals(positionCode)) {
            currentFiles = loadFiles(externalDownloadDir, positionCode);
            file = pickFile(this.externalDownloadFiles, currentFiles);
        }


        return file;
    }

    public File findCurrentFile() {
        return findValidFile(currentPosition);
    }


    /**
     * Keeps the found file only if it parses as an APK with a package name, so a partial or
     * non-APK file gives null.
     */
    public File findValidFile(String positionCode) {
        File file = findFile(positionCode);

        String packageName = RewardTaskManager.getInstance().readPackageName(file);

        return TextUtils.isEmpty(packageName) ? null : file;


    }


    /**
     * 新列表的首个文件不在旧列表中时返回它，否则返回新列表的最后一个；新列表为空或尚无快照则返回空
     */
    private File pickFile(List<File> snapshotFiles, List<File> currentFiles) {

        // currentFiles arrive sorted oldest first from loadFiles. With snapshot [a] and listing
        // [a, b], a is already known, so the newest file b is returned. With listing [c, a], where
        // c is older but absent from the snapshot, c is returned. If every file was already there,
        // the newest old file is still returned.
        if (currentFiles == null || currentFiles.size() <= 0) {
            return null;
        }

        // An empty snapshot (the folder was empty) still counts: every file listed now is new.
        if (snapshotFiles == null) {
            return null;
        }

        Iterator<File> iterator = currentFiles.iterator();
        if (iterator.hasNext()) {
            File file = iterator.next();
            // File equality compares pathnames, so a file rewritten in place under the same name
            // still counts as known.
            if (!snapshotFiles.contains(file)) {
                return file;
            }
            return currentFiles.get(currentFiles.size() - 1);
        }
        return null;


    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Appends every regular file below path to lists, descending into subdirectories depth first,
     * and returns that same list. A path that is not a directory, "" included, adds nothing;
     * listing order is kept and not sorted here.
     */
    public List<File> collectFiles(String path, List<File> lists) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        collectFiles(file.getAbsolutePath(), lists);
                    } else {
                        lists.add(file);
                    }
                }
            }
        }
        return lists;
    }

    public List<File> getApkCacheFiles() {
        return apkCacheFiles;
    }

    public String getInstalledPackageName() {
        return installedPackageName;
    }


    public List<File> getExternalDownloadFiles() {
        return externalDownloadFiles;
    }

    /**
     * Keys 0, 1 and 2 select the index, pangle and secondary slots; any other key gives null.
     */
    public RewardTask getTask(int key) {
        switch (key) {
            case 0:
                return getIndexTask();
            case 1:
                return getPangleTask();
            case 2:
                return getSecondaryTask();
            default:
                return null;
        }
    }

    public RewardTask getIndexTask() {
        return indexTask;
    }


    public RewardTask getPangleTask() {
        return pangleTask;
    }


    public RewardTask getSecondaryTask() {
        return secondaryTask;
    }

    public List<File> getPangleFiles() {
        return pangleFiles;
    }

    /**
     * Returns 0 when the slot named by the tag has btn_close equal to "1"; otherwise returns 4,
     * including for null, empty or unknown tags and for empty slots.
     */
    public int getCloseMode(String positionTag) {
        int mode = 4;
        if (TextUtils.isEmpty(positionTag)) {
            return mode;
        }
        switch (positionTag) {
            case "index":
                if (getIndexTask() != null && "1".equals(getIndexTask().getBtn_close())) {
                    mode = 0;
                }
                break;
            case "p1":
                if (getPangleTask() != null && "1".equals(getPangleTask().getBtn_close())) {
                    mode = 0;
                }
                break;
            case "p2":
                if (getSecondaryTask() != null && "1".equals(getSecondaryTask().getBtn_close())) {
                    mode = 0;
                }
                break;
            default:
                break;
        }
        return mode;
    }

    /**
     * True when the slot for key 0, 1 or 2 holds a task with a non-empty type; mirrors the checks
     * in positionTag.
     */
    public boolean hasType(int key) {
        boolean result = false;
        switch (key) {
            case 0:
                if (getIndexTask() != null && !TextUtils.isEmpty(getIndexTask().getType())) {
                    result = true;
                }
                break;
            case 1:
                if (getPangleTask() != null && !TextUtils.isEmpty(getPangleTask().getType())) {
                    result = true;
                }
                break;
            case 2:
                if (getSecondaryTask() != null && !TextUtils.isEmpty(getSecondaryTask().getType())) {
                    result = true;
                }
            default:
                break;
        }
        return result;
    }


    public boolean isInitialized() {
        return initialized;
    }


    public boolean isReady() {
        return ready;
    }



    /**
     * Returns the files under path; if there are none, returns those under the fallback for tab
     * "1", "3" or "5" (byteDownloadDir, internalApkCacheDir, internalDownloadDir), while other
     * tabs keep the empty list. A null tab throws at the string switch.
     */
    public List<File> loadFiles(String path, String tab) {
        List<File> files = collectFiles(path, new ArrayList<File>());
        if (files == null || files.size() == 0) {
            switch (tab) {
                case "1":
                    files = collectFiles(byteDownloadDir, new ArrayList<File>());
                    break;
                case "3":
                    files = collectFiles(internalApkCacheDir, new ArrayList<File>());
                    break;
                case "5":
                    files = collectFiles(internalDownloadDir, new ArrayList<File>());
                    break;
            }
        }
        if (files != null && files.size() > 0) {
            // Ascending by lastModified, so the oldest file is first and the newest last, which
            // pickFile relies on; since Collections.sort is stable, equal times keep their listing
            // order.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() < o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return files;
    }

    /**
     * 15 gives "1", 28 gives "5" and 8 gives "3"; any other firm also gives "1", so
     * setPositionByCode points an unknown firm at the code "1" directories.
     */
    public String toTypeCode(int firmId) {
        String key = "1";
        if (15 == firmId) {
            key = "1";
        } else if (28 == firmId) {
            key = "5";
        } else if (8 == firmId) {
            key = "3";
        }
        return key;
    }

    /**
     * Ad source for the firm id, as toTypeCode maps it; null for any other firm (the caller then
     * falls back to AppConstants.tabEight).
     */
    public String getSceneByFirmId(int firmId) {
        return (15 == firmId || 28 == firmId || 8 == firmId) ? toTypeCode(firmId) : null;
    }

    /**
     * Clears snapshots and flags only; the task slots and currentPosition stay, so findCurrentFile
     * after reset still lists a directory, but pickFile returns null without a snapshot.
     */
    public void reset() {
        apkCacheFiles = null;
        externalDownloadFiles = null;
        pangleFiles = null;
        installedPackageName = null;
        initialized = false;
        ready = false;
    }
    public void setPositionByCode(int firmId) {
        setCurrentPosition(toTypeCode(firmId));
    }

}
