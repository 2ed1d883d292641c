/*
 * Shows the accounts a user follows, using the shared user list screen. On view creation it sets
 * the action bar title and logs a page view. It gives the base fragment an observable that fetches
 * the following list for the user and target ids from the fragment arguments. Results pass through
 * the API error operator and are then filtered to enabled accounts.
 */
package co.velvitro.android.fragment.userList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.velvitro.android.BaseActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.model.FollowUserData;
import co.velvitro.android.networking.v1.VelvitroApiErrorOperator;
import co.velvitro.android.networking.v1.result.FollowingListAPIResult;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class FollowingListFragment extends UserListFragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The cast assumes the host is a BaseActivity; any other host throws a ClassCastException.
		BaseActivity activity = (BaseActivity) getActivity();
		activity.setActionBarTitle(getString(R.string.TITLE_following));
		tracking();
		return view;
	}

	private void tracking() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("ga", "/followingList");
		TrackingHelper.getInstance().trackPageView(parameters, null);
	}
	
	@Override
	public Observable<ArrayList<FollowUserData>> getUserListObservable() {
		// Reads userId and targetUserId from the arguments, which must be set before the list
		// loads or this call fails on null.
		Bundle data = getArguments();
		String userId = data.getString("userId");
		String targetUserId = data.getString("targetUserId");
		return Velvitro.getClient().getFollowingList(userId, targetUserId)
				.lift(new VelvitroApiErrorOperator<FollowingListAPIResult>())
				.map(new Func1<FollowingListAPIResult, ArrayList<FollowUserData>>() {

					@Override
					public ArrayList<FollowUserData> call(FollowingListAPIResult followingListResult) {
						ArrayList<FollowUserData> result = new ArrayList<FollowUserData>();
						// Disabled accounts are dropped, so five followed users with two disabled
						// give a list of three.
						for(FollowUserData following : followingListResult.following){
                            if(!following.disabled){
                                result.add(following);
                            }
                        }
						return result;
					}
				});
	}
}
