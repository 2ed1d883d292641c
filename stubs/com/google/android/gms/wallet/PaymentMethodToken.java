/* Stand-in for play-services-wallet's PaymentMethodToken (not served): the gateway's token, as JSON text. */
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class PaymentMethodToken implements Serializable {

    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
