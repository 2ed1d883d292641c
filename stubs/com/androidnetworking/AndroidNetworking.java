/* Stand-in for Fast Android Networking's AndroidNetworking (not served): a working replacement that
 * keeps the default OkHttpClient and the parser factory used by the requests in
 * com.rxandroidnetworking. */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.gsonparserfactory.GsonParserFactory;
import com.androidnetworking.interfaces.Parser;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static volatile OkHttpClient okHttpClient;
    private static volatile Parser.Factory parserFactory;

    private AndroidNetworking() {
    }

    public static void initialize(Context context, OkHttpClient client) {
        okHttpClient = client;
    }

    public static void setParserFactory(Parser.Factory factory) {
        parserFactory = factory;
    }

    /** The client given to initialize, or a plain one when initialize has not run. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /** The factory given to setParserFactory, or one with a plain Gson when none was set. */
    public static synchronized Parser.Factory getParserFactory() {
        if (parserFactory == null) {
            parserFactory = new GsonParserFactory(new Gson());
        }
        return parserFactory;
    }
}
