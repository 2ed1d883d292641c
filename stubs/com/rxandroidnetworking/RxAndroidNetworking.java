/* Stand-in for Fast Android Networking's RxJava 1 RxAndroidNetworking (not served): a working
 * replacement that hands out the request builders of RxANRequest. */
package com.rxandroidnetworking;

public class RxAndroidNetworking {

    private RxAndroidNetworking() {
    }

    public static RxANRequest.GetRequestBuilder get(String url) {
        return new RxANRequest.GetRequestBuilder(url);
    }

    public static RxANRequest.PostRequestBuilder post(String url) {
        return new RxANRequest.PostRequestBuilder(url);
    }

    public static RxANRequest.MultiPartBuilder upload(String url) {
        return new RxANRequest.MultiPartBuilder(url);
    }
}
