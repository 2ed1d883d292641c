/* Stand-in for stripe-android's Token (not served): a card token, read from Stripe's token JSON. */
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {

    private final String id;

    private Token(String id) {
        this.id = id;
    }

    /**
     * Reads a token from its JSON ({"id": "tok_...", ...}); null when it is not such JSON.
     */
    public static Token fromString(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            String id = new JSONObject(jsonString).optString("id", null);
            return id == null || id.isEmpty() ? null : new Token(id);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }
}
