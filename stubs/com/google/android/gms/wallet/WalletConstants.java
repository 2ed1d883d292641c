/* Stand-in for play-services-wallet's WalletConstants (not served): the payment method ids the app uses. */
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int PAYMENT_METHOD_CARD = 1;
    public static final int PAYMENT_METHOD_TOKENIZED_CARD = 2;

    private WalletConstants() {
    }
}
