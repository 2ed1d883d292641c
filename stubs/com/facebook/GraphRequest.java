/*
 * Stand-in for the Facebook SDK's GraphRequest (not served): no network. executeAsync answers on
 * the main thread with the object a test set for the request's graph path (setTestResponse), or
 * else with an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    private static final Map<String, JSONObject> testResponses = new HashMap<>();

    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * Asks for the graph path "me".
     */
    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.jsonObject, response);
                }
            }
        });
    }

    /**
     * Test only: the object that requests for graphPath answer with; null makes them fail again.
     */
    public static void setTestResponse(String graphPath, JSONObject object) {
        if (object == null) {
            testResponses.remove(graphPath);
        } else {
            testResponses.put(graphPath, object);
        }
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject object = testResponses.get(graphPath);
        final GraphResponse response = object != null
                ? new GraphResponse(object, null)
                : new GraphResponse(null, new FacebookRequestError(-1, "FacebookStandIn",
                        "No Graph API in this build"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
