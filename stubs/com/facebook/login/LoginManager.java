/*
 * Stand-in for the Facebook SDK's LoginManager (not served with androidx Fragment overloads): no
 * login screen and no network. A login answers "cancelled" (onCancel) on the main thread, unless a
 * test set a result with setTestResult: then the token and profile become current (profile
 * trackers are told) and onSuccess follows.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private static AccessToken testAccessToken;
    private static Profile testProfile;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Test only: the token and profile the next logins give; a null token makes them cancel again.
     */
    public static void setTestResult(AccessToken accessToken, Profile profile) {
        testAccessToken = accessToken;
        testProfile = profile;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn() {
        final FacebookCallback<LoginResult> loginCallback = callback;
        final AccessToken accessToken = testAccessToken;
        final Profile profile = testProfile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    if (loginCallback != null) {
                        loginCallback.onCancel();
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(profile);
                if (loginCallback != null) {
                    loginCallback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }
}
