/*
 * Stores the body of each successful form-encoded POST in CacheManager under an MD5 of URL and
 * encoded fields, and replays it when the call throws an IOException. The key is built before
 * proceeding, so both the store after success and the lookup in the catch block use it.
 */
package co.velvitro.android.networking.v1;

import android.content.Context;

import co.velvitro.android.networking.CacheManager;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Keeps the last answer to each form POST (keyed by a hash of URL and body) in CacheManager and
 * answers from it when the network fails.
 */
public class OfflineCacheHttpPostInterceptor implements Interceptor {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;

    public OfflineCacheHttpPostInterceptor(Context context) {
        // Keeps the application context, so an Activity passed in is not held by the interceptor.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A null body also fails instanceof, so requests without a body and non-form requests pass
        // through uncached.
        if (!(request.body() instanceof FormBody)) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        // Fields a=1&b=2 give the text URL?a=1&b=2, so the same URL with other fields gets its own
        // entry.
        String requestHash = md5(request.url() + "?" + buffer.readUtf8());

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            String cached = CacheManager.getCache(context, requestHash);
            if (cached == null) {
                throw e;
            }
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK (offline cache)")
                    .body(ResponseBody.create(JSON, cached))
                    .build();
        }
        if (response.isSuccessful()) {
            // peekBody copies the whole body without consuming it, so the caller can still read
            // the response; responses with failed statuses never overwrite the stored entry.
            CacheManager.setCache(context, requestHash, response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zeros, keeping the key 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
