/*
 * Shows and edits the signed-in user's profile settings. In onCreate the injected client and
 * userDataManager are set, and currentUser is read from userDataManager; onCreateView depends on
 * both. The profile is fetched when the view is built and on each swipe refresh, and it fills the
 * editable fields. The save button (after validation), an editor action in a field or a picked
 * photo sends the fields back through editUserInfo. The same screen handles Facebook and Twitter
 * linking, the private-tees toggle kept in default SharedPreferences, invites, feedback mail and
 * logout. Three Subscription fields track open requests so onDestroyView can cancel them.
 */
package co.velvitro.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.velvitro.android.BaseActivity;
import co.velvitro.android.R;
import co.velvitro.android.RootActivity;
import co.velvitro.android.Velvitro;
import co.velvitro.android.TwitterLoginActivity;
import co.velvitro.android.WebViewActivity;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.helper.SaripaarValidationHelper;
import co.velvitro.android.helper.ShowPolicyTosHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.User;
import co.velvitro.android.networking.NetworkHelper;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.EditUserInfoResult;
import co.velvitro.android.networking.v1.result.GetUserInfoAPIResult;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.android.utils.FacebookFunctions;
import co.velvitro.android.utils.TwitterFunctions;
import co.velvitro.shared.model.Payment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Besides the anonymous listeners, the fragment is itself the click listener for the feedback,
 * payment and new-design views, the swipe-refresh listener and the photo-pick listener.
 */
public class SettingFragment extends PhotoPickBaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, PhotoPickBaseFragment.SimplePickPhotoListener {
    private TextView userNameText;
    /**
     * The Saripaar Validator built on this fragment in the save button handler reads these field
     * annotations, so a blank display name blocks a save from that button.
     */
    @NotEmpty
    private EditText displayNameEditText;
    private EditText descriptionEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private ImageButton privateButton;
    /**
     * The class [ -~] covers the printable ASCII range from space to tilde, and {6,} asks for at
     * least six of them; for example "abc12" (5 chars) fails and "abc 123" (7 chars) passes.
     */
    @Pattern(regex = "[ -~]{6,}", messageResId = R.string.VALIDATE_ERROR_passwd)
    private EditText passwordEditText;
    private TextView linkWithFBTextView;
    private TextView linkWithTWTextView;
    private ImageView profilePic;
    /**
     * Read from userDataManager in onCreate and read again at the start of updateFBLink and
     * updateTWLink; save and setTeesArePrivate take its object id.
     */
    private VelvitroUser currentUser;
    /**
     * Shared by both social disconnect flows; onCreateView dismisses and clears any dialog still
     * held here.
     */
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeLayout;
    private TextView paymentView;
    private TextView checkForNewDesignButton;
    /**
     * Passed to TwitterFunctions.onActivityResult; it flips the Twitter label on success and shows
     * a toast on error.
     */
    private AppUtils.LoginLogoutCallback twitterCallback;
    /**
     * Receives activity results for both the Facebook login and the Facebook invite share dialog.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the photo written by onPhotoPicked until a save succeeds; it is null when there is no
     * new photo to upload.
     */
    private File profileImage;
    /**
     * Null until the first profile load succeeds; until then the QR button does nothing.
     */
    private String qrCodeUri;
    private ProfileTracker profileTracker;

    /**
     * Kept so refresh can cancel a previous fetch and onDestroyView can cancel whatever is still
     * running.
     */
    private Subscription getUserInfoSubscription;
    private Subscription saveUserSubscription;
    private Subscription setTeePrivateSubscription;

    /**
     * Package-private and filled by the injection in onCreate, so both are null before that call.
     */
    VelvitroClient client;
    UserDataManager userDataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first because the next line already uses userDataManager.
        Velvitro.get(getContext()).getAppComponent().inject(this);
        currentUser = userDataManager.getUser();
        twitterCallback = new AppUtils.LoginLogoutCallback() {
            public void onLogin() {
                linkWithTWTextView.setText(getResources().getString(R.string.SETTING_disconnect_twitter));
            }

            public void onErrorVelvitro() {
                Toast.makeText(getActivity(), R.string.ALERT_twitter_link_error, Toast.LENGTH_SHORT).show();
            }
        };
        callbackManager = CallbackManager.Factory.create();

        // onLogin sets the Facebook label to "disconnect"; onErrorVelvitro shows a toast and
        // resets the label to "connect".
        profileTracker = new FacebookFunctions.VelvitroProfileHelper(userDataManager, new AppUtils.LoginLogoutCallback() {
            public void onLogin() {
                setFacebookLinked();
            }

            public void onErrorVelvitro() {
                Toast.makeText(getActivity(), R.string.ALERT_facebook_link_error, Toast.LENGTH_SHORT).show();
                setFacebookNotLinked();
            }
        }).getFbProfileTracker();

        // Paired with stopTracking in onDestroy, so tracking spans the fragment's whole lifetime
        // and not just its view.
        profileTracker.startTracking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        profileTracker.stopTracking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.setting_fragment, container, false);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        Button inviteFriendsButton = (Button) rootView.findViewById(R.id.user_profile_invite_button);
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInviteDialog();
            }
        });

        linkWithFBTextView = (TextView) rootView.findViewById(R.id.user_profile_facebook);
        linkWithFBTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFBLink();
            }
        });

        linkWithTWTextView = (TextView) rootView.findViewById(R.id.user_profile_twitter);
        linkWithTWTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTWLink();
            }
        });

        rootView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        profilePic = (ImageView) rootView.findViewById(R.id.user_profile_user_image);
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChoosePhotoIntent();
            }
        });

        rootView.findViewById(R.id.show_QR_code).setOnClickListener(new View.OnClickListener() {
            // Opens WebViewActivity with a bundle under the "option" extra holding the url, a
            // fixed title and autoZoom set to true.
            private void showImage(String url){
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", "QR Code");
                bundle.putBoolean("autoZoom", true);

                Activity activity = getActivity();
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("option", bundle);
                activity.startActivity(intent);
            }

            @Override
            public void onClick(View view) {
                if(qrCodeUri != null) {
                    showImage(qrCodeUri);
                }
            }
        });

        userNameText = (TextView) rootView.findViewById(R.id.user_profile_username);
        displayNameEditText = (EditText) rootView.findViewById(R.id.user_profile_display_name_text);
        setAutoSave(displayNameEditText);

        passwordEditText = (EditText) rootView.findViewById(R.id.user_profile_password_text);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        setAutoSave(passwordEditText);

        firstNameEditText = (EditText) rootView.findViewById(R.id.user_profile_first_name_text);
        setAutoSave(firstNameEditText);

        lastNameEditText = (EditText) rootView.findViewById(R.id.user_profile_last_name_text);
        setAutoSave(lastNameEditText);

        descriptionEditText = (EditText) rootView.findViewById(R.id.user_profile_desc_text);
        // The description field gets no setAutoSave listener, so its text is sent only when a save
        // is started from another field, the button or a photo pick.
        descriptionEditText.setImeOptions(EditorInfo.IME_NULL);

        paymentView = (TextView) rootView.findViewById(R.id.payment_method);
        paymentView.setOnClickListener(this);
        String paymentMethodText = userDataManager.getPaymentMethod();
        // The stored payment key is mapped to its display string through
        // Payment.paymentStringTable.
        paymentView.setText(Payment.paymentStringTable.get(paymentMethodText));

        privateButton = (ImageButton)rootView.findViewById(R.id.tee_are_private_button);
        // The button's selected state mirrors the stored preference, which defaults to false.
        privateButton.setSelected(getTeesArePrivate());
        privateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTeesArePrivate(!getTeesArePrivate());
            }
        });

        // Every view that setUserInfoTexts writes to is bound above this call, so the main-thread
        // callback finds them ready.
        refresh();

        TextView velvitroVersionText = (TextView) rootView.findViewById(R.id.velvitro_version_text);
        velvitroVersionText.setText("Velvitro v1.1.7.3");

        checkForNewDesignButton = (TextView) rootView.findViewById(R.id.check_for_new_design_resources);
        checkForNewDesignButton.setOnClickListener(this);

        TextView termOfService = (TextView) rootView.findViewById(R.id.user_profile_terms_of_services);
        termOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPolicyTosHelper.termOfService(getActivity());
            }
        });

        TextView privacyPolicy = (TextView) rootView.findViewById(R.id.user_profile_privacy_policy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPolicyTosHelper.privacyPolicy(getActivity());
            }
        });

        TextView feedback = (TextView) rootView.findViewById(R.id.user_profile_feedback);
        feedback.setOnClickListener(this);

        Button saveButton = (Button) rootView.findViewById(R.id.user_profile_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper runs the validator against the annotated fields and sets isValid;
                // save runs only when it is true.
                Validator validator = new Validator(SettingFragment.this);
                SaripaarValidationHelper saripaarValidationHelper = new SaripaarValidationHelper(getContext());
                saripaarValidationHelper.validate(validator);
                if (saripaarValidationHelper.isValid) {
                    save();
                }
            }
        });

        // The labels start from the cached user's link state, before any network reply.
        if (currentUser.connectedToTwitter()) {
            linkWithTWTextView.setText(R.string.SETTING_disconnect_twitter);
        } else {
            linkWithTWTextView.setText(R.string.SETTING_connect_twitter);
        }

        if (currentUser.connectedToFacebook()) {
            linkWithFBTextView.setText(R.string.SETTING_disconnect_facebook);
        } else {
            linkWithFBTextView.setText(R.string.SETTING_connect_facebook);
        }

        // Clears a disconnect dialog left over from an earlier view of this fragment, so a rebuilt
        // view does not keep showing it.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Runs on every view creation, so the page view is logged again whenever the view is
        // rebuilt.
        tracking();

        return rootView;
    }

    /**
     * Offers two invite channels in a list whose positions drive the click handler below.
     */
    private void showInviteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ALERT_invite_title);

        final ArrayAdapter<String> resourceItemArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line);
        resourceItemArrayAdapter.add(getString(R.string.facebook));
        resourceItemArrayAdapter.add(getString(R.string.email));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(resourceItemArrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions follow the add order above: 0 is Facebook and 1 is email, so
                // reordering the adds must also change these checks.
                if (which == 0) {
                    trackInviteFriendsEvent("facebook");
                    FacebookFunctions.inviteByShareDialog(SettingFragment.this, callbackManager);
                } else if (which == 1) {
                    trackInviteFriendsEvent("email");
                    inviteByEmail();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callbackManager first, whatever its request code,
        // before the Twitter check.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // request code 1 is the Twitter login started in updateTWLink
        if (requestCode == 1) {
            TwitterFunctions.onActivityResult(resultCode, getActivity(), userDataManager, twitterCallback);
        }
    }

    private void trackInviteFriendsEvent(String socialNetwork){
        HashMap<String, String> segmentData = new HashMap<>();
        segmentData.put("social network", socialNetwork);
        TrackingHelper.getInstance().trackEvent("Started Invite Friends", segmentData);
    }

    /**
     * Logs the settings page view and a "Ready to Invite Friends" event with no extra data.
     */
    public void tracking(){
        HashMap<String, String> pageViewData = new HashMap<>();
        pageViewData.put("ga", "/setting");

        TrackingHelper.getInstance().trackPageView(pageViewData, null);
        TrackingHelper.getInstance().trackEvent("Ready to Invite Friends", null);
    }

    /**
     * Order of logout: tracking is detached, the notification unregister request is started with
     * its result ignored, local user data and the Facebook session are cleared, then RootActivity
     * starts.
     */
    private void logout() {
        TrackingHelper.getInstance().removeUserToTracker();
        // The request is not awaited, so the rest of logout runs at once.
        client.unregisterNotification(getContext()).subscribe(new VelvitroApiObserver<APIResult>(null) {
            @Override
            protected void onSuccess(APIResult result) {
            }
        });
        userDataManager.logOut();
        LoginManager.getInstance().logOut();
        Intent i = new Intent(getActivity(), RootActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the back stack, so Back cannot return to the
        // logged-in screens after finish().
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        getActivity().finish();
    }

    private void feedback() {
        Calendar calendar = Calendar.getInstance();

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@tees.example"});
        // The subject carries the current time from Date.toString, so each feedback mail has a
        // distinct subject.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback and Suggestion - " + calendar.getTime().toString());
        // Leading blank lines leave room for the message, with the username appended below it.
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("\n\n\nuser:%s", currentUser.getUsername()));
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    /**
     * Copies the server's user into the views and stores the QR image URL; the password field is
     * never filled from server data.
     */
    private void setUserInfoTexts(User user) {
        NetworkHelper.loadImage(getActivity(), profilePic, user.getProfilePic(), R.drawable.user_place_holder);
        setUserNameText(user.getUsername());
        displayNameEditText.setText(user.getDisplayName());
        firstNameEditText.setText(user.getFirstName());
        lastNameEditText.setText(user.getLastName());
        descriptionEditText.setText(user.getDescription());
        qrCodeUri = user.getQrCodeImageUrl();
    }

    private void setUserNameText(String username) {
        userNameText.setText("@" + username);
    }

    /**
     * Sends every text field plus profileImage, which is null unless a photo was picked since the
     * last successful save.
     */
    private void save() {
        // Shown before the request starts and dismissed in onFinished.
        final ProgressDialog loadingDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.LOADING_message), true);
        saveUserSubscription = client.editUserInfo(currentUser.getObjectId(), firstNameEditText.getText().toString(), lastNameEditText.getText().toString(), passwordEditText.getText().toString(), null, descriptionEditText.getText().toString(), displayNameEditText.getText().toString(), profileImage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<EditUserInfoResult>(getActivity()) {
                    @Override
                    protected void onFinished() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(getActivity(), getString(R.string.ALERT_network_required_message), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onSuccess(EditUserInfoResult value) {
                        // The fields are refilled from the server's copy of the user, so they show
                        // what was actually stored.
                        setUserInfoTexts(value.user);
                        // Cleared only on success, so a failed upload keeps the file and the next
                        // save sends it again.
                        profileImage = null;
                        Toast.makeText(getActivity(), getString(R.string.SIGNIN_success), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Cancels any fetch still running first, so only the newest response fills the fields.
     */
    private void refresh() {
        if (null != getUserInfoSubscription) {
            getUserInfoSubscription.unsubscribe();
        }

        String userId = userDataManager.getUser().getObjectId();
        getUserInfoSubscription = client.getUserInfo(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<GetUserInfoAPIResult>(getActivity()) {
                    @Override
                    protected void onFinished() {
                        // Stops the swipe spinner, which may have been started by a pull or never
                        // started at all.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(getActivity(), R.string.ALERT_get_user_info_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onSuccess(GetUserInfoAPIResult value) {
                        setUserInfoTexts(value.user);
                    }
                });
    }

    /**
     * Any editor action, whatever its actionId, clears focus, hides the keyboard when something
     * has focus and calls save directly, without the Saripaar check that the save button runs.
     * Returning true consumes the action.
     */
    private void setAutoSave(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != getActivity().getCurrentFocus()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                save();
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Collects all three request handles; a null entry means that request never started.
        Subscription[] subscriptions = new Subscription[] {
                getUserInfoSubscription,
                saveUserSubscription,
                setTeePrivateSubscription
        };
        for (Subscription s : subscriptions) {
            if (null != s) {
                s.unsubscribe();
            }
        }
    }

    /**
     * Reads the "teeArePrivate" flag from the default preferences, false when unset.
     */
    private boolean getTeesArePrivate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return preferences.getBoolean("teeArePrivate", false);
    }

    private void setTeesArePrivate(boolean value) {
        // Taps are ignored while an earlier privacy request is still running, so at most one is in
        // flight.
        if (null != setTeePrivateSubscription && !setTeePrivateSubscription.isUnsubscribed()) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        // Preference and button change at once, before the server replies; for example, with the
        // stored value false, a tap stores true, selects the button and sends true.
        editor.putBoolean("teeArePrivate", value);
        editor.apply();
        privateButton.setSelected(value);

        setTeePrivateSubscription = client.setTeePrivate(currentUser.getObjectId(), value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<APIResult>(getActivity()) {
                    @Override
                    protected void onSuccess(APIResult value) {
                        // Guards against a reply arriving after the fragment has left its
                        // activity.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Private state updated.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateFBLink() {
        // Reads the stored user again so the branch uses the latest link state, not the copy from
        // onCreate.
        currentUser = userDataManager.getUser();
        if (currentUser.connectedToFacebook()) {
            progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.LOADING_message), true);
            // Starts the server unlink with the stored Facebook id; the Facebook SDK logout below
            // runs right away without waiting for the reply.
            client.disconnectSocial(currentUser.getObjectId(), currentUser.getFacebook())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new VelvitroApiObserver<APIResult>(getActivity()) {
                        @Override
                        protected void onSuccess(APIResult value) {
                            currentUser.clearFacebook();
                            userDataManager.setUser(currentUser);
                            setFacebookNotLinked();
                        }

                        @Override
                        protected void onFinished() {
                            // onCreateView clears the field when the view is rebuilt meanwhile.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
            LoginManager.getInstance().logOut();
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            // A callback is registered on each connect tap; on success it only logs, and the label
            // changes through the profile tracker callback set up in onCreate.
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("SettingFragment", "Logged in to Facebook");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {
                    Toast.makeText(getActivity(), R.string.ALERT_facebook_sign_in_error, Toast.LENGTH_SHORT).show();
                }
            });
            // Asks for the email read permission; the result comes back through onActivityResult
            // into callbackManager.
            loginManager.logInWithReadPermissions(this, Arrays.asList("email"));
        }
    }

    private void setFacebookNotLinked(){
        linkWithFBTextView.setText(getResources().getString(R.string.SETTING_connect_facebook));
    }

    private void setFacebookLinked(){
        linkWithFBTextView.setText(getResources().getString(R.string.SETTING_disconnect_facebook));
    }

    /**
     * Mirrors updateFBLink: it either unlinks through the server or starts TwitterLoginActivity
     * for a result.
     */
    private void updateTWLink() {
        currentUser = userDataManager.getUser();
        if (currentUser.connectedToTwitter()) {
            progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.LOADING_message), true);
            client.disconnectSocial(currentUser.getObjectId(), currentUser.getTwitter())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new VelvitroApiObserver<APIResult>(getActivity()) {
                        @Override
                        protected void onFinished() {
                            // onCreateView clears the field when the view is rebuilt meanwhile.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Nulled after dismissal so onCreateView finds no dialog left.
                            progressDialog = null;
                        }

                        @Override
                        protected void onSuccess(APIResult value) {
                            // Updates the stored user, so later link checks read the unlinked
                            // state, and only then shows "connect".
                            currentUser.clearTwitter();
                            userDataManager.setUser(currentUser);
                            linkWithTWTextView.setText(getResources().getString(R.string.SETTING_connect_twitter));
                        }
                    });
        } else {
            Intent i = new Intent(getActivity(), TwitterLoginActivity.class);
            // The consumer key and secret come from string resources and are passed as extras to
            // the login activity.
            i.putExtra("twitter_consumer_key", getString(R.string.twitter_consumer_key));
            i.putExtra("twitter_consumer_secret", getString(R.string.twitter_consumer_secret));
            // Request code 1 is what onActivityResult checks for to route the result to
            // TwitterFunctions.
            startActivityForResult(i, 1);
        }
    }

    /**
     * Opens a mail chooser with no recipient set; the body holds the app link and the current
     * username.
     */
    private void inviteByEmail() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Let's snap together");
        intent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this awesome app - Velvitro : %s\n\nuser:%s", "https://tees.example", currentUser.getUsername()));
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    @Override
    public void onClick(View view) {
        // Handles only the three views registered with this fragment as listener; other ids fall
        // through.
        switch (view.getId()) {
            case R.id.user_profile_feedback:
                feedback();
                break;
            case R.id.payment_method:
                // The dialog's choice updates only the label here, using the same table as
                // onCreateView.
                PaymentOptionDialogFragment paymentOptionDialogFragment = new PaymentOptionDialogFragment();
                paymentOptionDialogFragment.setListener(new PaymentOptionDialogFragment.PaymentOptionDialogListener() {
                    @Override
                    public void onOptionSelected(DialogFragment dialog, String which) {
                        paymentView.setText(Payment.paymentStringTable.get(which));
                    }
                });
                paymentOptionDialogFragment.show(getChildFragmentManager(), "payments");
                break;
            case R.id.check_for_new_design_resources:
                ((BaseActivity) getActivity()).checkAssetsUpdate();
                break;
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onPhotoPicked(Bitmap bitmap, Bundle bundle) {
        // Writes the bitmap out as a JPEG through ImageHelper and keeps the file for upload; the
        // preview is shown at once and save sends it right away.
        Uri tempUri = ImageHelper.getImageUri(getActivity(), bitmap, "ProfilePic", Bitmap.CompressFormat.JPEG);
        profileImage = new File(tempUri.getPath());
        profilePic.setImageBitmap(bitmap);
        save();
    }

    @Override
    public void onPhotoPickFailed() {
    }
}
