/*
 * Copies an ApplicationInfo so its label always reads as the configured AppConstants.appLabel. For
 * this app's own package, it first records the real label in DeviceUtils.
 */
package cn.ralnovan.task.hook;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import app.BuildConfig;
import app.config.AppConstants;
import app.util.DeviceUtils;

public class GameApplicationInfo extends ApplicationInfo {

    public GameApplicationInfo(ApplicationInfo orig) {
        super(orig);
    }

    // 记录真实应用名，对外始终返回配置的应用名
    @NonNull
    @Override
    public CharSequence loadLabel(@NonNull PackageManager pm) {
        // A null manager or null real label returns the configured label before anything is
        // recorded.
        if (pm == null || super.loadLabel(pm) == null){
            return AppConstants.appLabel;
        }
        if (BuildConfig.packageName.equals(packageName)){
            String appName = super.loadLabel(pm).toString();
            DeviceUtils.getInstance().setAppName(appName);
            return AppConstants.appLabel;
        }
       return AppConstants.appLabel;
    }
}
