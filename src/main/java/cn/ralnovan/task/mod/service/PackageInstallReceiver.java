/*
 * Handles package added and package changed broadcasts. It takes the package name from the intent
 * data, passes it to RewardTaskManager, and marks the app's background time. It then reports one
 * of three codes, depending on which ApkManager check the name matches. Any other action is
 * ignored.
 */
package cn.ralnovan.task.mod.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.apk.ApkManager;
import app.ad.manager.AdReporter;
import app.ad.manager.RewardTaskManager;

import cn.ralnovan.task.App;

/**
 * 接收程序安装和更新广播
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    /**
     * 接收到系统消息的回调
     *
     * @param context 广播接收者的运行上下文
     * @param intent  接收到的消息
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action returns before any action comparison is made.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        /*
         * 监听应用安装和更新广播
         */
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
            try {
                // Intent.getData may return null. The surrounding catch turns the resulting
                // exception into a printed stack trace instead of a crash, and it skips the
                // remaining steps.
                String packageName = intent.getData().getSchemeSpecificPart();
                RewardTaskManager.getInstance().setInstalledPackageName(packageName);
                App.getInstance().markBackgroundTime();
                // The checks run in order, so a name that passes both ApkManager tests reports
                // "16", not "25".
                if (ApkManager.getInstance().matchesPackageName(packageName)) {
                    AdReporter.getInstance().reportUv("16");
                } else if (ApkManager.getInstance().matchesTargetPackage(packageName)) {
                    AdReporter.getInstance().reportUv("25");
                } else {
                    AdReporter.getInstance().reportUv("11");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
