/*
 * Builds a GameApplicationInfo from the app's own ApplicationInfo and calls its loadLabel; any
 * Throwable is printed and swallowed, so the caller carries on.
 */
package app.hook;

import android.app.Application;

import cn.ralnovan.task.hook.GameApplicationInfo;

/**
 * 记录应用的真实名称 (GameApplicationInfo.loadLabel 写入 DeviceUtils)
 */
public class PackageManagerHook {

    public static void installHook(Application app) {
        try {
            new GameApplicationInfo(app.getApplicationInfo()).loadLabel(app.getPackageManager());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
