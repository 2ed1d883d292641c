/*
 * Runs a Twitter OAuth sign-in inside a WebView and stores the resulting credentials in the
 * "twitter_oauth" SharedPreferences. onCreate reads the consumer key and secret from the intent,
 * shows a progress dialog, installs a WebViewClient and calls askOAuth. askOAuth builds the
 * client, fetches a request token on a background thread, then loads the authentication URL on the
 * UI thread. When the page redirects to the callback scheme, saveAccessTokenAndFinish exchanges
 * the verifier for an access token on another thread, stores the user data, sets result 1 or 2 and
 * finishes. The static getters read the stored values back for any Context.
 */
package co.velvitro.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLoginActivity extends BaseActivity{

	private WebView twitterLoginWebView;
	/**
	 * Static so askOAuth and the callback thread can both reach the client and request token;
	 * every instance of this activity shares them, so a newer instance replaces them.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	private ProgressDialog mProgressDialog;

	/**
	 * Filled from the "twitter_consumer_key" and "twitter_consumer_secret" extras; both must be
	 * present.
	 */
	public String	twitterConsumerKey;
	public String	twitterConsumerSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_login);

		twitterConsumerKey = getIntent().getStringExtra("twitter_consumer_key");
		twitterConsumerSecret = getIntent().getStringExtra("twitter_consumer_secret");

		// If either is missing, the activity sets result code 2 and finishes before any view or
		// network setup, so askOAuth never runs with null credentials.
		if (twitterConsumerKey == null || twitterConsumerSecret == null){
			Log.e("TwitterLoginActivity", "ERROR: Consumer Key and Consumer Secret required!");
			setResult(2);
			finish();
			return;
		}

		mProgressDialog = new ProgressDialog(TwitterLoginActivity.this);
		mProgressDialog.setMessage("Please wait...");
		// The user can't dismiss it; onPageFinished and onDestroy dismiss it instead.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

		twitterLoginWebView = (WebView) findViewById(R.id.twitter_login_web_view);
		twitterLoginWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// The provider redirects to the callback URL given in askOAuth once the user
				// authorizes, with oauth_verifier in its query. Returning true stops the WebView
				// from loading that URL. Every other URL returns false and loads normally.
				if(url.contains("snapteeapp://")){
					final Uri uri = Uri.parse(url);
					saveAccessTokenAndFinish(uri);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);

				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
			}

			@Override
			public  void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);

				// Shown again for each new page, including redirects within the sign-in pages, and
				// hidden in onPageFinished.
				if(mProgressDialog != null){
					mProgressDialog.show();
				}
			}
		});

		Log.d("TwitterLoginActivity", "ASK OAUTH");
		askOAuth();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity's window.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}

	/*
	- Save accessToken/secret
	- Save userId/screenName
	*/
	private void saveAccessTokenAndFinish(final Uri uri) {
		// getOAuthAccessToken, getScreenName, getId and showUser are network calls, so they run
		// off the main thread. They use the static requestToken from askOAuth.
		new Thread(new Runnable() {

			public void run() {
				// If the redirect carries no oauth_verifier, this is null and the token exchange
				// throws into the catch, which sets result 2.
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");

				try {
					SharedPreferences preferences = getSharedPreferences("twitter_oauth", 0);
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("oauth_token", accessToken.getToken());
					editor.putString("oauth_token_secret", accessToken.getTokenSecret());
					editor.putString("name", twitter.getScreenName());
					editor.putLong("id", twitter.getId());
					// showUser is a further request just for the avatar URL. If any call throws
					// before commit, none of the puts are written.
					editor.putString("avatar", twitter.showUser(twitter.getId()).getProfileImageURL());
					// commit writes synchronously, so the values are stored before the activity
					// finishes.
					editor.commit();

					Log.d("TwitterLoginActivity", "TWITTER LOGIN SUCCESS!");
					// 1 marks success; 2 marks failure, as on the missing-credentials path in
					// onCreate.
					setResult(1);

				} catch (Exception e) {
					e.printStackTrace();
					if (e.getMessage() != null) {
						Log.e("TwitterLoginActivity", e.getMessage());
					} else {
						Log.e("TwitterLoginActivity", "ERROR: Twitter callback failed");
					}
					setResult(2);
				}

				TwitterLoginActivity.this.finish();
			}
		}).start();
	}


	/**
	 * Only the presence of oauth_token counts; the secret and other keys aren't checked.
	 */
	public static boolean isConnected(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter_oauth", 0);
		String accessToken = preferences.getString("oauth_token", null);
		return (accessToken != null);
	}

	public static String getAccessToken(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter_oauth", 0);
		return preferences.getString("oauth_token", null);
	}

	public static String getAccessTokenSecret(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter_oauth", 0);
		return preferences.getString("oauth_token_secret", null);
	}

	public static String getScreenName(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter_oauth", 0);
		return preferences.getString("name", null);
	}

	public static long getId(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter_oauth", 0);
		// Returns 0 when no id has been stored.
		return preferences.getLong("id", 0);
	}

	public static String getAvatar(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter_oauth", 0);
		return preferences.getString("avatar", null);
	}

	/**
	 * The client is built on the calling thread. Only the request-token fetch, a network call,
	 * moves to a background thread. The callback URL passed there is what shouldOverrideUrlLoading
	 * watches for.
	 */
	private void askOAuth() {
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(twitterConsumerKey);
		configurationBuilder.setOAuthConsumerSecret(twitterConsumerSecret);
		Configuration configuration = configurationBuilder.build();
		twitter = new TwitterFactory(configuration).getInstance();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken("snapteeapp://");
				} catch (final Exception e) {
					// On failure, the error text goes to a toast on the UI thread, the dialog is
					// cancelled and the activity finishes.
					final String errorString = e.toString();

					TwitterLoginActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.cancel();
							Toast.makeText(TwitterLoginActivity.this, errorString, Toast.LENGTH_SHORT).show();

							finish();
						}
					});

					e.printStackTrace();
					return;
				}

				// loadUrl must run on the UI thread. It runs only after requestToken has been
				// stored, so the authentication URL comes from this token.
				TwitterLoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.d("TwitterLoginActivity", "LOADING AUTH URL");
						twitterLoginWebView.loadUrl(requestToken.getAuthenticationURL());
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar's home button closes the sign-in screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
