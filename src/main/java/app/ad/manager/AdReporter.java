/*
 * Sends ad lifecycle events, UV hits and ad SDK error reports. reportAdRequest, reportAdFail,
 * reportAdImpression and reportAdShow each pass sendEvent a status code. sendEvent fills an
 * AdEvent with app, user and device fields and queues a ReportEventTask. On a worker thread, that
 * task adds channel data, URL-encodes the JSON, builds a query string with appendParams and fires
 * a GET request to the log URL. reportUv follows the same route through ReportUvTask to the UV
 * URL. reportError sorts numeric SDK error codes into one of three exception keys and writes each
 * report to both the analytics event stream and the crash custom log. The lazily built client,
 * Gson and executor are shared by every task.
 */
package app.ad.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.main.data.ChannelInfo;
import cn.ralnovan.task.mod.data.AdEvent;
import cn.ralnovan.task.mod.data.AdException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umcrash.UMCrash;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.BuildConfig;
import app.config.AppConstants;
import app.net.api.ApiUrls;
import app.net.api.NetworkUtils;
import app.user.UserManager;
import app.util.DeviceUtils;
import lib.log.Logger;

/**
 * 广告上报
 *  广告位  广告类型  广告id等事件相关信息 通过此来上报
 */
public class AdReporter {

    public static volatile AdReporter instance;
    /**
     * The client is built lazily by getClient and reused by both task types. Tasks read it from
     * worker threads.
     */
    public OkHttpClient client;
    /**
     * sendEvent and reportUv share this one field. Whichever of them runs first after startup or
     * after shutdown decides the pool type: sendEvent creates a single thread, reportUv a cached
     * pool.
     */
    public ExecutorService executor;
    public Gson gson;
    /**
     * These three keys label the crash custom logs written by reportException. reportError picks
     * one of them for each error code.
     */
    public String TTExceptionKey = "TTException";
    public String TSExceptionKey = "TSException";
    public String KSExceptionKey = "KSException";
    public static final String LOG_TAG = "AdLogger";

    private OkHttpClient getClient() {
        if (client == null) {
            // Each of the connect, write and read phases gets 15 seconds. NO_PROXY sends report
            // requests directly instead of through any system proxy.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .writeTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(15L, TimeUnit.SECONDS);
            //代理
            builder.proxy(Proxy.NO_PROXY);
            client = builder.build();
        }
        return client;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static AdReporter getInstance() {
        if (instance == null) {
            // The lock taken here is the ApiUrls class object, not this class.
            synchronized (ApiUrls.class) {
                if (instance == null) {
                    instance = new AdReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 统一验证广告上报事件
     * @param adSource   广告来源
     * @param adPosition 广告位置
     * @param adType     广告类型
     * @param adCode     广告id
     * @param adStatus   广告状态
     * @param ecode      错误码
     * @param msg        错误信息
     */
    private void sendEvent(String adSource, String adPosition, String adType, String adCode,
                           String adStatus, String ecode, String msg) {
        // Events with no ad code or no status are dropped before any work is queued, so callers
        // can pass nulls without checking.
        if (TextUtils.isEmpty(adCode) || TextUtils.isEmpty(adStatus))
            return;
        //事件对象
        AdEvent event = new AdEvent();
        event.setAd_code(adCode);  //广告id
        event.setAd_position(adPosition);  //广告位
        event.setAd_source(adSource);  //广告来源
        event.setAd_status(adStatus);  //广告状态
        event.setAd_type(adType);  //广告类型
        event.setError_code(ecode);   //失败才有
        event.setEvent(msg);  //失败才有
        // Package name, user id, device id and version code are captured here on the calling
        // thread. Site and soft ids are added later inside the task.
        event.setPackage_name(BuildConfig.packageName);
        event.setUserid(UserManager.getInstance().getUserId());
        event.setDevice_id(DeviceUtils.getInstance().getDeviceId());
        event.setApp_version(String.valueOf(BuildConfig.versionCode));
        //执行线程
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The execute call only queues the event, so sendEvent returns at once. The network call
        // happens in ReportEventTask.run.
        executor.execute(new ReportEventTask(event));
    }

    /**
     * 错误数据上报
     */
    private void reportException(Context context, boolean cond, String key, int code, String errMsg,
                                 String adCode, String adScene) {
        // When the app id for this ad source is empty, nothing goes to either analytics or
        // the crash log.
        if (!cond) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The analytics event "error" carries one map entry whose key is the numeric code as text
        // and whose value is the message. For example, code 5004 with "timeout" gives {"5004":
        // "timeout"}.
        map.put(code + "", errMsg);
        MobclickAgent.onEventObject(context, "error", map);
        AdException exception = new AdException(code, errMsg, adCode, adScene);
        String errorJson = new Gson().toJson(exception);
        // The same error is also serialized to JSON as an AdException and written to the crash
        // custom log under the chosen key.
        UMCrash.generateCustomLog(errorJson, key);
    }

    /**
     * 关闭上报线程池
     */
    public void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running tasks and discards queued ones. Clearing the field
            // lets the next sendEvent or reportUv build a fresh executor.
            executor.shutdownNow();
            executor = null;
        }
    }

    public void reportEvent(String key) {
        // These analytics calls run directly on the caller's thread and do not use the executor.
        MobclickAgent.onEvent(App.getInstance().getContext(), key);
    }

    public void reportEventWithParam(String key, String paramKey, String paramValue) {
        Map<String, Object> map = new HashMap<>();
        map.put(paramKey, paramValue);
        MobclickAgent.onEventObject(App.getInstance().getContext(), key, map);
    }

    /**
     * 错误数据汇报
     * 按错误码分到不同的异常类别，未列出的错误码不上报
     */
    public void reportError(Context context, String adCode, int code, String msg, String adScene) {
        // Each listed code is routed to exactly one exception key (TT, TS or KS). It is sent only
        // when the matching AppConstants app id is non-empty. Codes not listed here are not
        // reported.
        if (code == 20001 || code == 5004 || code == 40003
                || code == 40002 || code == 40004 || code == 6000) {
            // Example: code 5004 matches this first group. It then takes this branch, is checked
            // against TX_APP_ID, and is logged under TSExceptionKey.
            if (code == 5004 || code == 6000) {
                reportException(context, !TextUtils.isEmpty(AppConstants.TX_APP_ID), TSExceptionKey,
                        code, msg, adCode, adScene);
            } else if (code == 40002 || code == 40003 || code == 40004) {
                reportException(context, !TextUtils.isEmpty(AppConstants.KS_APP_ID), KSExceptionKey,
                        code, msg, adCode, adScene);
            } else {
                reportException(context, !TextUtils.isEmpty(AppConstants.TT_APP_ID), TTExceptionKey,
                        code, msg, adCode, adScene);
            }
        } else if (code == 40024 || code == 40029) {
            reportException(context, !TextUtils.isEmpty(AppConstants.TT_APP_ID), TTExceptionKey,
                    code, msg, adCode, adScene);
        } else if (code == 40016 || code == 40006 || code == 4003
                || code == 330004 || code == 330002) {
            if (code == 4003) {
                reportException(context, !TextUtils.isEmpty(AppConstants.TX_APP_ID), TSExceptionKey,
                        code, msg, adCode, adScene);
            } else if (code == 40016 || code == 40006) {
                // Because the condition also requires code != 40016, a 40016 error never reaches
                // either analytics or the crash log. Only 40006 can be sent from this branch.
                reportException(context, !TextUtils.isEmpty(AppConstants.TT_APP_ID)
                        && code != 40016, TTExceptionKey, code, msg,
                        adCode, adScene);
            } else {
                reportException(context, !TextUtils.isEmpty(AppConstants.KS_APP_ID), KSExceptionKey,
                        code, msg, adCode, adScene);
            }
        } else if (code == 40009 || code == 310002) {
            if (code == 40009) {
                reportException(context, !TextUtils.isEmpty(AppConstants.TT_APP_ID), TTExceptionKey,
                        code, msg, adCode, adScene);
            } else {
                reportException(context, !TextUtils.isEmpty(AppConstants.KS_APP_ID), KSExceptionKey,
                        code, msg, adCode, adScene);
            }
        } else if (code == 40018 || code == 310004 || code == 5006) {
            if (code == 40018) {
                reportException(context, !TextUtils.isEmpty(AppConstants.TT_APP_ID), TTExceptionKey,
                        code, msg, adCode, adScene);
            } else if (code == 5006) {
                reportException(context, !TextUtils.isEmpty(AppConstants.TX_APP_ID), TSExceptionKey,
                        code, msg, adCode, adScene);
            } else {
                reportException(context, !TextUtils.isEmpty(AppConstants.KS_APP_ID), KSExceptionKey,
                        code, msg, adCode, adScene);
            }
        } else if (code == 40021) {
            reportException(context, !TextUtils.isEmpty(AppConstants.TT_APP_ID), TTExceptionKey,
                    code, msg, adCode, adScene);
        } else if (code == 5019 || code == 310003) {
            if (code == 5019) {
                reportException(context, !TextUtils.isEmpty(AppConstants.TT_APP_ID), TTExceptionKey,
                        code, msg, adCode, adScene);
            } else {
                reportException(context, !TextUtils.isEmpty(AppConstants.KS_APP_ID), KSExceptionKey,
                        code, msg, adCode, adScene);
            }
        } else if (code == 5018 || code == 330003) {
            if (code == 5018) {
                reportException(context, !TextUtils.isEmpty(AppConstants.TT_APP_ID), TTExceptionKey,
                        code, msg, adCode, adScene);
            } else {
                reportException(context, !TextUtils.isEmpty(AppConstants.KS_APP_ID), KSExceptionKey,
                        code, msg, adCode, adScene);
            }
        } else if (code == 320003) {
            reportException(context, !TextUtils.isEmpty(AppConstants.KS_APP_ID), KSExceptionKey,
                    code, msg, adCode, adScene);
        }
    }

    public void reportAdFail(String adSource, String adPosition, String adType, String adCode,
                             String errorCode, String errorMsg) {
        // sendEvent takes (status, error code, message); failures send status "2".
        sendEvent(adSource, adPosition, adType, adCode, "2", errorCode, errorMsg);
    }

    public void reportAdRequest(String adSource, String adPosition, String adType, String adCode) {
        // Status codes used by the four wrappers: "1" request, "2" fail, "3" impression, "4" show.
        // Request and impression always send error code "0" and an empty message.
        sendEvent(adSource, adPosition, adType, adCode, "1", "0", "");
    }


    public void reportAdShow(String adSource, String adPosition, String adType, String adCode,
                             String errorCode, String errorMsg) {
        // Show events use status "4", with the same slot order as reportAdFail.
        sendEvent(adSource, adPosition, adType, adCode, "4", errorCode, errorMsg);
    }

    public void reportAdImpression(String adSource, String adPosition, String adType, String adCode) {
        // Impressions use status "3", with a fixed error code "0" and no message.
        sendEvent(adSource, adPosition, adType, adCode, "3", "0", "");
    }

    /**
     * uv数据上报
     */
    public void reportUv(String sceneType) {
        // The log line is written for every call, including calls that ReportUvTask later drops
        // for an empty scene or user id.
        Logger.log(LOG_TAG, "reportUV-->sceneType:" + sceneType);
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new ReportUvTask(sceneType));
    }


    /**
     * 事件上报任务
     * 真实的任务操作
     */
    public class ReportEventTask implements Runnable {

        public AdEvent event;

        public ReportEventTask(AdEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Channel info supplies the site and soft ids. Without it, the site id comes from
            // NetworkUtils and the soft id is fixed at "0".
            if (event != null) {
                //渠道信息
                ChannelInfo channelInfo = DeviceUtils.getInstance().getChannelInfo(App.getInstance().getContext());
                if (channelInfo != null) {
                    event.setSite_id(channelInfo.getSite_id());
                    event.setSoft_id(channelInfo.getSoft_id());
                } else {
                    event.setSite_id(NetworkUtils.getInstance().getSiteId());
                    event.setSoft_id("0");
                }
                Map<String, String> map = new HashMap<>();
                String json = getGson().toJson(event,
                        new TypeToken<AdEvent>() {
                        }.getType());
                try {
                    // The JSON is URL-encoded here because appendParams adds values as they are.
                    // If encoding throws, neither data nor timestamp is added, and the request
                    // still goes out without them.
                    map.put("data", URLEncoder.encode(json, "UTF-8"));
                    map.put("timestamp",
                            String.valueOf(System.currentTimeMillis() / 1000));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = appendParams(ApiUrls.getInstance().getLogUrl(), map);
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                try {
                    // The call is synchronous on the worker thread. The response is closed
                    // straight away to free the connection, and its status and body are not read.
                    // Network and runtime failures are printed and the event is not retried.
                    getClient().newCall(request).execute().close();
                    // The event is released only after a send with no exception. On failure the
                    // task keeps its reference until the task itself is discarded.
                    event = null;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 参数拼接核心方法
     */
    private String appendParams(String url, Map<String, String> params) {
        // Keys and values are appended unencoded, so callers must encode them first. Order follows
        // HashMap iteration and is not fixed. Example: "u" + {data=a, timestamp=1} ->
        // "u?data=a&timestamp=1" (pairs may swap). If the url already has "?", every pair starts
        // with "&".
        StringBuilder urlBuilder = new StringBuilder(url);
        if (params != null && params.size() > 0) {
            //判断之前是否已经拼接过参数
            boolean hasParam = url.contains("?");
            int count = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                //第一个参数且url中还没有参数时用?连接
                if (count == 0 && !hasParam) {
                    urlBuilder.append("?" + entry.getKey() + "=" + entry.getValue());
                } else {
                    //其余参数用&连接
                    urlBuilder.append("&" + entry.getKey() + "=" + entry.getValue());
                }
                count++;
            }
        }
        return urlBuilder.toString();
    }

    /**
     * uv数据上报任务
     */
    public class ReportUvTask implements Runnable {
        public String sceneType;

        public ReportUvTask(String sceneType) {
            this.sceneType = sceneType;
        }

        @Override
        public void run() {
            // No request is made unless there is both a scene type and a logged-in user id.
            if (!TextUtils.isEmpty(this.sceneType) && !TextUtils.isEmpty(
                    UserManager.getInstance().getUserId())) {
                //获取站点和渠道信息
                ChannelInfo channelInfo = DeviceUtils.getInstance().getChannelInfo(App.getInstance().getContext());
                Map<String, String> map = new HashMap<>();
                try {
                    // The JSON is built by string concatenation, giving
                    // {"type":"<scene>","userid":"<id>"}. Example: scene "home" with user id 42
                    // gives {"type":"home","userid":"42"} before encoding.
                    String json = "{" + "\"type\"" + ":" + "\"" + this.sceneType + "\"" +
                            "," + "\"userid\"" + ":" + "\"" +
                            UserManager.getInstance().getUserId() + "\"" + "}";
                    map.put("data", URLEncoder.encode(json, "UTF-8"));
                } catch (Throwable e) {

                    e.printStackTrace();
                }
                // Unlike in ReportEventTask, timestamp, site_id and soft_id are added even if
                // encoding the data failed. The site id always comes from NetworkUtils here, while
                // channel info supplies only the soft id.
                map.put("timestamp",
                        String.valueOf(System.currentTimeMillis() / 1000));
                //站点
                map.put("site_id",
                        NetworkUtils.getInstance().getSiteId());
                map.put("soft_id",
                        channelInfo != null ? channelInfo.getSoft_id() : "0");
                //uv 请求
                String url = appendParams(ApiUrls.getInstance().getUvUrl(), map);
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                try {
                    // As with event reports, the call is fire-and-forget on the worker thread. The
                    // response is closed unread and errors are only printed.
                    getClient().newCall(request).execute().close();
                } catch (IOException e) {
                    //如果发生网络,运行时等错误直接吞了,不处理
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
