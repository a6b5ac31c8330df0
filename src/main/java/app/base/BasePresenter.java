/*
 * Holds what every presenter shares: the attached view and a loading flag that subclasses use to
 * drop repeat requests. A CompositeSubscription collects requests so detachView can cancel them
 * together. Common request parameters are built from device, user and build data, and list data
 * goes through an ad-config check before the onDataReady hook.
 */
package app.base;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import app.BuildConfig;
import app.ad.manager.AdPostManager;
import app.user.UserManager;
import app.net.api.NetworkUtils;
import app.util.DeviceUtils;

import cn.ralnovan.task.main.data.AssistData;
import cn.ralnovan.task.mod.data.PostConfig;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.HashMap;
import java.util.Map;

public class BasePresenter<M extends BaseContract.View> implements BaseContract.Presenter<M> {

    public static final String TAG = "BasePresenter";

    public M view;

    public CompositeSubscription subscription;

    public ConnectivityManager connectivityManager;

    /**
     * Static, so these request options are shared by every presenter instance.
     */
    public static boolean needCompress;

    public static boolean allowCache;

    public static boolean retry;

    public boolean loading = false;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void attachView(M view) {
        this.view = view;
    }

    public void detachView() {
        connectivityManager = null;
        // Unsubscribing the composite cancels every request added through addSubscription, so
        // their callbacks stop.
        if (subscription != null) {
            subscription.unsubscribe();//可以取消所有的注册
        }
    }

    /**
     * 公共请求参数键值对
     */
    public Map<String, String> buildCommonParams() {
        // The device id is sent under both equipment and imeil; userid and token are added only
        // when non-empty, so a logged-out user sends neither.
        Map<String, String> params = new HashMap<>();
        params.put("equipment", DeviceUtils.getInstance().getDeviceId());
        params.put("imeil", DeviceUtils.getInstance().getDeviceId());
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            params.put("userid", UserManager.getInstance().getUserId());
        }
        if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            params.put("token", UserManager.getInstance().getToken());
        }
        params.put("package_name", BuildConfig.packageName);
        params.put("network", NetworkUtils.getInstance().getNetworkType());
        return params;
    }

    /**
     * 处理返回的AssistData
     */
    public void handleAssistData(AssistData assistData) {
        // Both branches end in onDataReady with the same data, so subclasses receive it whether or
        // not the ad config passes.
        if (isAdConfigValid(assistData.getAd_config())) {
            String showIndex = assistData.getAd_config().getShow_index();

            String[] array = showIndex.split(",");

            AdPostManager.getInstance().getStreamConfig();

            onDataReady(assistData);
        } else {
            onDataReady(assistData);
        }
    }

    /**
     * 供子类处理数据
     */
    public void onDataReady(AssistData assistData) {
    }

    public void addSubscription(Subscription subscription) {
        // Created lazily on the first request, so detachView finds nothing to cancel if none was
        // added.
        if (this.subscription == null) {
            this.subscription = new CompositeSubscription();
        }
        this.subscription.add(subscription);
    }

    private boolean isAdConfigValid(PostConfig adConfig) {

        PostConfig streamConfig = AdPostManager.getInstance().getStreamConfig();
        // 需要 show_index 有值，且广告配置的 ad_source 和 ad_code 都不为空
        return adConfig != null && !TextUtils.isEmpty(adConfig.getShow_index()) && streamConfig != null && !TextUtils.isEmpty(streamConfig.getAd_source()) && !TextUtils.isEmpty(streamConfig.getAd_code());
    }

}
