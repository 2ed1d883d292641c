/*
 * Stand-in for play-services-wallet's PaymentData (not served): what a paid Google Pay sheet
 * returns. Only a test makes one (with its own constructor), through PaymentsClient.setTestPaymentData.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

import java.io.Serializable;

public final class PaymentData implements Serializable {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final PaymentMethodToken paymentMethodToken;
    private final UserAddress shippingAddress;
    private final String email;

    /**
     * The stand-in's own constructor, for tests: token is the gateway's token JSON (for Stripe,
     * {"id": "tok_..."}).
     */
    public PaymentData(String token, UserAddress shippingAddress, String email) {
        this.paymentMethodToken = new PaymentMethodToken(token);
        this.shippingAddress = shippingAddress;
        this.email = email;
    }

    public static PaymentData getFromIntent(Intent data) {
        return data == null ? null : (PaymentData) data.getSerializableExtra(EXTRA_PAYMENT_DATA);
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public UserAddress getShippingAddress() {
        return shippingAddress;
    }

    public String getEmail() {
        return email;
    }
}
