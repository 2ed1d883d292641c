/*
 * Landing screen before sign-in. It shows a tee stream with a try button and two buttons, Get
 * started and Sign in, and sends every completed authentication to RootActivity. Facebook and
 * Twitter logins from the login fragments go through loginOrSignUp. That method calls the API and,
 * if the login is rejected, opens sign-up with the social data. Sign-up (request 21) and sign-in
 * (22) run as child activities whose results reach finishAuth through onActivityResult. onResume
 * also acts on a shared redirect record by opening its URL, either directly or after a confirm
 * dialog.
 */
package co.velvitro.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.velvitro.android.fragment.DesignTeePickSourceBaseFragment;
import co.velvitro.android.fragment.FBSessionLoginFragment;
import co.velvitro.android.fragment.TeeStreamFragment;
import co.velvitro.android.fragment.TeeStreamViewPagerItemFragment;
import co.velvitro.android.fragment.TwitterLoginFragment;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.RedirectData;
import co.velvitro.android.model.SocialObject;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.UserAuthResult;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

public class WelcomeActivity extends BaseActivity
	implements FBSessionLoginFragment.OnLoginSuccessListener,
		TwitterLoginFragment.OnLoginSuccessListener,View.OnClickListener, TeeStreamViewPagerItemFragment.OnTeeItemClickedListener{

	/**
	 * A fragment without a view, kept by tag so the restore branch of onCreate can find it again.
	 */
	private DesignTeePickSourceBaseFragment designTeePickSourceBaseFragment;
	private TeeStreamFragment teeStreamFragment;

	@Inject VelvitroClient client;
	@Inject UserDataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		// Injection must happen before anything uses client or dataManager.
		Velvitro.get(this).getAppComponent().inject(this);
		bindViews();


		// The fragments are created only on first launch. After recreation the fragment manager
		// restores them, so they are looked up by tag and container id instead.
		if(savedInstanceState == null){
			teeStreamFragment = new TeeStreamFragment();
			Bundle args = new Bundle();
			args.putBoolean("co.velvitro.android.fragment.TeeStreamFragment.showBuyButton", false);
			args.putBoolean("co.velvitro.android.fragment.TeeStreamFragment.showTryButton", true);
			teeStreamFragment.setArguments(args);

			final FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			transaction.replace(R.id.teeStreamFragment, teeStreamFragment);

			designTeePickSourceBaseFragment = new DesignTeePickSourceBaseFragment();
			// Added with a tag and no container, which is what findFragmentByTag relies on after a
			// restore.
			transaction.add(designTeePickSourceBaseFragment, "designTeePickSourceBaseFragment");

			transaction.commit();
			checkAssetsUpdate();
		}else {
			FragmentManager fm = getSupportFragmentManager();
			designTeePickSourceBaseFragment = (DesignTeePickSourceBaseFragment)
					fm.findFragmentByTag("designTeePickSourceBaseFragment");
			teeStreamFragment = (TeeStreamFragment) fm.findFragmentById(R.id.teeStreamFragment);
		}

		tracking();
	}

	private void bindViews(){
		findViewById(R.id.button_get_started)
				.setOnClickListener(this);
		findViewById(R.id.button_signin)
				.setOnClickListener(this);
	}

	private void tracking() {
		HashMap<String, String> customCategories = new HashMap<String, String>();
		customCategories.put("ga", "/onboarding");
		TrackingHelper.getInstance().trackPageView(customCategories, null);
		TrackingHelper.getInstance().trackEvent("Ready to Sign Up", null);
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);

		// When a new intent reaches the existing instance, the stream scrolls back to its top.
		teeStreamFragment.scrollToFirst();
	}

	public void onClickGetStarted() {
		startSignUpActivityWithDefault(null);
	}

	public void onClickSignIn() {
		Intent intent = new Intent(this, SignInActivity.class);
		// Request code 22 marks sign-in in onActivityResult; 21 marks sign-up.
		startActivityForResult(intent, 22);
	}

	public void startSignUpActivityWithDefault(SocialObject social) {
		// social is null for a blank sign-up; from loginOrSignUp it carries the social account's
		// data.
		Intent intent = SignUpActivity.newIntent(this, social);
		startActivityForResult(intent, 21);
	}

	@Override
	public void onFacebookLoginSuccessListener(final SocialObject social,
											   String accessToken, String accessTokenSecret) {
		social.provider = "facebook";
		loginOrSignUp(social);
	}

	private void loginOrSignUp(final SocialObject social) {
		showLoadingDialog();
		// Results are observed on the main thread so the callbacks can start activities and hide
		// the dialog.
		client.socialLogin(social)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new VelvitroApiObserver<UserAuthResult>(null){

					@Override
					protected void onRejected(UserAuthResult errorResult){
						// A rejected social login opens sign-up with the same social data instead
						// of signing in.
						startSignUpActivityWithDefault(social);
					}

					@Override
					protected void onSuccess(UserAuthResult result){
						dataManager.setUser(result.getUser());
						finishAuth(social.provider);
					}

					@Override
					protected void onFinished(){
						// Hides the loading dialog shown at the start of loginOrSignUp.
						hideLoadingDialog();
					}
				});
	}

	@Override
	public void onTwitterLoginSuccessListener(SocialObject social) {
		// The provider is set before login so finishAuth can log it as the sign-in method.
		social.provider = "twitter";
		loginOrSignUp(social);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 21){
			Log.i("WelcomeActivity", String.format("[%d] after signup", requestCode));
			if(resultCode == RESULT_OK){
				// Sign-up passes null, so no Firebase login event is logged for it.
				finishAuth(null);
			}
		}else if(requestCode == 22){
			Log.i("WelcomeActivity", String.format("[%d] after signin", requestCode));
			if(resultCode == RESULT_OK){
				// Sign-in counts only if it returns RESULT_OK and also sets the "success" extra to
				// true.
				boolean success = data.getBooleanExtra("success", false);
				if(success) {
					finishAuth("password");
				}
			}
		}
	}

	public void finishAuth(String method) {
		// A null method skips the LOGIN event; the values passed here are "facebook", "twitter"
		// and "password".
		if (method != null){
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method);
			getFirebaseTracker().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
		}

		Intent i = new Intent(WelcomeActivity.this, RootActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running RootActivity and clears anything above it.
		// finish then removes this screen, so Back does not return to it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.button_get_started:
				onClickGetStarted();
				break;
			case R.id.button_signin:
				onClickSignIn();
				break;
			default:
				// Only the two buttons bound in bindViews use this listener, so any other id
				// throws.
				throw new IllegalArgumentException("cannot handle this view action");
		}
	}

	@Override
	public void onTeeItemClicked(TeeDesign design) {
		// Any tee tap starts the design flow through the viewless fragment, whichever design was
		// tapped; true and 101 are passed as they stand.
		designTeePickSourceBaseFragment.chooseDesignTeeMethod(true, 101);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// A static record shared across the app. It is cleared once acted on so the next resume
		// does not repeat it.
		final RedirectData redirectData = Velvitro.redirectData;
		if (redirectData != null){
			// A redirect with no message runs at once. If it has a message, only type 2 shows a
			// confirm dialog; other types are left as they are.
			if (redirectData.getMessage() == null || redirectData.getMessage().equals("")){
				performRedirect(redirectData);
			}else {
				// type 2: open the purchase web page
				if(redirectData.getType() == 2){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle(redirectData.getTitle());
					builder.setMessage(redirectData.getMessage());

					builder.setPositiveButton(redirectData.getButtonTitle(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									performRedirect(redirectData);
								}
							});
					builder.setNegativeButton(R.string.CREATE_cancel, null);
					builder.show();
					// Cleared as soon as the dialog shows, so Cancel drops the redirect. The
					// positive button still works because it uses the captured local.
					Velvitro.redirectData = null;
				}
			}
		}
	}

	private void performRedirect(RedirectData redirectData) {
		// Only type 2 opens the URL and clears the shared record; other types do nothing and leave
		// it set.
		if(redirectData.getType() == 2){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(redirectData.getUrl()));
			startActivity(i);
			Velvitro.redirectData = null;
		}
	}
}
