/* Stand-in for Fast Android Networking's ANRequest (not served): a working replacement that holds
 * one request and builds the OkHttp call for it; RxANRequest adds the observables. */
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ANRequest {

    private final String url;
    private final Map<String, String> queryParameters;
    private final RequestBody body;
    private final OkHttpClient okHttpClient;

    /**
     * body null makes a GET; otherwise a POST with that body. okHttpClient null uses the client
     * given to AndroidNetworking.initialize.
     */
    protected ANRequest(String url, Map<String, String> queryParameters, RequestBody body,
                        OkHttpClient okHttpClient) {
        this.url = url;
        this.queryParameters = new LinkedHashMap<>(queryParameters);
        this.body = body;
        this.okHttpClient = okHttpClient;
    }

    /** Throws IllegalArgumentException for a URL OkHttp cannot parse. */
    protected Call newCall() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build());
        if (body != null) {
            requestBuilder.post(body);
        }
        OkHttpClient client = okHttpClient != null ? okHttpClient : AndroidNetworking.getOkHttpClient();
        return client.newCall(requestBuilder.build());
    }

    public static class GetRequestBuilder {

        protected final String url;
        protected final Map<String, String> queryParameters = new LinkedHashMap<>();
        protected OkHttpClient okHttpClient;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /** A null key or value is skipped. */
        public GetRequestBuilder addQueryParameter(String key, String value) {
            if (key != null && value != null) {
                queryParameters.put(key, value);
            }
            return this;
        }

        public GetRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }
    }
}
