/* Stand-in for Firebase InstanceId's result (not served): holds the token. */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
