/*
 * Contract for the app's analytics helper, which TrackingHelper implements: startWithContext
 * prepares the tracker before page views, events and transactions are reported, and the create-tee
 * source is a plain get and set pair.
 */
package co.velvitro.android.helper;

import android.content.Context;

import co.velvitro.android.model.Cart;
import co.velvitro.android.model.VelvitroUser;

import java.util.HashMap;

public interface TrackingHelperInterface {
    void startWithContext(Context applicationContext);

    void trackPageView(HashMap<String, String> firebaseParams, HashMap<String, String> gaParams);

    void trackEvent(String eventName, HashMap<String, String> firebaseParams);

    void trackTransactionInGoogleAnalytics(String txId, Cart cart, float subtotal, float shipping);

    void setUserToTracker(Context appCtx, VelvitroUser user);

    void removeUserToTracker();

    void setCreateTeeSource(String source);

    String getCreateTeeSource();
}
