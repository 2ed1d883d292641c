/* Stand-in for the Facebook SDK's GraphResponse (not served): the answer of a stand-in GraphRequest. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: "
                + (error != null ? "error: " + error : "graphObject: " + jsonObject) + "}";
    }
}
