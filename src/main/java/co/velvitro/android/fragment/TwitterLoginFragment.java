/*
 * Drives a Twitter sign-in from one button. A click logs a start event and launches
 * TwitterLoginActivity for a result, passing the consumer key and secret from string resources. On
 * result code 1 it logs a connected event, reads the screen name, id, access token, token secret
 * and avatar back through TwitterLoginActivity's static getters, packs them into a SocialObject
 * and hands it to the host activity. Any other result code shows a cancel toast. The host activity
 * must implement OnLoginSuccessListener, because onAttach stores it as the callback that
 * loginDoneCallBack later calls.
 */
package co.velvitro.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.velvitro.android.R;
import co.velvitro.android.TwitterLoginActivity;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.model.SocialObject;

import java.util.HashMap;

public class TwitterLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host activity; loginDoneCallBack calls it directly, so it relies on
     * the fragment having been attached.
     */
    OnLoginSuccessListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_twitter_login, container,
                false);
        bindViews(v);

        return v;
    }

    /**
     * Contract the host activity has to fulfil; it receives the SocialObject built after a
     * successful login result.
     */
    public interface OnLoginSuccessListener {
        public void onTwitterLoginSuccessListener(SocialObject socialObject);
    }

    /**
     * Only the login button is wired, and its clicks reach onClick, which starts the whole flow.
     */
    private void bindViews(View v) {
        v.findViewById(R.id.button_twitter_login).setOnClickListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the listener fails at attach time with a
        // ClassCastException carrying the activity's name, rather than later when a login
        // succeeds.
        try {
            mCallback = (OnLoginSuccessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    private void onClickLogin() {
        trackingStartedEvent();
        // Request code 1 must match the check in onActivityResult, otherwise the result is
        // ignored.
        Intent twitter = new Intent(getActivity(), TwitterLoginActivity.class);
        twitter.putExtra("twitter_consumer_key",
                getString(R.string.twitter_consumer_key));
        twitter.putExtra("twitter_consumer_secret",
                getString(R.string.twitter_consumer_secret));
        startActivityForResult(twitter, 1);
    }

    private void trackingStartedEvent() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("social network", "twitter");
        TrackingHelper.getInstance()
                .trackEvent("Started Social Connect", parameters);
    }

    private void trackingConnectedEvent() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("social network", "twitter");
        TrackingHelper.getInstance()
                .trackEvent("Social Connected", parameters);
    }

    private void loginDoneCallBack() {
        trackingConnectedEvent();
        SocialObject socialObject = new SocialObject();
        // The session is read back through static getters keyed on the activity, not from the
        // result Intent, which stays unused; the numeric id is turned into a string for uid.
        socialObject.userName = TwitterLoginActivity
                .getScreenName(getActivity());
        socialObject.uid = String.valueOf(TwitterLoginActivity
                .getId(getActivity()));
        socialObject.oauthTokenSecret = TwitterLoginActivity
                .getAccessTokenSecret(getActivity());
        socialObject.oauthToken = TwitterLoginActivity
                .getAccessToken(getActivity());
        socialObject.avatarURL = TwitterLoginActivity.getAvatar(getActivity());

        mCallback.onTwitterLoginSuccessListener(socialObject);
    }

    private void loginCancelCallBack() {
        Toast.makeText(getActivity(), "Twitter Login cancel",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        onClickLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "ON ACTIVITY RESULT!");
        // Only request code 1 is handled; result code 1 is success, while 2 and every other code,
        // including 0 and -1, end in the same cancel toast.
        if (requestCode == 1) {
            Log.d("TAG", "TWITTER LOGIN REQUEST CODE");
            if (resultCode == 1) {
                Log.d("TAG", "TWITTER LOGIN SUCCESS");
                loginDoneCallBack();
            } else if (resultCode == 2) {
                Log.d("TAG", "TWITTER LOGIN FAIL");
                loginCancelCallBack();
            } else {
                loginCancelCallBack();
            }

        }
    }
}
