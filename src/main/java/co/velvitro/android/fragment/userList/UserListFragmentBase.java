/*
 * Shows a pull-to-refresh list of users whose data each subclass supplies through
 * getUserListObservable, and lets the viewer follow or unfollow each listed user or open that
 * user's detail screen. The loaded list is cached in userList, so a recreated view reuses it,
 * while onRefresh clears the cache and fetches again. A follow tap disables the button, sends the
 * opposite of its current selected state to the client, and on success updates both the row's
 * model and the button. With an "invite" header argument, an invite button offers a Facebook share
 * dialog or an email chooser. Open subscriptions are cancelled when the view is destroyed.
 */
package co.velvitro.android.fragment.userList;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.velvitro.android.LockerActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.model.FollowUserData;
import co.velvitro.android.networking.NetworkHelper;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.android.utils.FacebookFunctions;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Subclasses provide the data source and may override initHeaderView and onNoUserFound.
 */
public abstract class UserListFragmentBase extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private ListView userListView;
	/**
	 * Last loaded list; it outlives the view so onCreateView can show it without a new request,
	 * and onRefresh sets it back to null.
	 */
	protected ArrayList<FollowUserData> userList;
	/**
	 * Created in onCreate so it exists before the invite dialog passes it to the Facebook share;
	 * activity results are forwarded to it in onActivityResult.
	 */
	private CallbackManager callbackManager;
	private Subscription userListSubscription;
	/**
	 * Holds only the most recent follow request, so onDestroyView cancels that one alone.
	 */
	private Subscription changeFollowUserStatusSubscription;
	private Button inviteButton;
	private View view;
	/**
	 * 1 shows the invite button and 0 hides it; any other header value leaves it at its default of
	 * 0.
	 */
	private int headerType;
	private SwipeRefreshLayout swipeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.user_list_fragment, container, false);

		Bundle bundle = getArguments();
		// Arguments must be set and hold "header", or this line throws.
		if (bundle.getString("header").equals("invite")) {
			headerType = 1;
		}
		if (bundle.getString("header").equals("none")) {
			headerType = 0;
		}

        swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);

		// Set up user list view.
		this.userListView = (ListView) view.findViewById(R.id.userListView);
		// Hook runs after the list view is found and before any list is set on it.
		initHeaderView(inflater, view);

		// Set up invite button.
		this.inviteButton = (Button) view.findViewById(R.id.userListInviteButton);

		if (headerType == 1) {

			TrackingHelper.getInstance().trackEvent("Ready to Invite Friends",
					null);
			this.inviteButton.setVisibility(View.VISIBLE);
			this.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInviteDialog();
				}
			});

		} else {
			this.inviteButton.setVisibility(View.GONE);
		}

		// Load user list
		if (this.userList == null) {
			startAsyncGetUserList();
		} else {
			setUserList(userList);
		}

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	// Invite user dialog
	private void showInviteDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("Invite friends Via:");

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_dropdown_item_1line);
		arrayAdapter.add("Facebook");
		arrayAdapter.add("Email");

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the order in which the items were added: 0 is
						// Facebook, 1 is Email.
						if (which == 0) {
							trackInviteFriendsEvent("facebook");
							FacebookFunctions.inviteByShareDialog(
									UserListFragmentBase.this, callbackManager);
						}
						if (which == 1) {
							trackInviteFriendsEvent("email");
							inviteByEmail();
						}
					}
				});
		builder.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Release the list view and clear subscriptions
		this.userListView = null;
		// Cancelling stops late results from touching views that no longer exist.
		if (this.userListSubscription != null) {
			this.userListSubscription.unsubscribe();
		}

		if (this.changeFollowUserStatusSubscription != null) {
			this.changeFollowUserStatusSubscription.unsubscribe();
		}
	}

	private void trackInviteFriendsEvent(String socialNetwork) {

		HashMap<String, String> props = new HashMap<>();
		props.put("social network", socialNetwork);
		TrackingHelper.getInstance().trackEvent("Started Invite Friends", props);
	}

	private void inviteByEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// This type narrows the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Let's snap together");
		emailIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Check out this awesome app - Velvitro : https://photo-app.example\n\nuser:"
								+ AppUtils.getCurrentUser(this.getActivity()).getUsername());
		startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}

	/**
	 * Any earlier request still running is cancelled first, so only the latest result reaches the
	 * list.
	 */
	public void startAsyncGetUserList() {

		Observable<ArrayList<FollowUserData>> observable = getUserListObservable();

		// A subclass may return null to skip loading; the refresh spinner is then left as it is.
		if (observable == null) {
			return;
		}
		// A newer search or refresh replaces an earlier request that has not returned.
		if (this.userListSubscription != null) {
			this.userListSubscription.unsubscribe();
		}
		// Results are delivered on the main thread because both callbacks update views.
		this.userListSubscription = observable
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ArrayList<FollowUserData>>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable tr) {
						// Stops the spinner started by a pull so the user can retry.
						swipeLayout.setRefreshing(false);
						Toast.makeText(getContext(), R.string.ALERT_network_required_message, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onNext(ArrayList<FollowUserData> userList) {

						UserListFragmentBase.this.userList = userList;
						// The hook runs for an empty list, and the empty list is still set so that
						// old rows are replaced.
						if (userList.size() == 0) {
							onNoUserFound();
						}
						setUserList(userList);

					}
				});
	}

	/**
	 * Should return an observable that gets a user list.
	 */
	public abstract Observable<ArrayList<FollowUserData>> getUserListObservable();

	/**
	 * This method is called to inflate a list view header.
	 */
	public void initHeaderView(LayoutInflater inflater, View view) {

	}

	/**
	 * A non-null list stops the spinner and installs a new adapter; null removes the adapter and
	 * leaves the spinner running; with no view, nothing happens.
	 */
	public void setUserList(ArrayList<FollowUserData> userList) {
		if (this.userListView != null) {
			
	        if (userList != null){
	            swipeLayout.setRefreshing(false);
	            this.userListView.setAdapter(new UserListAdapter(getActivity(), userList));
	        } else {
	            this.userListView.setAdapter(null);
	        }
		}
	}


	protected void onNoUserFound() {

	}
	
    @Override
    public void onRefresh() {
        // Clearing the cache and blanking the list first means a failed fetch leaves an empty
        // list, not stale rows.
        this.userList = null;
        setUserList(null);
        startAsyncGetUserList();
    }


	private class UserListAdapter extends BaseAdapter {

		private ArrayList<FollowUserData> userList;
		/**
		 * The current user's id, read once: it hides the follow button on the user's own row and
		 * is sent as the follower in follow requests.
		 */
		private final String objectId;
		private LayoutInflater inflater;

		public UserListAdapter(Activity activity,
				ArrayList<FollowUserData> userList) {
			this.userList = userList;
			this.inflater = LayoutInflater.from(activity);
			this.objectId = AppUtils.getCurrentUser(UserListFragmentBase.this.getActivity()).getObjectId();
		}

		@Override
		public int getCount() {
			return this.userList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View cell;

			// A recycled cell keeps its previous row's state, so every field, listener and
			// visibility is set again below.
			if (convertView == null) {
				cell = inflater.inflate(R.layout.user_list_item, parent, false);
			} else {
				cell = convertView;
			}

			ImageView userImage = (ImageView) cell
					.findViewById(R.id.userListItemUserImage);
			NetworkHelper.loadImage(UserListFragmentBase.this.getActivity(), userImage, userList
					.get(position).profilePic, R.drawable.unnamed_user);

			TextView usernameField = (TextView) cell
					.findViewById(R.id.userListItemUsername);
			usernameField.setText(userList.get(position).displayName);

			final Button followButton = (Button) cell
					.findViewById(R.id.userListItemFollowButton);
			
			// The button shows when the row has no id or its id differs from the current user's;
			// INVISIBLE still keeps its space in the layout.
			if (userList.get(position).objectId == null || !userList.get(position).objectId.equals(objectId)) {

				followButton.setVisibility(View.VISIBLE);
			} else {
				followButton.setVisibility(View.INVISIBLE);
			}

			followButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					// Disabled until onFinished so repeated taps cannot send overlapping requests.
					view.setEnabled(false);
					// The selected state mirrors following, so a selected button sends false
					// (unfollow) and an unselected one sends true.
					final boolean isFollowing = view.isSelected();
					changeFollowUserStatusSubscription = Velvitro
							.getClient()
							.changeFollowUserStatus(
									!isFollowing,
									objectId,
									userList.get(position).objectId)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new VelvitroApiObserver<APIResult>(UserListFragmentBase.this.getActivity()) {
								@Override
								protected void onFinished() {
									view.setEnabled(true);
								}
								@Override
								protected void onSuccess(APIResult t) {
										// The model is updated too so that rebinding this position
										// shows the new state.
										userList.get(position).isFollowed = !isFollowing;
										updateFollowButtonView(followButton,
												!isFollowing);
									}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									Toast.makeText(UserListFragmentBase.this.getActivity(), R.string.ALERT_network_required_message, Toast.LENGTH_SHORT).show();
								}

							});

				}
			});

			// The model's state is applied on every bind, overriding whatever a recycled cell
			// showed.
			updateFollowButtonView(followButton, userList.get(position).isFollowed);

			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					launchUserDetailActivity(userList.get(position).objectId);
				}
			});
			
			return cell;
		}

		private void updateFollowButtonView(Button followButton,
				boolean isFollowed) {
			// Selected state, label and text color move together; the click handler reads the
			// selected state back as the current follow status.
			if (isFollowed) {
				followButton.setSelected(true);
				followButton.setText(getResources().getString(R.string.BUTTON_following));
				followButton.setTextColor(Color.rgb(255, 255, 255));

			} else {
				followButton.setSelected(false);
				followButton.setText(getResources().getString(R.string.BUTTON_follow));
				followButton.setTextColor(Color.rgb(200, 200, 200));
			}
		}
		
	}

	private void launchUserDetailActivity(String targetUserId) {
		Intent intent = new Intent(getActivity(), LockerActivity.class);
		// The false flag together with a target id opens the screen for another user.
		intent.putExtra("co.velvitro.android.LockerActivity.isLocker", false);
		intent.putExtra("co.velvitro.android.LockerActivity.targetUserId", targetUserId);
		startActivity(intent);
	}
	
}
