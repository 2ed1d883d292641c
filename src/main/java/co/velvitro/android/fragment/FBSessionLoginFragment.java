/*
 * Shows a Facebook login button and hands the signed-in user's Facebook identity to the hosting
 * activity. A tap records a start event, reports the cached profile at once if already logged in,
 * and then starts the SDK login asking for the email permission. The ProfileTracker started in
 * onCreate notices when a non-null profile becomes current. It then calls reportProfileToListener,
 * which fetches id, name and email with a Graph "me" request and passes a filled SocialObject to
 * the activity. Activity results must be forwarded to callbackManager for the login callback to
 * run.
 */
package co.velvitro.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.velvitro.android.R;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.model.SocialObject;
import co.velvitro.android.utils.FacebookFunctions;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FBSessionLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreate. onActivityResult feeds it the login activity's result, and it passes
     * that result to the FacebookCallback registered in onClickLogin.
     */
    private CallbackManager callbackManager;
    /**
     * Started in onCreate and stopped in onDestroy. A finished login reaches
     * reportProfileToListener through this tracker, because the login callback's onSuccess only
     * logs.
     */
    private ProfileTracker profileTracker;

    /**
     * Set from the host context in onAttach. The Graph callback uses it to deliver the result.
     */
    OnLoginSuccessListener mCallback;

    /**
     * userName and email may be null. userName is null when the profile name is the literal text
     * "null".
     */
    public interface OnLoginSuccessListener {
        public void onFacebookLoginSuccessListener(SocialObject socialObject, @Nullable String userName, @Nullable String email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fb_session_login, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // A profile changing to null, as on logout, triggers no report.
                if (currentProfile != null) {
                    reportProfileToListener(currentProfile);
                }
            }
        };

        profileTracker.startTracking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        profileTracker.stopTracking();
    }

    private void bindViews(View view) {
        View facebookLoginButton = view.findViewById(R.id.button_fb_login);
        facebookLoginButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement OnLoginSuccessListener, or attaching fails with the
            // rethrown ClassCastException.
            mCallback = (OnLoginSuccessListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Sends no request when there is no token or it has expired. Otherwise the Graph request runs
     * asynchronously and its callback runs later. Id, first and last names and display name come
     * from the given profile; only the email is read from the response.
     */
    private void reportProfileToListener(Profile profile) {
        final Profile inputProfile = profile;

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Log.d("LoginActivity", response.toString());

                        // A null object means the request failed, so the response's error is shown
                        // and nothing is reported.
                        if (object == null) {
                            onFacebookProfileError(response.getError());
                            return;
                        }

                        String email;
                        // getString throws when the response has no email field. Then nothing is
                        // reported and no connected event is tracked.
                        try {
                            email = object.getString("email");
                        } catch (JSONException e) {
                            Log.d("FBSessionLoginFragment", "Error getting email");
                            return;
                        }

                        trackingConnectedEvent();

                        // A name equal to the text "null" is treated as absent, so both userName
                        // and the listener's name argument become null.
                        String name = "null".equals(inputProfile.getName()) ? null : inputProfile.getName();
                        final SocialObject socialObject = new SocialObject();
                        socialObject.avatarURL = FBSessionLoginFragment.profilePicUrl(inputProfile.getId());
                        socialObject.uid = inputProfile.getId();
                        socialObject.firstName = inputProfile.getFirstName();
                        socialObject.lastName = inputProfile.getLastName();
                        socialObject.email = email;
                        socialObject.userName = name;
                        // Uses the token captured before the request was sent, not the token
                        // current when the response arrives.
                        socialObject.accessToken = accessToken.getToken();

                        mCallback.onFacebookLoginSuccessListener(socialObject, name, email);
                    }
                });

        // Set the parameters
        Bundle parameters = new Bundle();
        // Limits the "me" response to these three fields, which is where the email read above
        // comes from.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);

        // Execute the request asynchronously.
        request.executeAsync();
    }

    /**
     * Logs "type: message" to Crashlytics. The dialog title is the error's user-facing title, or
     * the generic error string when that is empty. The message is always the fixed link-error
     * text.
     */
    private void onFacebookProfileError(FacebookRequestError error) {
        Crashlytics.logException(new Exception(error.getErrorType() + ": " + error.getErrorMessage()));

        String alertTitle = TextUtils.isEmpty(error.getErrorUserTitle()) ? getContext().getString(R.string.error) : error.getErrorUserTitle();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(alertTitle);
        alertDialog.setMessage(R.string.ALERT_facebook_link_error);
        alertDialog.setPositiveButton(android.R.string.ok, null);
        alertDialog.show();
    }

    /**
     * When already logged in with a cached profile, that profile is reported at once, and the
     * login flow still starts afterwards.
     */
    private void onClickLogin() {
        trackingStartedEvent();

        if (FacebookFunctions.isLoggedIn()) {
            final Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                reportProfileToListener(profile);
            }
        }

        final LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("FBSessionLoginFragment", "Logged in to Facebook");
                    }

                    @Override
                    public void onCancel() {
                        Log.d("FBSessionLoginFragment", "Facebook Login canceled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Login errors only show a short toast. Unlike Graph errors, they are not
                        // sent to Crashlytics.
                        Toast.makeText(FBSessionLoginFragment.this.getActivity(), R.string.ALERT_facebook_sign_in_error, Toast.LENGTH_SHORT).show();
                    }
                });

        // Only the "email" read permission is requested. The result comes back through
        // onActivityResult.
        loginManager.logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the registered FacebookCallback never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void trackingStartedEvent() {
        HashMap<String, String> trackingKV = new HashMap<>();
        trackingKV.put("social network", "facebook");
        TrackingHelper.getInstance().trackEvent("Started Social Connect", trackingKV);
    }

    private void trackingConnectedEvent() {
        HashMap<String, String> trackingKV = new HashMap<>();
        trackingKV.put("social network", "facebook");
        TrackingHelper.getInstance().trackEvent("Social Connected", trackingKV);
    }

    @Override
    public void onClick(View v) {
        onClickLogin();
    }

    /**
     * The uid is placed into the URL by String.format without any encoding.
     */
    public static String profilePicUrl(String uid) {

        String url = "https://graph.facebook.com/%s/picture?width=140&height=140";

        return String.format(url, uid);
    }
}
