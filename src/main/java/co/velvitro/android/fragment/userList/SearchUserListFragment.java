/*
 * Searches users by name inside the shared user list screen. It adds a header above the list
 * holding a search box, a search button and a suggested-users row, and it builds the fetch
 * observable from the box's current text. A search from the button or from the keyboard's editor
 * action clears the list and starts a new load through the base class, then drops focus and hides
 * the keyboard. An empty query skips the network, sets an empty list and returns null instead of
 * an observable. Tapping the suggested row opens UserListActivity for suggested users, and a
 * search with no matches shows a long toast.
 */
package co.velvitro.android.fragment.userList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.velvitro.android.BaseActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.UserListActivity;
import co.velvitro.android.helper.GeneralHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.model.FollowUserData;
import co.velvitro.android.networking.v1.VelvitroApiErrorOperator;
import co.velvitro.android.networking.v1.result.SearchUserAPIResult;
import co.velvitro.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class SearchUserListFragment extends UserListFragmentBase implements
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * These views are assigned in initHeaderView and stay null until it runs, which is why
	 * getUsername checks searchTextView.
	 */
	private SwipeRefreshLayout swipeLayout;
	private View headerView;
	private View suggestedUserView;
	private TextView suggestedUserText;
	private Button searchButton;
	private TextView searchTextView;
	private ListView userListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		BaseActivity activity = (BaseActivity) getActivity();
		activity.setActionBarTitle(getString(R.string.TITLE_search));
		tracking();
		return view;
	}

	@Override
	public void initHeaderView(LayoutInflater inflater, View rootView) {
		// The header is inflated without a parent and added to the list before the search box and
		// button inside it are looked up and wired; swipe refresh reports back to this fragment as
		// its refresh listener.
		super.initHeaderView(inflater, rootView);
		userListView = (ListView) rootView.findViewById(R.id.userListView);

		headerView = inflater.inflate(R.layout.user_list_search_header, null);
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		userListView.addHeaderView(headerView);
		searchTextView = (TextView) headerView
				.findViewById(R.id.searchBarTextView);
		searchTextView.setOnEditorActionListener(this);
		searchButton = (Button) headerView
				.findViewById(R.id.searchBarSearchButton);
		searchButton.setOnClickListener(this);
		suggestedUserView = headerView.findViewById(R.id.suggestedUser);
		suggestedUserView.setOnClickListener(this);
		suggestedUserText = (TextView) headerView
				.findViewById(R.id.suggestedUserText);

		suggestedUserText.setText(GeneralHelper.capitalizeFirstChar(
				getActivity(),
				getResources().getString(R.string.TITLE_suggestedUser)));
	}

	private void launchSuggestUserActivity() {
		// Needs a signed-in current user; the user's object id goes to UserListActivity with list
		// type 3 for suggested users and a header type extra.
		String userId = AppUtils.getCurrentUser(getActivity()).getObjectId();
		Intent intent = new Intent(getActivity(), UserListActivity.class);
		intent.putExtra("co.velvitro.android.UserListActivity.userId", userId);
		// list type 3: suggested users
		intent.putExtra("co.velvitro.android.UserListActivity.listType", 3);
		intent.putExtra("co.velvitro.android.UserListActivity.headerType", 0);
		startActivity(intent);
	}

	private void tracking() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("ga", "/searchUserList");
		TrackingHelper.getInstance().trackPageView(parameters, null);
	}

	/**
	 * Before the header exists this returns an empty string, so an early load takes the
	 * empty-query path.
	 */
	private String getUsername() {
		return (searchTextView != null ? searchTextView.getText().toString()
				: "");
	}

	@Override
	public Observable<ArrayList<FollowUserData>> getUserListObservable() {
		Bundle data = getArguments();
		String userId = data.getString("userId");
		String search_username = getUsername();

		// An empty query sets an empty list and returns null rather than an observable, so no
		// request is made and no search event is logged.
		if (search_username.equals("")) {
			setUserList(new ArrayList<FollowUserData>());
			return null;
		} else {
            // Each non-empty search logs a Firebase search event with the term and the type user
            // before the request is built.
            Bundle bundle = new Bundle();
            bundle.putString("search_term", search_username);
            bundle.putString("search_type", "user");
            Velvitro.get(getContext()).getFirebaseTracker().logEvent("search", bundle);
            return Velvitro.getClient().searchUser(userId, search_username)
					.lift(new VelvitroApiErrorOperator<SearchUserAPIResult>())
					.map(new Func1<SearchUserAPIResult, ArrayList<FollowUserData>>() {

						@Override
						public ArrayList<FollowUserData> call(SearchUserAPIResult searchUserResult) {
							ArrayList<FollowUserData> result = new ArrayList<FollowUserData>();
							// Disabled accounts are dropped, so a search that matches two users,
							// one of them disabled, shows one.
							for(FollowUserData user : searchUserResult.users){
				                if(!user.disabled){
				                    result.add(user);
				                }
				            }
							return result;
						}
					});
		}
	}

	@Override
	protected void onNoUserFound() {
		Toast.makeText(getActivity(),
				getString(R.string.ALERT_cant_find_user), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBarSearchButton:
			// Resets both the stored list and the shown list before starting a new load with the
			// current query text.
			this.userList = null;
			setUserList(null);
			startAsyncGetUserList();
			this.searchTextView.clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when some view still has focus, because its window token
			// is needed for the call.
			if (getActivity().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), 0);
			}
			break;
		case R.id.suggestedUser:
			launchSuggestUserActivity();
			break;
		default:
			// Only the search button and the suggested row register this listener, so any other
			// view id is treated as a programming error.
			throw new IllegalArgumentException("cannot handle this view action");
		}

	}

	// IME ACTION DONE
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search box triggers a search, and returning true consumes the action. The
		// actionId is not checked, so any editor action from that box starts a search.
		switch (v.getId()) {
		case R.id.searchBarTextView:
			this.userList = null;
			setUserList(null);
			startAsyncGetUserList();
			v.clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getActivity().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), 0);
			}
			return true;
		default:
			return false;
		}
	}
}
