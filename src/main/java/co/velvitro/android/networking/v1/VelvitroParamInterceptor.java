/*
 * An OkHttp interceptor that copies each outgoing request, sets a User-Agent and an app id header,
 * and passes the copy on down the chain.
 */
package co.velvitro.android.networking.v1;

import android.os.Build;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class VelvitroParamInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        // Read on every request, so a change of the default locale shows up on the next call.
        String userLang = OkHttpVelvitroClient.getLocaleLang(Locale.getDefault());
        String userAgent = String.format("Velvitro %s (%s; Android %s; %s)", "1.1.7.3", Build.MODEL, Build.VERSION.RELEASE, userLang);

        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        // header replaces any value already present instead of adding a second one.
        builder.header("User-Agent", userAgent);
        builder.header("velvitro-appid", "co.velvitro.android");

        return chain.proceed(builder.build());
    }

}
