/* Stand-in for Fast Android Networking's RxJava 1 RxANRequest (not served): a working replacement
 * that runs the request through OkHttp when the observable is subscribed and parses the body with
 * the parser factory set in AndroidNetworking. I/O errors and non-2xx answers go to onError. */
package com.rxandroidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.Parser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class RxANRequest extends ANRequest {

    RxANRequest(String url, Map<String, String> queryParameters, RequestBody body,
                OkHttpClient okHttpClient) {
        super(url, queryParameters, body, okHttpClient);
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> getParseObservable(TypeToken<T> typeToken) {
        return observable(new ParserSupplier<T>() {
            @Override
            public Parser<ResponseBody, T> get() {
                return (Parser<ResponseBody, T>) AndroidNetworking.getParserFactory()
                        .responseBodyParser(typeToken.getType());
            }
        });
    }

    public Observable<String> getStringObservable() {
        return observable(new ParserSupplier<String>() {
            @Override
            public Parser<ResponseBody, String> get() {
                return new Parser<ResponseBody, String>() {
                    @Override
                    public String convert(ResponseBody value) throws IOException {
                        return value.string();
                    }
                };
            }
        });
    }

    private interface ParserSupplier<T> {
        Parser<ResponseBody, T> get();
    }

    private <T> Observable<T> observable(final ParserSupplier<T> parserSupplier) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                T value;
                try {
                    final Call call = newCall();
                    subscriber.add(Subscriptions.create(call::cancel));
                    try (Response response = call.execute()) {
                        if (!response.isSuccessful()) {
                            // Non-2xx answers fail with a plain IOException naming the status,
                            // where Fast Android Networking gives an ANError carrying the error
                            // code and body; I/O and parser failures likewise reach onError
                            // unwrapped.
                            throw new IOException("HTTP " + response.code() + " " + response.message()
                                    + " for " + response.request().url());
                        }
                        value = parserSupplier.get().convert(response.body());
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                    return;
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(value);
                    subscriber.onCompleted();
                }
            }
        });
    }

    public static class GetRequestBuilder extends ANRequest.GetRequestBuilder {

        public GetRequestBuilder(String url) {
            super(url);
        }

        public RxANRequest build() {
            return new RxANRequest(url, queryParameters, null, okHttpClient);
        }
    }

    /** Form-urlencoded POST. */
    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** Merges into the parameters added so far; null keys or values are skipped. */
        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        bodyParameters.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return this;
        }

        public RxANRequest build() {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            return new RxANRequest(url, Collections.<String, String>emptyMap(), formBuilder.build(), null);
        }
    }

    /** multipart/form-data POST. */
    public static class MultiPartBuilder {

        private final String url;
        private final Map<String, String> multipartParameters = new LinkedHashMap<>();
        private final List<String> fileKeys = new ArrayList<>();
        private final List<File> files = new ArrayList<>();
        private OkHttpClient okHttpClient;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        /** Merges into the parameters added so far; null keys or values are skipped. */
        public MultiPartBuilder addMultipartParameter(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    addMultipartParameter(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            if (key != null && value != null) {
                multipartParameters.put(key, value);
            }
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (key != null && file != null) {
                fileKeys.add(key);
                files.add(file);
            }
            return this;
        }

        public RxANRequest build() {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : multipartParameters.entrySet()) {
                bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                bodyBuilder.addFormDataPart(fileKeys.get(i), file.getName(),
                        RequestBody.create(MediaType.parse(contentType), file));
            }
            return new RxANRequest(url, Collections.<String, String>emptyMap(), bodyBuilder.build(), okHttpClient);
        }
    }
}
