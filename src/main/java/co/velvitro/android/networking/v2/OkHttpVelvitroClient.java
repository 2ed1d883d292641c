/*
 * Builds a GET request for the v2 article list and sends it through an OkHttp client that runs
 * AddHeaderInterceptor on each call. The JSON response is parsed into a PaginatorResult, and the
 * observable subscribes on an IO thread.
 */
package co.velvitro.android.networking.v2;

import co.velvitro.android.networking.v2.result.PaginatorResult;

import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxANRequest;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.Locale;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.schedulers.Schedulers;

public class OkHttpVelvitroClient {

    private OkHttpClient defaultClient;

    public OkHttpVelvitroClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddHeaderInterceptor());
        defaultClient = builder.build();
    }

    public Observable<PaginatorResult> newsArticles() {
        // The base URL is the system property velvitro.api.v2 when it is set, and the built-in
        // default otherwise; "/articles/" is appended to it.
        RxANRequest.GetRequestBuilder builder = RxAndroidNetworking.get(System.getProperty("velvitro.api.v2", "https://api.shop.example/v2") + "/articles/");
        builder.addQueryParameter("country", Locale.getDefault().getCountry());
        builder.setOkHttpClient(defaultClient);
        return builder.build()
                .getParseObservable(new TypeToken<PaginatorResult>(){})
                .subscribeOn(Schedulers.io());
    }
}
