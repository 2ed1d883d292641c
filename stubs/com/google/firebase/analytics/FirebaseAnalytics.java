/* Stand-in for Firebase Analytics (not served): events, screens and the user id are only logged locally. */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only writes a debug log line, as setUserId below does; nothing is recorded or uploaded,
     * unlike Firebase Analytics.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
    }

    /**
     * The activity and class override are ignored; only the screen name is logged.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "setCurrentScreen " + screenName);
    }

    public static class Event {
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        public static final String VIEW_ITEM_LIST = "view_item_list";
    }

    public static class Param {
        public static final String COUPON = "coupon";
        public static final String CURRENCY = "currency";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String SIGN_UP_METHOD = "sign_up_method";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }
}
