/*
 * Stand-in for play-services-wallet's PaymentDataRequest (not served): a Google Pay request, given
 * as the Google Pay API's request JSON (fromJson) and kept as it is.
 */
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }
}
