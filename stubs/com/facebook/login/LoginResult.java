/* Stand-in for the Facebook SDK's LoginResult (not served): what a successful stand-in login hands on. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
