/*
 * Runs the registration screen. It fills the form from an optional social-login object passed in
 * the launching intent and lets the user pick a profile photo through a headless fragment. It then
 * checks the annotated fields with Saripaar and sends the data through the injected client. A
 * successful reply stores the returned user in the data manager, logs analytics events and
 * finishes with RESULT_OK, while a rejection shows a toast. The pending request is kept in a field
 * so it can be dropped when the activity is destroyed.
 */
package co.velvitro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import co.velvitro.android.fragment.PhotoPickBaseFragment;
import co.velvitro.android.helper.FontHelper;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.helper.SaripaarValidationHelper;
import co.velvitro.android.helper.ShowPolicyTosHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.SocialObject;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.UserAuthResult;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Pattern;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, PhotoPickBaseFragment.SimplePickPhotoListener {

    /**
     * The extra key "social" must match the one read back with getParcelableExtra in onCreate; a
     * null socialObject leads to a plain email sign-up.
     */
    public static Intent newIntent(Context context, SocialObject socialObject) {
        Intent signUpIntent = new Intent(context, SignUpActivity.class);
        signUpIntent.putExtra("social", socialObject);
        return signUpIntent;
    }
    private PhotoPickBaseFragment mPhotoPickBaseFragment;
    /**
     * Saripaar rule: one or more letters, digits, dots, underscores or hyphens, so a name with a
     * space or an @ fails validation.
     */
    @Pattern(regex = "[A-Za-z0-9._-]+", messageResId = R.string.VALIDATE_ERROR_username)
    private EditText userNameView;
    private EditText descriptionView;
    @Email
    private EditText emailView;
    /**
     * Printable ASCII from space to tilde, at least six characters: "abc12" fails and "abc 123"
     * passes.
     */
    @Pattern(regex = "[ -~]{6,}", messageResId = R.string.VALIDATE_ERROR_passwd)
    private EditText passwordView;
    /**
     * Last bitmap returned by the photo picker; when set, it is written to a JPEG file and
     * uploaded instead of avatarUrl.
     */
    private Bitmap userImage;
    private ImageView thumbnailButton;
    private Validator validator;
    /**
     * Avatar address copied from the social object; it is sent only when no photo was picked.
     */
    private String avatarUrl;
    private SocialObject social;
    private TextView policyTosView;
    VelvitroClient client;
    UserDataManager dataManager;
    /**
     * Subscription of the sign-up call in flight; onFinished clears it and onDestroy unsubscribes
     * it, so callbacks do not run after the screen is gone.
     */
    private Subscription currentRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Injection must come before signUpToServer, which uses client and dataManager.
        Velvitro.get(this).getAppComponent().inject(this);

        // Views are bound before the social prefill below, which writes into userNameView,
        // thumbnailButton and emailView.
        bindViews();
        validator = new Validator(this);

        setupPolicyAndTos();

        String signUpProvider = "email";
        Intent i = getIntent();
        if (i != null) {
            social = i.getParcelableExtra("social");
        }

        // Prefills from the social account, and the user can still edit the name; signUpProvider
        // switches from "email" to the provider for page tracking.
        if (social != null) {
            userNameView.setText(social.userName);
            Picasso.with(this)
                    .load(social.avatarURL)
                    .into(thumbnailButton);

            avatarUrl = social.avatarURL;
            checkAndInsertEmail(social.email);
            signUpProvider = social.provider;
        }

        // The picker fragment is added only on a fresh start; after recreation the fragment
        // manager restores it under the same tag that startChoosePhotoIntent looks up.
        if (savedInstanceState == null) {
            PhotoPickBaseFragment fragment = new PhotoPickBaseFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, "SignUpPhotoPickBaseFragment");
            transaction.commit();
        }

        trackSignUpThrough(signUpProvider);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentRequest != null) {
            currentRequest.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void trackSignUpThrough(String signUpProvider) {
        // Page views from this screen always report "no" for the tee question, along with the
        // provider chosen in onCreate.
        HashMap<String, String> centralData = new HashMap<>();
        centralData.put("tried_make_tee_before_sign_up", "no");
        centralData.put("sign_up_through", signUpProvider);
        tracking(centralData);
    }

    private void bindViews() {
        descriptionView = (EditText) findViewById(R.id.description);
        emailView = (EditText) findViewById(R.id.email);
        userNameView = (EditText) findViewById(R.id.username);
        passwordView = (EditText) findViewById(R.id.password);
        Typeface typeface = FontHelper.getFont(this, "Roboto-Regular");

        // set PasswordTransformationMethod
        passwordView.setTransformationMethod(new PasswordTransformationMethod());

        descriptionView.setTypeface(typeface);
        emailView.setTypeface(typeface);
        userNameView.setTypeface(typeface);
        passwordView.setTypeface(typeface);
        thumbnailButton = (ImageView) findViewById(R.id.thumbnail);
        thumbnailButton.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    private void checkAndInsertEmail(String email) {
        // A null address, or any address ending in "@facebook.com", leaves the field empty, so the
        // user must type one before the @Email rule passes.
        if (email != null && !email.endsWith("@facebook.com")) {
            emailView.setText(email);
        }
    }

    private void setupPolicyAndTos() {
        String policyAndTos = getString(R.string.By_registrating_you_confirm_that_you_accept_our_Terms_of_Services_and_Privacy_Policy);
        final String termOfService = getString(R.string.Terms_of_Services);
        final String privacyPolicy = getString(R.string.Privacy_Policy);

        // The resource string is expected to hold two ## placeholders. The second index is taken
        // after the first replacement, so it is measured in the final text. For "Accept ## and ##"
        // with "Terms", the first index is 7 and the string becomes "Accept Terms and ##", so the
        // second index is 17.
        int startIndexForTermOfService = policyAndTos.indexOf("##");
        policyAndTos = policyAndTos.replaceFirst("##", termOfService);
        int startIndexForPrivacyPolicy = policyAndTos.indexOf("##");
        policyAndTos = policyAndTos.replaceFirst("##", privacyPolicy);

        SpannableString spannableString = new SpannableString(policyAndTos);
        ClickableSpan clickableSpanForTermOfService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowPolicyTosHelper.termOfService(SignUpActivity.this);
            }
        };
        ClickableSpan clickableSpanForPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowPolicyTosHelper.privacyPolicy(SignUpActivity.this);
            }
        };

        // Each span covers exactly the inserted word, for example 7 to 12 for "Terms"; the
        // LinkMovementMethod set below makes the spans respond to taps.
        spannableString.setSpan(clickableSpanForTermOfService, startIndexForTermOfService, startIndexForTermOfService + termOfService.length(), 0);
        spannableString.setSpan(clickableSpanForPrivacyPolicy, startIndexForPrivacyPolicy, startIndexForPrivacyPolicy + privacyPolicy.length(), 0);
        policyTosView = (TextView) findViewById(R.id.textView2);
        policyTosView.setText(spannableString);
        policyTosView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void tracking(HashMap<String, String> customData) {
        // Every page view from this screen is tagged with the "/register" path under the "ga" key
        // and combined with the caller's custom data.
        HashMap<String, String> pageData = new HashMap<>();
        pageData.put("ga", "/register");
        TrackingHelper.getInstance().trackPageView(pageData, customData);
    }

    private void onClickSave() {
        // The result is read from the helper right after validate returns; an invalid form sends
        // nothing to the server.
        SaripaarValidationHelper validationHelper = new SaripaarValidationHelper(this);
        validationHelper.validate(validator);
        if (validationHelper.isValid) {
            signUpToServer();
        }
    }

    private void showSignUpFailMessage(String message) {
        // Falls back to a generic text when the server gave no message.
        if (message == null)
            message = "Sign up fail, please try again later";
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void signUpToServer() {
        TrackingHelper.getInstance().trackEvent("Started Sign Up", null);
        showLoadingDialog();

        File file = null;
        // A picked photo is saved through ImageHelper, and the path of its URI becomes the upload
        // file.
        if (userImage != null) {
            Uri uri = ImageHelper.getImageUri(this, userImage, "ProfilePic", Bitmap.CompressFormat.JPEG);
            file = new File(uri.getPath());
        }

        String avatarURL = null;
        // The file takes precedence over the social avatar: avatarURL stays null whenever a file
        // is sent.
        if (file == null)
            avatarURL = avatarUrl;

        String userName = userNameView.getText().toString();
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();
        String description = descriptionView.getText().toString();

        // The AppsFlyer device id is sent along with the sign-up data.
        String afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(this);

        // Callbacks are moved to the main thread because they touch the loading dialog, toasts and
        // the activity result.
        currentRequest = client.signUp(
                userName,
                password,
                email,
                avatarURL,
                file,
                description,
                userName,
                social,
                afUID
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<UserAuthResult>(null) {
                    @Override
                    protected void onSuccess(UserAuthResult userRegistrationResult) {
                        // The user is stored before signUpFinished closes the screen, and the
                        // registration event is logged after that.
                        VelvitroUser user = userRegistrationResult.getUser();
                        dataManager.setUser(user);
                        signUpFinished();
                        logRegistrationEvent(user);
                    }

                    @Override
                    protected void onRejected(UserAuthResult userAuthResult) {
                        showSignUpFailMessage(userAuthResult.getMessage());
                    }

                    @Override
                    protected void onFinished() {
                        // Runs after either outcome; clearing currentRequest keeps onDestroy from
                        // unsubscribing a call that has already completed.
                        hideLoadingDialog();
                        currentRequest = null;
                    }
                });
    }

    private void logRegistrationEvent(VelvitroUser user) {

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle params = new Bundle();
        // Facebook is checked before Twitter, so a user linked to both is reported as facebook; a
        // user with neither is reported as email.
        if (user.getFacebook() != null) {
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "facebook");
        } else if (user.getTwitter() != null) {
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "twitter");
        } else {
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "email");
        }

        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    private void signUpFinished() {
        TrackingHelper.getInstance().trackEvent("Signed Up", null);

        // Empty string when no social object is present.
        String signUpMethod = social != null ? social.provider : "";

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, signUpMethod);
        getFirebaseTracker().logEvent(FirebaseAnalytics.Event.SIGN_UP, params);

        // Hands RESULT_OK and an empty intent back to the activity that started this screen.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    public void startChoosePhotoIntent() {
        // Lazy lookup by the tag used in onCreate; the fragment must already be attached by the
        // time the thumbnail is tapped.
        if (mPhotoPickBaseFragment == null) {
            mPhotoPickBaseFragment = (PhotoPickBaseFragment) getSupportFragmentManager().findFragmentByTag("SignUpPhotoPickBaseFragment");
        }
        mPhotoPickBaseFragment.startChoosePhotoIntent();
    }

    @Override
    public void onPhotoPicked(Bitmap bitmap, Bundle bundle) {
        // A null bitmap keeps the previous preview and the previously picked image.
        if (bitmap != null) {
            thumbnailButton.setImageBitmap(bitmap);
            this.userImage = bitmap;
        }
    }

    @Override
    public void onPhotoPickFailed() {
        Toast.makeText(this, "Cannot get profile picture", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // bindViews registers only the thumbnail and the save button with this listener; any other
        // id throws.
        switch (v.getId()) {
            case R.id.thumbnail:
                startChoosePhotoIntent();
                break;
            case R.id.save:
                onClickSave();
                break;
            default:
                throw new IllegalArgumentException("Cannot handle this view action");
        }
    }
}
