/*
 * Facebook helpers: they check the current access token for login and publish permission, share an
 * invite link through a dialog or the Share API, and link a Facebook profile to the user's server
 * account. VelvitroProfileHelper hands out a ProfileTracker. When the profile changes while an
 * unexpired token exists, it builds a SocialObject from the token and profile and sends it with
 * connectSocial. On success it saves the updated user and calls the LoginLogoutCallback given to
 * its constructor. A successful share is recorded as an "Invited Friends" tracking event.
 */
package co.velvitro.android.utils;

import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import co.velvitro.android.Velvitro;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.SocialObject;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.result.APIResult;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;

public class FacebookFunctions {

    public static boolean canPublish() {
        // Returns true only when a current token exists and its granted permissions include
        // "publish_actions"; without a token it returns false.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (accessToken.getPermissions().contains("publish_actions"))
                return true;
            else
                return false;
        } else
            return false;
    }

    public static void inviteByShareDialog(Fragment fragment, CallbackManager callbackManager) {
        Log.d("FacebookFunctions", "Try to invite FB");
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentTitle("I\u2019m designing my own tees on my phone! Believe it?");
        builder.setContentUrl(Uri.parse("https://shop.example/getapp"));
        ShareLinkContent content = builder.build();

        // Only onSuccess records the invite; cancel and error are just logged.
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                trackInvitedFriendsEvent();
                Log.d("FacebookFunctions", "Success share");
            }

            @Override
            public void onCancel() {
                Log.d("FacebookFunctions", "Cancel share");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FacebookFunctions", "Error share");
            }
        };

        // The callback is registered on callbackManager before show, so the dialog's result
        // reaches it through that manager.
        FacebookDialogBase<ShareContent, Sharer.Result> dialog = new ShareDialog(fragment);
        dialog.registerCallback(callbackManager, callback);

        // If the link share dialog can't be shown, the same content and callback go to
        // ShareApi.share, so a success there is still tracked.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            dialog.show(content);
        } else {
            ShareApi.share(content, callback);
        }
    }

    private static void trackInvitedFriendsEvent() {
        // The map is empty, so the event carries only its name.
        HashMap<String, String> properties = new HashMap<>();
        TrackingHelper.getInstance().trackEvent("Invited Friends", properties);
    }

    public static boolean isLoggedIn() {
        // Any current token counts, even an expired one; the profile tracker checks expiry on its
        // own.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Pairs a UserDataManager, used to read and save the user, with the callback told how linking
     * ended.
     */
    public static class VelvitroProfileHelper {

        AppUtils.LoginLogoutCallback callback;
        UserDataManager dataManager;

        public VelvitroProfileHelper(UserDataManager dataManager, AppUtils.LoginLogoutCallback callback) {
            this.callback = callback;
            this.dataManager = dataManager;
        }

        public ProfileTracker getFbProfileTracker() {
            Log.d("FacebookFunctions", "Getting profile tracker");
            // Each tracker reacts to every profile change after it is created, and each qualifying
            // change sends a new connectSocial request.
            return new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(final Profile oldProfile, Profile currentProfile) {
                    Log.d("FacebookFunctions", "profile changed");
                    final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // Only uploads when the token is present and unexpired; currentProfile is the
                    // new profile.
                    if (accessToken != null && !accessToken.isExpired()) {
                        sendFacebookProfileToServer(currentProfile);
                    }
                }
            };
        }

        public SocialObject makeSocialObject(Profile profile) {
            // The token is read again here, so a token must exist; the uid is the Facebook profile
            // id.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            SocialObject socialObj = new SocialObject();
            socialObj.provider = "facebook";
            socialObj.accessToken = accessToken.getToken();
            socialObj.uid = profile.getId();
            return socialObj;
        }

        /**
         * Success updates and saves the local user before onLogin. Rejection only calls
         * onErrorVelvitro and leaves the user unchanged.
         */
        private void sendFacebookProfileToServer(Profile profile) {
            final SocialObject socialObj = makeSocialObject(profile);
            // The user is read before the request, so the same object gets the social link and is
            // saved on success.
            final VelvitroUser currentUser = dataManager.getUser();
            Velvitro.getClient()
                    .connectSocial(currentUser.getObjectId(), socialObj)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new VelvitroApiObserver<APIResult>(null) {
                        @Override
                        protected void onRejected(APIResult apiResult) {
                            callback.onErrorVelvitro();
                        }

                        @Override
                        protected void onSuccess(APIResult apiResult) {
                            Log.d("FacebookFunctions", "success upload facebook");
                            currentUser.addSocial(socialObj);
                            dataManager.setUser(currentUser);
                            callback.onLogin();
                        }
                    });
        }
    }
}
