// Stand-in for the maker's HTTP library (netlib), not served by any registry here: synchronous
// requests over okhttp with the common params stored by HttpClientInitializer.
package netlib.http.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import netlib.http.model.HttpRequest;
import netlib.http.model.HttpResponse;
import netlib.http.setup.HttpClientInitializer;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** Common params and request params (request params win) as a query string; cache flag ignored. */
    public HttpResponse get(String url, Map<String, String> params, Map<String, String> headers, boolean allowCache) throws IOException {
        return execute(new Request.Builder().url(withQuery(url, merge(params))), headers);
    }

    /** Common params and request params (request params win) as a form body; the flags are ignored. */
    public HttpResponse post(String url, Map<String, String> params, Map<String, String> headers,
                             boolean retry, boolean allowCache, boolean needCompress) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : merge(params).entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()), headers);
    }

    /** Posts data as-is with the given media type; params go into the query string. */
    public HttpResponse postRaw(String url, Map<String, String> params, MediaType mediaType, String data) throws IOException {
        return execute(new Request.Builder().url(withQuery(url, params)).post(RequestBody.create(mediaType, data)), null);
    }

    public HttpResponse request(String url, HttpRequest method, Map<String, String> params,
                                Map<String, String> headers, boolean needCompress) throws IOException {
        return method == HttpRequest.GET ? get(url, params, headers, false)
                : post(url, params, headers, false, false, needCompress);
    }

    private static Map<String, String> merge(Map<String, String> params) {
        Map<String, String> all = new HashMap<>(HttpClientInitializer.commonParams);
        if (params != null) {
            all.putAll(params);
        }
        return all;
    }

    private static HttpUrl withQuery(String url, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
        return builder.build();
    }

    private HttpResponse execute(Request.Builder builder, Map<String, String> headers) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.addHeader(e.getKey(), e.getValue());
                }
            }
        }
        Response resp = client.newCall(builder.build()).execute();
        HttpResponse response = new HttpResponse();
        response.code = resp.code();
        response.body = resp.body().string();
        response.rawResponse = resp;
        return response;
    }
}
