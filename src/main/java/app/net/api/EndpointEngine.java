/*
 * Concrete engine whose target URL is a public mutable field rather than a fixed value. Each *At
 * method stores the URL it is given and then calls the matching BaseEngine method, whose request
 * later reads it back through getEndpoint. That read happens when the Observable runs, not when it
 * is built. So one instance reused for several calls before they run would send them all to the
 * last URL stored, and each in-flight request needs its own engine.
 */
package app.net.api;

import rx.Observable;

import netlib.http.model.HttpRequest;

import java.lang.reflect.Type;
import java.util.Map;

import lib.android.net.data.ResultInfo;

import okhttp3.MediaType;

public class EndpointEngine<T> extends BaseEngine<T> {
    /**
     * Null until one of the *At methods sets it; each of those methods overwrites it.
     */
    public String endpoint;
    public static EndpointEngine INSTANCE;

    /**
     * Returns a new instance on each call, so one request's endpoint cannot leak into another.
     */
    public static <T> EndpointEngine<T> create() {
        return new EndpointEngine<>();
    }

    /**
     * POST path with optional retry, delivered on the main thread.
     */
    public Observable<ResultInfo<T>> asyncRequestAt(String endpoint, final Type type, final Map<String, String> params,
                                                    final Map<String, String> headers, final boolean retry,
                                                    final boolean allowCache, final boolean needCompress) {
        this.endpoint = endpoint;
        return super.asyncRequestMain(type, params, headers, retry, allowCache, needCompress);
    }

    public Observable<ResultInfo<T>> asyncRequestAt(String endpoint, Type type, Map<String, String> params,
                                                    final Map<String, String> headers, boolean allowCache) {
        this.endpoint = endpoint;
        // The last argument fills the allowCache slot of asyncRequest, so this path does GET with no
        // retry.
        return super.asyncRequest(type, params, headers, allowCache);
    }

    public Observable<ResultInfo<T>> asyncRequestAt(String endpoint, Type type, Map<String, String> params, boolean allowCache) {
        return asyncRequestAt(endpoint, type, params, null, allowCache);
    }

    public Observable<ResultInfo<T>> asyncRequestAt(String endpoint, Type type, boolean allowCache) {
        return asyncRequestAt(endpoint, type, null, null, allowCache);
    }

    public Observable<T> asyncRequestAtTyped(String endpoint, Type type, Map params,
                                             boolean retry, boolean allowCache,
                                             boolean needCompress) {
        // Unchecked cast: each item is what type parses to, so callers name the same type as T
        // (ResultInfo<X> for both).
        return (Observable<T>) asyncRequestAt(endpoint, type, params, null, retry, allowCache, needCompress);
    }

    /**
     * Posts json as a UTF-8 JSON body and emits the raw response text.
     */
    public Observable<String> postJsonAt(String endpoint, Map<String, String> params, String json) {
        return postRawAt(endpoint, params, MediaType.parse("application/json; charset=utf-8"), json);
    }

    public Observable<String> postJsonAt(String endpoint, String json) {
        return postRawAt(endpoint, null, MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Stores the endpoint before building the Observable, so the deferred request reads this value
     * when subscribed.
     */
    public Observable<String> postRawAt(String endpoint, final Map<String, String> params, final MediaType mediaType, final String data) {
        this.endpoint = endpoint;
        return super.postRaw(params, mediaType, data);
    }

    public Observable<String> postRawAt(String endpoint, final MediaType mediaType, final String data) {
        return postRawAt(endpoint, null, mediaType, data);
    }

    /**
     * The result is the body parsed straight into type, with no ResultInfo wrapper.
     */
    public Observable<T> asyncTypedAt(String endpoint, Type type, HttpRequest httpRequest, Map<String, String> params, Map<String, String> headers, boolean needCompress) {
        this.endpoint = endpoint;
        return super.asyncRequestTyped(type, httpRequest, params, headers, needCompress);
    }

    public Observable<T> asyncTypedAt(String endpoint, Type type, HttpRequest httpRequest, Map<String, String> params, boolean needCompress) {
        return asyncTypedAt(endpoint, type, httpRequest, params, null, needCompress);
    }

    /**
     * Returns whatever the last *At call stored.
     */
    @Override
    public String getEndpoint() {
        return endpoint;
    }
}
