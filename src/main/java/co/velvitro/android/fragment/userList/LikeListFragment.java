/*
 * Lists the users who liked an item, using the shared user list screen. On view creation it sets
 * the action bar title and logs a page view. It gives the base fragment an observable that fetches
 * likes for the userId and teeId in the fragment arguments. Results pass through the API error
 * operator and are then filtered to enabled accounts.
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
import co.velvitro.android.networking.v1.result.LikeListAPIResult;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class LikeListFragment extends UserListFragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The host must be a BaseActivity, otherwise the cast throws.
		BaseActivity activity = (BaseActivity)getActivity();
		activity.setActionBarTitle(getString(R.string.TITLE_likes));
		tracking();
		return view;
	}
	
	public void tracking(){
	    HashMap<String, String > parameters  = new HashMap<String, String>();
	    parameters.put("ga", "/likesList");
	    TrackingHelper.getInstance().trackPageView(parameters,null);
	}

	@Override
	public Observable<ArrayList<FollowUserData>> getUserListObservable() {
		// The arguments bundle must carry userId and teeId; it is read on each load, not cached.
		Bundle data = getArguments();
		String userId = data.getString("userId");
		String teeId = data.getString("teeId");
		return Velvitro.getClient().likeList(userId, teeId)
				.lift(new VelvitroApiErrorOperator<LikeListAPIResult>())
				.map(new Func1<LikeListAPIResult, ArrayList<FollowUserData>>() {

					@Override
					public ArrayList<FollowUserData> call(LikeListAPIResult likesListResult) {
						ArrayList<FollowUserData> result = new ArrayList<FollowUserData>();
						// The response field is list rather than a named collection; disabled
						// likers are left out, so four likes with one disabled show three.
						for(FollowUserData like : likesListResult.list){
                            if(!like.disabled){
                                result.add(like);
                            }
                        }
						return result;
					}
				});
	}
}
