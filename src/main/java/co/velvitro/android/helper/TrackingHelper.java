/*
 * Keeps one shared helper that sends screen views, events and e-commerce transactions to a Google
 * Analytics tracker, and holds a create-tee source string in memory. startWithContext must run
 * before any tracking call, because every send goes through mGATracker, which stays null until
 * then. A transaction is reported as one transaction hit followed by one item hit per cart item,
 * all carrying the same txId. The user id is handed to the Firebase tracker from the Velvitro
 * object rather than to Google Analytics.
 */
package co.velvitro.android.helper;

import android.content.Context;

import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.model.Cart;
import co.velvitro.android.model.CartItem;
import co.velvitro.android.model.VelvitroUser;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class TrackingHelper implements TrackingHelperInterface {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static TrackingHelperInterface instance = null;
    private Tracker mGATracker;

    /**
     * Starts as "nil" until setCreateTeeSource is called; it lives only in memory, so each new
     * process starts from "nil" again.
     */
    private String createTeeSource = "nil";

    private TrackingHelper() {
    }

    public static TrackingHelperInterface getInstance() {
        if (instance == null) {
            instance = new TrackingHelper();
        }
        return instance;
    }

    @Override
    public void startWithContext(Context appCtx) {
        mGATracker = GoogleAnalytics.getInstance(appCtx)
                .newTracker(appCtx.getString(R.string.google_analytics_app_id));
    }

    @Override
    public void trackPageView(HashMap<String, String> firebaseParams, HashMap<String, String> gaParams) {
        // A screen view is sent only when firebaseParams has a non-null "ga" entry, and that value
        // becomes the screen name; without it nothing is sent.
        if (firebaseParams.get("ga") != null) {
            mGATracker.setScreenName(firebaseParams.get("ga"));
            mGATracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, String> params) {
        trackEventInGoogleAnalytics(eventName, params);
    }

    public void trackEventInGoogleAnalytics(String eventName, HashMap<String, String> params) {
        // The event name becomes the category, while action and label are sent empty and the value
        // as 0.
        mGATracker
                .send(new HitBuilders.EventBuilder()
                        .setCategory(eventName)
                        .setAction("")
                        .setLabel("")
                        .setValue(0L)
                        .build());
    }


    @Override
    public void trackTransactionInGoogleAnalytics(String txId, Cart cart, float subtotal, float shipping) {
        // Revenue is the subtotal passed in, tax is fixed at 0 and the currency is taken from the
        // cart.
        HitBuilders.TransactionBuilder transaction = new HitBuilders.TransactionBuilder()
                .setTransactionId(txId)
                .setAffiliation("Android app")
                .setShipping(shipping)
                .setCurrencyCode(cart.getCurrency())
                .setTax(0.00)
                .setRevenue(subtotal);
        sendDataToTracker(transaction.build());

        // A cart whose item list is null sends only the transaction hit above.
        if (cart.getItems() != null) {
            for (CartItem item : cart.getItems()) {
                HitBuilders.ItemBuilder itemBuilder = new HitBuilders.ItemBuilder()
                        .setTransactionId(txId)
                        .setName(item.getId())
                        .setSku(String.format("%s::%s::%s", item.getId(), item.getClothing(), item.getColor()))
                        .setCategory(item.getClothing())
                        .setPrice(item.getPrice())
                        .setQuantity(item.getQuantity());
                sendDataToTracker(itemBuilder.build());
            }
        }
    }

    private void sendDataToTracker(Map<String, String> params) {
        mGATracker.send(params);
    }


    @Override
    public void setUserToTracker(Context appCtx, VelvitroUser user) {
        Velvitro.get(appCtx).getFirebaseTracker().setUserId(user.getObjectId());
    }

    @Override
    public void removeUserToTracker() {
    }

    @Override
    public void setCreateTeeSource(String source) {
        createTeeSource = source;
    }

    @Override
    public String getCreateTeeSource() {
        return createTeeSource;
    }

}
