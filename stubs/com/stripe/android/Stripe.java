/*
 * Stand-in for stripe-android's Stripe (not served): no network. createTokenSynchronous declines
 * every card (CardException) unless a test set a token with setTestToken.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private static Token testToken;

    public Stripe(Context context, String publishableKey) {
    }

    /**
     * Test only: the token the next cards get (e.g. Token.fromString("{\"id\":\"tok_test\"}"));
     * null makes them declined again.
     */
    public static void setTestToken(Token token) {
        testToken = token;
    }

    public Token createTokenSynchronous(Card card) throws CardException {
        if (testToken == null) {
            throw new CardException("Your card was declined.");
        }
        return testToken;
    }
}
