/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served): tracks nothing and sends nothing.
 * getAppsFlyerUID returns an id made locally (a random UUID kept for the process).
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final String uid = UUID.randomUUID().toString();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init");
        return this;
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking");
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCustomerUserId(String customerUserId) {
        Log.d(TAG, "setCustomerUserId " + customerUserId);
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}
