/*
 * A screen that uploads the most recent tee design as soon as its view is built and lets the user
 * attach a description, remix and sale options and social sharing before confirming the save. The
 * upload result is pushed into saveTeeSubject. When save is pressed, a chain waits up to 30
 * seconds for that result and then sends the detail request. After that it starts the image
 * upload, shares to Facebook or Twitter if selected, and offers a dialog that opens the locker and
 * the tee detail screens. The design data and bitmap come from static state in SendTeeHelper,
 * which onDestroy clears. Injection in onCreate must come before onCreateView, and bindView must
 * run before any view is touched.
 */
package co.velvitro.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import co.velvitro.android.LockerActivity;
import co.velvitro.android.MainActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.TeeDetailActivity;
import co.velvitro.android.TwitterLoginActivity;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothDao;
import co.velvitro.android.helper.SaripaarValidationHelper;
import co.velvitro.android.helper.SendTeeHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.DatasetText;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.TeeDataSet;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.clientParam.TeeDetailAttr;
import co.velvitro.android.networking.v1.result.GetUserInfoAPIResult;
import co.velvitro.android.networking.v1.result.SendDesignAPIResult;
import co.velvitro.android.networking.v1.result.SendDesignDetailAPIResult;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.android.utils.FacebookFunctions;
import co.velvitro.android.utils.TwitterFunctions;
import co.velvitro.android.view.TeeThumbnailView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class SaveTeeFragment extends Fragment {
	//********************************************************************************
	// Fields
	//********************************************************************************

	/**
	 * save tee interaction components
	 */
	private ScrollView mScrollView;
	private TeeThumbnailView previewImage;
	private EditText description;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	private	ImageButton allowRemixButton;
	private	ImageButton	publishAndSellButton;
	private	View saveButton;
	
	/*
	 * Social Media
	 */
	private CallbackManager callbackManager;
	private AppUtils.LoginLogoutCallback twitterCallback;
	private ProfileTracker profileTracker;

	/*
	 * extra info fields
	 */
	private View extraInfoView;
	/**
	 * The Saripaar Validator built in onCreateView with this fragment reads these annotations. The
	 * pattern needs one or more Unicode letters or hyphens, so "Anne-Marie" passes while "Anne
	 * Marie" (space) and an empty field fail.
	 */
	@Pattern(regex = "[\\p{L}-]+", messageResId = R.string.VALIDATE_ERROR_real_name)
	private EditText firstNameEditText;
	@Pattern(regex = "[\\p{L}-]+", messageResId = R.string.VALIDATE_ERROR_real_name)
	private EditText lastNameEditText;
	@Email
	private EditText emailEditText;
	/**
	 * Between one and three characters. The code is later joined into the phone string as "+"
	 * followed by this value.
	 */
	@Length(min = 1, max = 3)
	private EditText callingCodeEditText;
	/**
	 * At least six characters. It is checked only when publish-and-sell is selected, like every
	 * annotated field.
	 */
	@Length(min = 6)
	private EditText telEditText;

	//********************************************************************************
	// MARK: update additional data
	//********************************************************************************
	private BehaviorSubject<SendDesignAPIResult> saveTeeSubject = BehaviorSubject.create();

	/**
	 * Set on each save press and unsubscribed in onDestroy.
	 */
	private Subscription saveTeeDetailSubscription;

	/**
	 * Set only once onCreateView gets past its tee check; it may stay null otherwise.
	 */
	private Subscription sendTeeSubscription;

	private Validator validator;

	/**
	 * Filled by the injection in onCreate; null before that.
	 */
	@Inject
	UserDataManager dataManager;

	@Inject
	VelvitroClient velvitroClient;

	//********************************************************************************
	// Fragment Overrides
	//********************************************************************************

	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);

		// Must run first: the profile helper below and every network call read the injected
		// dataManager and velvitroClient.
		Velvitro.get(getContext()).getAppComponent().inject(this);

		// One manager is shared by the Facebook login, the share dialog and the forwarding in
		// onActivityResult.
		callbackManager = CallbackManager.Factory.create();

		/*
		 * Set the twitter callback
		 */
		twitterCallback = new AppUtils.LoginLogoutCallback() {
			@Override
			public void onLogin() {
				// Runs when TwitterFunctions.onActivityResult reports a successful link, turning
				// Twitter sharing on for the next save.
				twitterButton.setSelected(true);
			}

			@Override
			public void onErrorVelvitro() {
				Toast.makeText(
						getActivity(),
						R.string.ALERT_twitter_link_error,
						Toast.LENGTH_SHORT
				).show();
			}
		};

        /*
         * Track the VelviTro profile after FB login
         */
		FacebookFunctions.VelvitroProfileHelper profileHelper =
				new FacebookFunctions.VelvitroProfileHelper(dataManager, new AppUtils.LoginLogoutCallback() {
					// A successful link needs no action here; only a failure is handled, by
					// clearing the Facebook button.
					@Override
					public void onLogin() {
					}

					@Override
					public void onErrorVelvitro() {
						facebookLinkErrorCallBack(getString(R.string.ALERT_facebook_link_error));
					}
				});

		profileTracker = profileHelper.getFbProfileTracker();
		// Paired with stopTracking in onDestroy; both must stay in step.
		profileTracker.startTracking(); // keep track of whether user has changed profile
	}

	/**
	 * Uploads the last tee through SendTeeHelper and delivers the outcome on the main thread. A
	 * success goes to saveTeeSubject, where onSaveTeeClick's chain takes it. A failure emits
	 * nothing, so that chain ends only by its timeout.
	 */
	private void sendSaveTeeRequest() {
        sendTeeSubscription = SendTeeHelper.sendLastTee(getContext(), velvitroClient)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<SendDesignAPIResult>(getActivity()) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

						// The toast is shown for every failure, including a missing connection.
						Toast.makeText(
								SaveTeeFragment.this.getContext(),
								SaveTeeFragment.this.getString(R.string.ALERT_network_required_message),
								Toast.LENGTH_LONG
						).show();
                        // An UnknownHostException cause counts as being offline and is not
                        // reported to Crashlytics.
                        if (e.getCause() instanceof UnknownHostException) {
                            // skip: no internet connection
                        } else {
                            Crashlytics.logException(new Exception("save tee failed", e));
                        }
                    }

                    @Override
                    protected void onSuccess(SendDesignAPIResult result) {
                        // onCompleted is never sent, so the subject stays open and the save chain
                        // limits itself with take(1).
                        saveTeeSubject.onNext(result);
                        Log.d("SaveTeeFragment", "sent event to saveTeeSubject");
                    }
                });
    }

	//********************************************************************************
	// MARK: inheritance
	//********************************************************************************
	@Override
	@Nullable
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		// Without a valid tee the activity is finished and no view is built; everything below
		// relies on SendTeeHelper.param and canvasBitmap.
		if (!SendTeeHelper.validTeeExist(getContext())) {
			getActivity().finish();
			return null;
		}

		View rootView = inflater.inflate(
				R.layout.save_tee_fragment,
				container,
				false
		);

		// Inflate the gadgets. Yummy!
		bindView(rootView);

        /*
         * Init validator
		 */
		validator = new Validator(this);

		// Set up the social media buttons
		setUpSocialMediaButtons();

		// fill in the names from the user info if they are empty
		velvitroClient.getUserInfo(dataManager.getUser().getObjectId())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new VelvitroApiObserver<GetUserInfoAPIResult>(null) {
					@Override
					protected void onSuccess(GetUserInfoAPIResult result) {
						if ("".equals(firstNameEditText.getText().toString())) {
							firstNameEditText.setText(result.user.getFirstName());
						}
						if ("".equals(lastNameEditText.getText().toString())) {
							lastNameEditText.setText(result.user.getLastName());
						}
					}
				});

		/**
		 * Populate the initial text when introduced to this page
		 */
		TeeDataSet teeDataSet = SendTeeHelper.param.dataset;
		// Non-empty dataset texts are joined with spaces; for example "HELLO", "" and "WORLD" give
		// "HELLO WORLD " and then "HELLO WORLD" after trim.
		if (teeDataSet != null && teeDataSet.texts != null) {
			String desc = "";
			for (DatasetText datasetText : teeDataSet.texts) {
				if (datasetText.text.length() > 0) desc += datasetText.text + " ";
			}
			description.setText(desc.trim());
		}

		// The bitmap is static state in SendTeeHelper and is cleared in onDestroy.
		previewImage.setCanvasImage(SendTeeHelper.canvasBitmap);

		/*
		 * Fetch the cloth mask
		 */
		ClothDao clothDao = ((Velvitro) getActivity().getApplication()).getNewDaoSession().getClothDao();
		// Matches on both color id and clothing id. greenDAO's unique() gives null when nothing
		// matches and throws when more than one row does.
		QueryBuilder<Cloth> qb = clothDao.queryBuilder();
		qb.where(
				ClothDao.Properties.ColorId.eq(SendTeeHelper.param.color_id),
				ClothDao.Properties.ClothingId.eq(SendTeeHelper.param.clothing_id)
		);
		Cloth cloth = qb.build().unique();

		/*
		 * Set the mask to show the overlays
		 */
		previewImage.setCloth(cloth);

		/*
		 * allow Remix & publish and sell
		 */
		allowRemixButton.setSelected(false);
		// The selected state of this button is the remix flag that is sent and stored on save.
		allowRemixButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allowRemixButton.setSelected(!allowRemixButton.isSelected());
			}
		});

		// This default is overridden by restoreFormDataFromPreferences further down.
		publishAndSellButton.setSelected(false);
		publishAndSellButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishAndSellButton.setSelected(!publishAndSellButton.isSelected());
				if(publishAndSellButton.isSelected()) {
					extraInfoView.setVisibility(View.VISIBLE);
					// The 100 ms delay lets the newly visible extra info view be laid out before
					// scrolling to the bottom and focusing the first name field.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mScrollView.scrollTo(0, mScrollView.getBottom());
							firstNameEditText.requestFocus();
						}
					}, 100L);
				} else {
					extraInfoView.setVisibility(View.GONE);
				}
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveTeeClick();
			}
		});

		// Runs after the listeners and the false defaults, so stored toggles and field values win.
		// setSelected does not fire the click listener, so the restore sets the extra info
		// visibility itself.
		restoreFormDataFromPreferences();

        if (!SendTeeHelper.validTeeExist(getContext())) {
			Toast.makeText(
					getContext(),
					getString(R.string.ALERT_network_required_message),
					Toast.LENGTH_LONG
			).show();
            getActivity().finish();
        }

        // immediately request to save the tee
        sendSaveTeeRequest();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// profileTracker is never null here because onCreate always creates it.
		profileTracker.stopTracking(); // stop keeping track of user profile change

		// clear the bitmaps, send tee data
		SendTeeHelper.clear();

		// Either subscription may be null: the detail one exists only after a save press, and the
		// send one only if onCreateView got past its tee check.
		for (Subscription subscription : new Subscription[]{
				sendTeeSubscription,
				saveTeeDetailSubscription
		}) {
			if (subscription != null) {
				subscription.unsubscribe();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook login and share results reach the shared callback manager whatever the request
		// code.
		super.onActivityResult(requestCode, resultCode, data);

		/*
		 * Pass the result to the Facebook callback manager
		 */
		callbackManager.onActivityResult(requestCode, resultCode, data);

		/*
  		 * Handle the Twitter login result
		 */
		if (requestCode == 1) {
			// Request code 1 is the one used when setUpSocialMediaButtons starts
			// TwitterLoginActivity.
			TwitterFunctions.onActivityResult(
					resultCode,
					getActivity(),
					dataManager,
					twitterCallback
			);
		}
	}

	//********************************************************************************
	// MARK: private methods
	//********************************************************************************
	/**
	 * Bind xml component to java object
	 * @param rootView view container
	 */
	private void bindView(View rootView) {
		/**
		 * Bind the quick sales component
		 */
		firstNameEditText = ((EditText) rootView.findViewById(R.id.sale_first_name));
		lastNameEditText = ((EditText) rootView.findViewById(R.id.sale_last_name));
		emailEditText = ((EditText) rootView.findViewById(R.id.sale_email));
		callingCodeEditText = ((EditText) rootView.findViewById(R.id.sale_calling_code));
		telEditText = ((EditText) rootView.findViewById(R.id.sale_telephone));

		/**
		 * Bind the quick sales view
		 */
		extraInfoView = rootView.findViewById(R.id.SaveTeeFragmentExtraInfoView);
		mScrollView = ((ScrollView) rootView.findViewById(R.id.saveTeeFragmentScrollView));
		previewImage = ((TeeThumbnailView) rootView.findViewById(R.id.saveTeePreviewImage));

		/**
		 * Bind the text description
		 */
		description = ((EditText) rootView.findViewById(R.id.saveTeeDescription));

		/**
		 * Bind the social media buttons
		 */
		facebookButton = ((ImageButton) rootView.findViewById(R.id.saveTeeFacebookButton));
		twitterButton = ((ImageButton) rootView.findViewById(R.id.saveTeeTwitterButton));

		/**
		 * Bind the two toggle buttons
		 */
		allowRemixButton = ((ImageButton) rootView.findViewById(R.id.saveTeeAllowRemixToggleButton));
		publishAndSellButton = ((ImageButton) rootView.findViewById(R.id.saveTeePublishAndSellToggleButton));

		/**
		 * Bind the save button
		 */
		saveButton = rootView.findViewById(R.id.save);
	}

	/*
     * Log in to Facebook with publish permission
     */
 	private void loginFacebook() {
		LoginManager manager = LoginManager.getInstance();
		// The callback is registered before the login call so that the result forwarded from
		// onActivityResult reaches it. Only a success selects the button; a cancel leaves it off.
		manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				facebookButton.setSelected(true);
				Log.d("SaveTeeFragment", "Logged in to Facebook");
			}

			@Override
			public void onCancel() {
				// skip: user cancelled login
			}

			@Override
			public void onError(FacebookException error) {
				Toast.makeText(
						getActivity(),
						R.string.ALERT_facebook_sign_in_error,
						Toast.LENGTH_SHORT
				).show();
			}
		});
		// The same publish_actions permission is what shareToFacebook checks before falling back
		// to ShareApi.
		manager.logInWithPublishPermissions(SaveTeeFragment.this, Arrays.asList("publish_actions"));
	}

	private void setUpSocialMediaButtons() {
		/*
		 *	Set up the Facebook button
		 */
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting is immediate when publishing is already allowed. Otherwise the button
				// stays off until the login callback succeeds. Deselecting only turns sharing off
				// and does not log out.
				if(!facebookButton.isSelected()) {
					/*
					 * User has not connected to Facebook
					 */
					if (!FacebookFunctions.canPublish()) {
						loginFacebook();
					}

					/*
					 * User already connected to Facebook
					 */
					else {
						facebookButton.setSelected(true);
					}
				} else {
					/*
					 * Turn off Facebook
					 */
					facebookButton.setSelected(false);
				}
			}
		});

		/*
		 *	Set up the twitter button
		 */
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's selected state is the share flag. When not yet connected, selection
				// waits for the login result handled in onActivityResult and twitterCallback.
				// Deselecting does not disconnect.
				boolean twitterWillBeSelected = !twitterButton.isSelected();
				boolean userConnectedToTwitter = AppUtils
						.getCurrentUser(getActivity())
						.connectedToTwitter();

				if (twitterWillBeSelected) {
					if (!userConnectedToTwitter) {
						/*
						 * Continue twitter login process
						 */
						Intent intent = new Intent(getActivity(), TwitterLoginActivity.class);
						intent.putExtra(
								"twitter_consumer_key",
								getString(R.string.twitter_consumer_key)
						);
						intent.putExtra(
								"twitter_consumer_secret",
								getString(R.string.twitter_consumer_secret)
						);
						startActivityForResult(intent, 1);
					} else {
						/*
						 * Turn on twitter
						 */
						twitterButton.setSelected(true);
					}
				} else {
					/*
					 * Turn off twitter
					 */
					twitterButton.setSelected(false);
				}
			}
		});
	}

	/**
	 * Facebook link failed: turn off the Facebook button and show the error
	 */
	private void facebookLinkErrorCallBack(String errorMessage) {
		// Called from the profile helper's error callback set up in onCreate.
		facebookButton.setSelected(false);

		/*
		 * Display toast to user
		 */
		Toast.makeText(
				getActivity(),
				errorMessage,
				Toast.LENGTH_SHORT
		).show();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm =
				(InputMethodManager) (getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE));
		// With nothing focused there is no window token to hide the keyboard from, so the method
		// returns early.
		if(getActivity().getCurrentFocus() == null) {
			return;
		}
		imm.hideSoftInputFromWindow(
				getActivity().getCurrentFocus().getWindowToken(), 0
		);
	}

    private void showSaveSuccessfulDialog(@NonNull final TeeDesign designData) {
        // The dialog is opened after an async reply, when the fragment may already be detached.
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item 0 maps to goToLocker with willPurchase true and item 1 to false; the listener
        // depends on this order.
        String[] items = {
                getResources().getString(R.string.CREATE_end_to_purchase),
                getResources().getString(R.string.CREATE_end_to_locker)
        };

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    goToLocker(designData, true);
                }else if (which == 1) {
                    goToLocker(designData, false);
                }
            }
        };
        builder.setTitle(getResources().getString(R.string.CREATE_save_success));
        builder.setItems(items, listener);
        // Not cancelable, so the user must pick one of the two items to leave the dialog.
        builder.setCancelable(false);
        builder.show();
    }

	//********************************************************************************
	// MARK: Logic
	//********************************************************************************
	/**
	 * When the save tee is clicked, this method is invoked.
	 * Its basic responsibility is to update the additional metadata of the saved
	 * tee and to initiate upload task. It also determines whether the user will be
	 * linked to various social media or not
	 */
	private synchronized void onSaveTeeClick() {
		hideSoftKeyboard();

		/*
		 * Field validation: if doing sale
		 */
		if (publishAndSellButton.isSelected()) {
			// Validation runs only when selling. On failure the method returns before preferences
			// are saved or the loading dialog appears. isValid is read straight after validate, so
			// the result must be ready by then.
			SaripaarValidationHelper helper = new SaripaarValidationHelper(getContext());
			helper.validate(validator);

			if (!helper.isValid) return;
		}

		//trigger an event for finishing the design detail
		TrackingHelper.getInstance().trackEvent("Started Finishing Design Detail", null);

		// save form configuration to preferences
		saveFormDataToPreferences();

		// user data
		final VelvitroUser user = dataManager.getUser();

		// loading indicator
		final ProgressDialog loadingDialog = ProgressDialog.show(
				getActivity(),
				"",
				getResources().getString(R.string.LOADING_uploading_design),
				true
		);

		/*
		 * Send update design detail request
		 */
		saveTeeDetailSubscription = saveTeeSubject
				.timeout(30, TimeUnit.SECONDS)
				.take(1)
				.flatMap(new Func1<SendDesignAPIResult, Observable<SendDesignDetailAPIResult>>() {
					@Override
					public Observable<SendDesignDetailAPIResult> call(SendDesignAPIResult result) {
						// Reached after timeout and take(1): the timeout fails the chain if no
						// upload result arrives within 30 seconds, and take(1) sends one detail
						// request per save press.
						Log.d("SaveTeeFragment", "received event from saveTeeSubject");
						// The tee id comes from the upload result, and the description is always
						// sent. The name, phone and email are filled only for a sale.
						TeeDetailAttr detailAttr = new TeeDetailAttr();
						detailAttr.tee_id = result.teeId;
						detailAttr.detail = description.getText().toString();
						if (publishAndSellButton.isSelected()) {
							detailAttr.enable_sell = 1;
							detailAttr.first_name = firstNameEditText.getText().toString();
							detailAttr.last_name = lastNameEditText.getText().toString();
							// For example, a calling code of "44" and a number of "123456" give
							// "+44-123456".
							detailAttr.phone = "+" + callingCodeEditText.getText().toString() +
									"-" + telEditText.getText().toString();
							detailAttr.email = emailEditText.getText().toString();
						} else {
							detailAttr.enable_sell = 0;
						}
						// The remix flag is sent with or without a sale.
						detailAttr.enable_redesign = allowRemixButton.isSelected() ? 1 : 0;
						// The detail reply replaces the upload result in the stream and is
						// observed on the main thread.
						return velvitroClient.sendTeeDesignDetail(user.getObjectId(), detailAttr);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new VelvitroApiObserver<SendDesignDetailAPIResult>(getActivity()) {
					@Override
					protected void onSuccess(SendDesignDetailAPIResult result) {
						Log.d("SaveTeeFragment", "send tee detail success");
						// When a source image path is stored, a background upload is started for
						// this tee and user. The path is then cleared so the same file is not
						// queued again.
						Uri sourceImagePath = AppUtils.getImageSourceFilePath(SaveTeeFragment.this.getContext());
						if (sourceImagePath != null) {
							((Velvitro) SaveTeeFragment.this.getActivity().getApplication()).newStartUploadTask(
									result.teeId,
									user.getObjectId(),
									sourceImagePath.getPath()
							);
							AppUtils.setImageSourceFilePath(SaveTeeFragment.this.getContext(), null);
						}
						// Each share is made only if its button was selected when the reply
						// arrived, and uses the design returned by the server.
						if (facebookButton.isSelected()) {
							shareToFacebook(result.design);
						}

						if (twitterButton.isSelected()) {
							shareToTwitter(result.design);
						}

						loadingDialog.dismiss();
						showSaveSuccessfulDialog(result.design);

						//trigger an event for creating a tee
						TrackingHelper.getInstance().trackEvent("Created Tee", null);
						//trigger an event for ready to order
						TrackingHelper.getInstance().trackEvent("Ready to Order", null);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);

						// A TimeoutException means no upload result reached the subject within 30
						// seconds, such as when the upload itself failed.
						if (e instanceof TimeoutException) {
							Toast.makeText(
									SaveTeeFragment.this.getContext(),
									SaveTeeFragment.this.getString(R.string.ALERT_network_required_message),
									Toast.LENGTH_LONG
							).show();
						} else if (e.getCause() instanceof UnknownHostException) {
							// nothing to do: no internet
						} else {
							// log unexpected failures
							Crashlytics.logException(
									new Exception("save design detail failed", e)
							);
						}
					}

					@Override
					protected void onFinished() {
						loadingDialog.dismiss();
					}
				});
	}

	/*
	 * This method send the event to track how user shares the tee
	 */
	private void trackSharing(
			@NonNull TeeDesign teeData
	) {
		// Sends a Firebase "share" event keyed by tee id. It is called after a confirmed Facebook
		// share and right after the Twitter post is handed off.
		Bundle params = new Bundle();
		params.putString("content_type", "my_tee");
		params.putString("item_id", teeData.getId());

		// Log the share event to Firebase
		Velvitro.get(getContext())
				.getFirebaseTracker()
				.logEvent("share", params);
	}

	private void shareToFacebook(
			@NonNull final TeeDesign teeData
	) {
		/*
		 * Need to manually pass the post data to Facebook
		 */
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle("My Unique Velvitro")
				.setContentUrl(Uri.parse(teeData.getUrl()))
				.setImageUrl(Uri.parse(teeData.getTeeImage()))
				.build();

		/*
		 * Callback for the Facebook share result
		 */
		FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				// track that the user has shared the tee
				trackSharing(teeData);

				Log.d("SaveTeeFragment", "Success share");
			}

			@Override
			public void onCancel() {
				Log.d("SaveTeeFragment", "Cancel share");
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("SaveTeeFragment", "Error share");
			}
		};

		// The callback goes on the shared callbackManager, so the dialog result returns through
		// onActivityResult.
		ShareDialog fbShareDialog = new ShareDialog(this);
		fbShareDialog.registerCallback(
				callbackManager,
				callback
		);

		// When the dialog cannot show, the post goes directly through ShareApi, but only if the
		// current token holds publish_actions; otherwise nothing is shared.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			fbShareDialog.show(content);
		} else if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
			ShareApi.share(content, callback);
		}
	}

	/*
	 * This method helps to have a separate method for needing to generate content post for twitter
	 */
	private void shareToTwitter(
			@NonNull final TeeDesign teeData
	) {
		/*
		 * Generate a more meaningful post!
		 */
		String socialText;
		// An empty detail uses the default share text; any other detail is followed by two
		// hashtags. The share URL is then appended in either case.
		if ("".equals(teeData.getDetail())) {
			socialText = getString(R.string.SHARE_my_tee);
		} else {
			socialText = teeData.getDetail() + " #Velvitro #tshirt";
		}

		// The query adds r=tw and the tee id; for tee "abc" the suffix is "?r=tw&tee_id=abc".
		String teeShareUrl =
				teeData.getUrl()
						+ "?r=tw&tee_id="
						+ teeData.getId();

		socialText += " " + teeShareUrl;

		/*
		 * Need to manually pass the post data to Twitter
		 */
		TwitterFunctions.postToTwitter(
				getActivity(),
				getActivity(),
				getString(R.string.twitter_consumer_key),
				getString(R.string.twitter_consumer_secret),
				socialText
		);

		// track that the user has shared the tee
		trackSharing(teeData);
	}

	private void goToLocker(
			@NonNull final TeeDesign teeData,
			boolean willPurchase
	) {
		// Three activities start in order: main with CLEAR_TOP, the current user's locker, then
		// the tee detail. Back from the detail therefore leads to the locker and then to the main
		// screen.
		Intent lockerIntent = new Intent(getActivity(),MainActivity.class);
		lockerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(lockerIntent);

		String userId = AppUtils.getCurrentUser(getActivity()).getObjectId();
		lockerIntent = new Intent(getActivity(), LockerActivity.class);
		lockerIntent.putExtra("co.velvitro.android.LockerActivity.isLocker", true);
		lockerIntent.putExtra("co.velvitro.android.LockerActivity.targetUserId", userId);
		startActivity(lockerIntent);

		Intent myIntent = new Intent(getActivity(), TeeDetailActivity.class);
		myIntent.putExtra(
				"tee_data",
				getArgsByDesignData(teeData, willPurchase)
		);
		myIntent.putExtra("co.velvitro.android.TeeDetailActivity.fromDesignPage", true);
		startActivity(myIntent);
	}

	private Bundle getArgsByDesignData(
			@NonNull TeeDesign teeData,
			boolean willPurchase
	) {
		// Feeds the tee detail screen. User fields are added only when a current user exists, and
		// designer fields only when the design has a designer. allowRemix is always true, and
		// showOrderButton follows the design's own sell flag.
		Bundle bundle = new Bundle();
		VelvitroUser currentUser = AppUtils.getCurrentUser(getActivity());

		if (currentUser != null) {
			bundle.putString("userId", currentUser.getObjectId());
			bundle.putString("username", currentUser.getUsername());
		}

		bundle.putString("teeCanvasImage", teeData.getCanvasImage());
		if (teeData.getDesigner() != null) {
			bundle.putString("designerProfilePic", teeData.getDesigner().getProfilePic());
			bundle.putString("designerUsername", teeData.getDesigner().getDisplayName());
			bundle.putInt("designerTeeCount", teeData.getDesigner().getTeesCount());
			bundle.putString("targetUserId", teeData.getDesigner().getObjectId());
		}

		bundle.putString("teeDescription", teeData.getDetail());
		bundle.putString("teeId", teeData.getId());
		bundle.putString("teeShareUrl", teeData.getUrl());
		bundle.putInt("colorId", teeData.getColorId());
		bundle.putInt("clothingId", teeData.getClothingId());

		bundle.putString("teeUrl", teeData.getTeeImage());
		bundle.putBoolean("allowRemix", true);
		bundle.putBoolean("showOrderButton", teeData.isAllowSell());
		bundle.putBoolean("purchase", willPurchase);
		bundle.putBoolean("co.velvitro.android.TeeDetailActivity.fromDesignPage", true);

		return bundle;
	}

	/*************************************
	 * 			MARK: Preferences
	 *************************************/
	private void saveFormDataToPreferences() {
		// Toggles are always stored. Contact fields are stored only when selling, so earlier sale
		// values stay in place otherwise. apply writes to disk asynchronously.
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("allowRemix", allowRemixButton.isSelected());
		editor.putBoolean("pubblishAndSell", publishAndSellButton.isSelected());
		if (publishAndSellButton.isSelected()) {
			editor.putString("firstName", firstNameEditText.getText().toString());
			editor.putString("lastName", lastNameEditText.getText().toString());
			editor.putString("zipCode", callingCodeEditText.getText().toString());
			editor.putString("tel", telEditText.getText().toString());
			editor.putString("email", emailEditText.getText().toString());
		}

		editor.apply();
	}

	private void restoreFormDataFromPreferences() {
		SharedPreferences pref = getPreferences();
		// Both toggles default to false when nothing is stored.
		allowRemixButton.setSelected(pref.getBoolean("allowRemix", false));
		publishAndSellButton.setSelected(pref.getBoolean("pubblishAndSell", false));
		// setSelected does not fire the click listener, so the extra info visibility is set here
		// to match the restored toggle.
		if (publishAndSellButton.isSelected()) {
			extraInfoView.setVisibility(View.VISIBLE);
		} else {
			extraInfoView.setVisibility(View.GONE);
		}
		firstNameEditText.setText(pref.getString("firstName", ""));
		lastNameEditText.setText(pref.getString("lastName", ""));
		callingCodeEditText.setText(pref.getString("zipCode", ""));
		telEditText.setText(pref.getString("tel", ""));

		// use user email if no email is stored in preferences
		VelvitroUser me = AppUtils.getCurrentUser(getActivity());
		// The stored email wins; the current user's email is used only when no email key has been
		// saved.
		emailEditText.setText(pref.getString("email", me.getEmail()));
	}

	private SharedPreferences getPreferences() {
		// One private preference file is shared by both the save and restore methods, so their
		// keys must match.
		return getActivity().getSharedPreferences(
				"SaveDesignFormDefault",
				Context.MODE_PRIVATE
		);
	}
}
