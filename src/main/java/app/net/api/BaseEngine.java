/*
 * Abstract base that sends one request to the URL a subclass returns from getEndpoint and turns
 * the reply into a ResultInfo. GET goes through sendRequest and POST through sendRequestWithRetry.
 * Both first make sure the HTTP client is initialized with NetworkUtils' common parameters, parse
 * a 200 body with Gson, and turn any other status or thrown exception into a ResultInfo with a
 * code and message. The Observable methods wrap these synchronous paths to run on the io
 * scheduler, some delivering on the Android main thread, and replace any error reaching the stream
 * with a null item. On both ResultInfo paths, a request to the log upload URL reports code 1
 * whatever the outcome.
 */
package app.net.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import netlib.http.client.HttpClient;
import netlib.http.model.HttpRequest;
import netlib.http.model.HttpResponse;
import netlib.http.setup.HttpClientInitializer;
import netlib.util.AppContextHolder;
import lib.log.Logger;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import lib.android.net.data.ResultInfo;

import okhttp3.MediaType;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BaseEngine<T> {
    public static final String TAG = "BaseEngine";

    /**
     * Read inside each request rather than when an Observable is built, so the value at run time
     * decides the target.
     */
    public abstract String getEndpoint();

    /**
     * Synchronous GET that blocks the calling thread, so call it off the main thread.
     */
    public static <T> ResultInfo<T> invokeSync(BaseEngine<T> engine, Type type,
                                               Map<String, String> params, Map<String, String> headers, boolean allowCache) {
        return engine.sendRequest(type, params, headers, allowCache);
    }

    /**
     * Synchronous POST with an optional single retry; it also blocks the calling thread.
     */
    public static <T> ResultInfo<T> invokeSyncRetry(BaseEngine<T> engine, Type type,
                                                    Map<String, String> params, Map<String, String> headers, boolean retry,
                                                    boolean allowCache, boolean needCompress) {
        return engine.sendRequestWithRetry(type, params, headers,
                retry, allowCache, needCompress);
    }

    private ResultInfo<T> sendRequest(Type type, Map<String, String> params, Map<String, String> headers, boolean allowCache) {
        // Checks whether the context in the HTTP client is initialized
        // and initializes it if it is not yet
        if (AppContextHolder.context == null) {
            HttpClientInitializer.init(NetworkUtils.getInstance().buildCommonParams());
        }
        final String apiUrl = getEndpoint();
        try {
            HttpResponse response = HttpClient.getInstance().get(apiUrl, params, headers, allowCache);
            // The log URL gets a fixed code of 1 whatever the status or body, after the request
            // has already gone out. The catch block below does the same, so a log upload never
            // surfaces a failure.
            if (apiUrl.equals(ApiUrls.getInstance().getLogUrl())) {
                ResultInfo<T> tmp = new ResultInfo<>();
                tmp.setCode(1);
                return tmp;
            }
            final int code = response.code;
            String responseData = response.body;
            String message = response.rawResponse.message();
            final ResultInfo<T> resultInfo;
            // Only 200 is parsed. Any other status, including other 2xx codes, builds a failure
            // whose code is the HTTP status and whose message uses the status text when non-empty,
            // else the body.
            if (HttpURLConnection.HTTP_OK == code) {
                resultInfo = parseResult(responseData, type, apiUrl);
            } else {
                if (!TextUtils.isEmpty(message)) {
                    responseData = message;
                }
                resultInfo = new ResultInfo<>();
                resultInfo.setCode(code);
                resultInfo.setMessage("失败," + "错误码：" + response.code + "," + "描述:" + responseData);
                onRequestFailed(response.code, responseData, apiUrl);
            }
            return resultInfo;
        } catch (Exception e) {
            if (apiUrl.equals(ApiUrls.getInstance().getLogUrl())) {
                ResultInfo<T> tmp = new ResultInfo<>();
                tmp.setCode(1);
                return tmp;
            }
            Logger.log("get:" + e, 3);
            return handleError(new ResultInfo<>(), e, apiUrl);
        }
    }

    private ResultInfo<T> parseResult(String responseData, Type type, String apiUrl) {
        try {
            // With no type, the TypeToken is built from ResultInfo<T>, but T is erased at runtime,
            // so Gson fills the data in its generic form (maps, lists, doubles). Callers wanting
            // typed data pass a concrete type. A null or empty body makes Gson return null instead
            // of throwing.
            if (type == null) {
                return new Gson()
                        .fromJson(responseData, new TypeToken<ResultInfo<T>>() {}.getType());
            } else {
                return new Gson().fromJson(responseData, type);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.log("URL:" + apiUrl + "\nJSON:" + responseData, 4);
            ResultInfo<T> resultInfo = new ResultInfo<>();
            resultInfo.setMessage("数据格式有误");
            return resultInfo;
        }
    }

    private void onRequestFailed(int code, String message, String apiUrl) {
    }

    private ResultInfo<T> handleError(ResultInfo<T> resultInfo, Exception e, String apiUrl) {

        // Both branches set code 3. The no-network case only prefixes the exception message, so
        // callers can tell the two apart by text alone.
        if (!NetworkUtils.getInstance().isNetworkAvailable()) {
            resultInfo.setMessage("无网络连接," + e.getMessage());
            resultInfo.setCode(3);
        } else {
            resultInfo.setMessage(e.getMessage());
            resultInfo.setCode(3);
        }
        return resultInfo;
    }

    private ResultInfo<T> sendRequestWithRetry(Type type, Map<String, String> params, Map<String, String> headers,
                                               boolean retry, boolean allowCache, boolean needCompress) {
        // A null params map is replaced with an empty one before posting.
        if (params == null) {
            params = new HashMap<>();
        }
        // Checks whether the context in the HTTP client is initialized
        // and initializes it if it is not yet
        if (AppContextHolder.context == null) {
            HttpClientInitializer.init(NetworkUtils.getInstance().buildCommonParams());
        }

        final String apiUrl = getEndpoint();
        try {
            HttpResponse response = HttpClient.getInstance().post(apiUrl, params, headers,
                    retry, allowCache, needCompress);
            if (apiUrl.equals(ApiUrls.getInstance().getLogUrl())) {
                ResultInfo<T> tmp = new ResultInfo<>();
                tmp.setCode(1);
                return tmp;
            }
            final int code = response.code;
            final String responseData = response.body;
            String message = response.rawResponse.message();
            final ResultInfo<T> resultInfo;
            if (HttpURLConnection.HTTP_OK == code) {
                resultInfo = parseResult(responseData, type, apiUrl);
            } else {
                // Picks the status text when present, else the body, the same choice the GET path
                // makes.
                if (TextUtils.isEmpty(message)) {
                    message = responseData;
                }
                resultInfo = new ResultInfo<>();
                resultInfo.setMessage("失败," + "错误码：" + response.code + "," + "描述:" + message);
                resultInfo.setCode(code);
                onRequestFailed(code, message, apiUrl);
            }
            // Code -100 retries once with the same arguments; the retry's answer is final.
            if (retry && shouldRetry(resultInfo, responseData)) {
                return sendRequestWithRetry(type, params, headers, false, allowCache, needCompress);
            }
            return resultInfo;
        } catch (Exception e) {
            if (apiUrl.equals(ApiUrls.getInstance().getLogUrl())) {
                ResultInfo<T> tmp = new ResultInfo<>();
                tmp.setCode(1);
                return tmp;
            }
            // Reached for any exception from the client or from reading the response. The result
            // then comes from handleError, with code 3.
            Logger.log(apiUrl + "post:" + e, 3);
            return handleError(new ResultInfo<>(), e, apiUrl);
        }
    }

    /**
     * A null result, as Gson returns for an empty 200 body, never triggers a retry.
     */
    private boolean shouldRetry(ResultInfo<T> resultInfo, String responseData) {
        return resultInfo != null && resultInfo.getCode() == -100;
    }

    public Observable<ResultInfo<T>> asyncRequest(final Type type, final Map<String, String> params, final Map<String, String> headers, final boolean allowCache) {
        // Observable.just plus map defers the request until subscription, and subscribeOn moves it
        // to the io scheduler. There is no observeOn, so the result arrives on an io thread.
        return Observable.just("").map(new Func1<Object, ResultInfo<T>>() {
            @Override
            public ResultInfo<T> call(Object s) {
                return invokeSync(BaseEngine.this, type, params, headers, allowCache);
            }
        }).subscribeOn(Schedulers.io()).onErrorReturn(new Func1<Throwable, ResultInfo<T>>() {
            @Override
            public ResultInfo<T> call(Throwable throwable) {
                // An error reaching the stream is logged and replaced by a null item, so
                // subscribers receive null instead of onError.
                Logger.logError(throwable.getMessage());
                return null;
            }
        });
    }

    /**
     * Sends no extra headers.
     */
    public Observable<ResultInfo<T>> asyncRequest(Type type, Map<String, String> params, boolean allowCache) {
        return asyncRequest(type, params, null, allowCache);
    }

    public Observable<ResultInfo<T>> asyncRequest(Type type, boolean allowCache) {
        return asyncRequest(type, null, allowCache);
    }

    /**
     * Sends the string as a UTF-8 JSON body to the current endpoint; see postRaw for what is
     * emitted.
     */
    public Observable<String> postJson(String json) {
        return postRaw(null, MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Same as asyncRequest, but over the POST path with retry, and the result is delivered on the
     * Android main thread.
     */
    public Observable<ResultInfo<T>> asyncRequestMain(final Type type, final Map<String, String> params, final Map<String, String> headers, final boolean retry,
                                                      final boolean allowCache, final boolean needCompress) {
        return Observable.just("").map(new Func1<Object, ResultInfo<T>>() {
            @Override
            public ResultInfo<T> call(Object s) {
                return invokeSyncRetry(BaseEngine.this, type, params, headers, retry, allowCache, needCompress);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, ResultInfo<T>>() {
            @Override
            public ResultInfo<T> call(Throwable throwable) {
                Logger.logError(throwable.getMessage());
                return null;
            }
        });
    }

    public Observable<ResultInfo<T>> asyncRequestMain(Type type, Map<String, String> params, boolean retry,
                                                      boolean allowCache, boolean needCompress) {
        return asyncRequestMain(type, params, null, retry, allowCache, needCompress);
    }

    public Observable<String> postJson(Map<String, String> params, String json) {
        return postRaw(params, MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Emits the raw response body whatever the HTTP status. An exception from the client or a null
     * response yields an empty string, while an error escaping the map yields null, so subscribers
     * must handle both.
     */
    public Observable<String> postRaw(final Map<String, String> params, final MediaType mediaType, final String data) {
        return Observable.just("").map(new Func1<Object, String>() {
            @Override
            public String call(Object s) {
                String body = "";
                try {
                    HttpResponse response = HttpClient.getInstance().postRaw(getEndpoint(), params, mediaType, data);
                    if (response != null) {
                        body = response.body;
                    }
                } catch (Exception e) {
                    Logger.log("post:" + e, 3);
                }
                return body;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, String>() {
            @Override
            public String call(Throwable throwable) {
                Logger.logError(throwable.getMessage());
                return null;
            }
        });
    }


    public Observable<String> postRaw(MediaType mediaType, String data) {
        return postRaw(null, mediaType, data);
    }

    /**
     * Emits the parsed object directly, not wrapped in ResultInfo, on the main thread. Failures
     * come through as null, from syncFetchTyped or from onErrorReturn.
     */
    public Observable<T> asyncRequestTyped(final Type type, final HttpRequest httpRequest, final Map<String, String> params,
                                           final Map<String, String> headers, final boolean needCompress) {
        return Observable.just("").map(new Func1<String, T>() {
            @Override
            public T call(String s) {
                return syncFetchTyped(type, httpRequest, params, headers, needCompress);
            }
        }).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, T>() {
            @Override
            public T call(Throwable throwable) {
                Logger.logError(throwable.getMessage());
                return null;
            }
        });
    }

    public Observable<T> asyncRequestTyped(Type type, HttpRequest httpRequest, Map<String, String> params,
                                           boolean needCompress) {
        return asyncRequestTyped(type, httpRequest, params, null, needCompress);
    }

    /**
     * Every failure, including a body that does not parse, is logged and gives null.
     */
    public T syncFetchTyped(Type type, HttpRequest httpRequest, Map<String, String> params,
                            Map<String, String> headers, boolean needCompress) {
        if (params == null) {
            params = new HashMap<>();
        }

        T models = null;
        try {
            HttpResponse response = HttpClient.getInstance().request(getEndpoint(), httpRequest, params, headers, needCompress);
            // Gson parses straight into type, so the body's top level must match it. The HTTP
            // status is not examined.
            models = new Gson().fromJson(response.body, type);
        } catch (Exception e) {
            Logger.log(getEndpoint() + "fetch:" + e, 3);
        }
        return models;
    }

}
