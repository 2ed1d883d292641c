/*
 * Twitter helpers: they post a status with stored OAuth tokens, and link a Twitter account to the
 * server user once the login activity reports success. Tokens, screen name, id and avatar all come
 * from TwitterLoginActivity's stored values. onActivityResult sends a success code to
 * sendTwitterProfileToServer, which follows the same path as the Facebook flow: connectSocial,
 * then save the updated user and call onLogin.
 */
package co.velvitro.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.velvitro.android.Velvitro;
import co.velvitro.android.TwitterLoginActivity;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.SocialObject;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.result.APIResult;

import rx.android.schedulers.AndroidSchedulers;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterFunctions {
	/**
	 * Posting to twitter on a non-UI thread.
	 * @param appContext
	 * @param activity
	 * @param consumerKey
	 * @param consumerSecret
	 * @param message
	 */
	public static void postToTwitter(
			final Context appContext,
			final Activity activity,
			final String	consumerKey,
			final String	consumerSecret,
			final String	message
	) {
		// With no stored connection, nothing is posted and no thread starts.
		if (!TwitterLoginActivity.isConnected(appContext)) {
			return;
		}
		// The consumer key and secret come from the caller, while the access token and secret come
		// from the login activity's stored values.
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(consumerSecret);
		String access_token = TwitterLoginActivity.getAccessToken(appContext);
		String access_token_secret = TwitterLoginActivity.getAccessTokenSecret(appContext);
		builder.setOAuthAccessToken(access_token);
		builder.setOAuthAccessTokenSecret(access_token_secret);
		
		Configuration conf = builder.build();
		final Twitter twitter = new TwitterFactory(conf).getInstance();
		// updateStatus is a blocking network call, so it runs on a new thread and this method
		// returns at once. A TwitterException is only printed, and the caller is never told the
		// outcome.
		Thread eventThread = new Thread (new Runnable() {
			
			@Override
			public void run() {
				try {
					twitter.updateStatus(message);
				} catch (TwitterException e){
					e.printStackTrace();
				}
			}
		});
		eventThread.start();
	}
	
	/**
	 * Result code 1 links the Twitter account to the server. Code 2 is only logged, and any other
	 * code is ignored.
	 */
	public static void onActivityResult
		(int resultCode, Activity activity, UserDataManager dataManager, AppUtils.LoginLogoutCallback callback) {
		Log.d("TwitterFunctions", "TWITTER LOGIN REQUEST CODE");
		// Example: resultCode 1 starts the server upload, 2 logs a failure, and 0 does nothing
		// besides the first log line.
		if(resultCode == 1) {
			Log.d("TwitterFunctions", "TWITTER LOGIN SUCCESS");
			sendTwitterProfileToServer(activity, dataManager, callback);
		} else if (resultCode == 2) {
			Log.d("TwitterFunctions", "TWITTER LOGIN FAIL");
		}
	}

	public static SocialObject makeSocialObject(Activity activity) {
		SocialObject socialObj = new SocialObject();
		socialObj.provider = "twitter";
		socialObj.userName = TwitterLoginActivity.getScreenName(activity);
		// The numeric id is turned into a string with String.valueOf, so uid is text as in the
		// Facebook SocialObject.
		socialObj.uid = String.valueOf(TwitterLoginActivity.getId(activity));
		socialObj.oauthTokenSecret = TwitterLoginActivity.getAccessTokenSecret(activity);
		socialObj.oauthToken = TwitterLoginActivity.getAccessToken(activity);
        socialObj.avatarURL = TwitterLoginActivity.getAvatar(activity);
		return socialObj;
	}

	/**
	 * Success adds the social link and saves the user before onLogin. Rejection only calls
	 * onErrorVelvitro.
	 */
	private static void sendTwitterProfileToServer(Activity activity, final UserDataManager dataManager,
                                                   final AppUtils.LoginLogoutCallback callback) {
		Log.d("TwitterFunctions", "sending twitter profile");
		final SocialObject socialObj = makeSocialObject(activity);
		// The same user object read here gets the social link and is saved once the server accepts
		// it.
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
						currentUser.addSocial(socialObj);
						dataManager.setUser(currentUser);
						callback.onLogin();
					}
				});
	}
}
