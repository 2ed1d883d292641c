/* Stand-in for stripe-android's CardException (not served): a card that was declined. */
package com.stripe.android.exception;

public class CardException extends Exception {

    public CardException(String message) {
        super(message);
    }
}
