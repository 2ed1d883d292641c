/* Stand-in for play-services-wallet's IsReadyToPayRequest (not served): the payment methods asked about. */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class IsReadyToPayRequest {

    private final List<Integer> allowedPaymentMethods;

    private IsReadyToPayRequest(List<Integer> allowedPaymentMethods) {
        this.allowedPaymentMethods = allowedPaymentMethods;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private final List<Integer> allowedPaymentMethods = new ArrayList<>();

        private Builder() {
        }

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            allowedPaymentMethods.add(paymentMethod);
            return this;
        }

        public IsReadyToPayRequest build() {
            return new IsReadyToPayRequest(new ArrayList<>(allowedPaymentMethods));
        }
    }
}
