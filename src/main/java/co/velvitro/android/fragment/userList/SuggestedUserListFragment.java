/*
 * Lists suggested users for the userId in the fragment arguments, using the shared user list
 * screen. On view creation it logs a page view and keeps the created view. Unlike the other list
 * screens, it leaves the action bar title unchanged. The fetch observable passes API errors
 * through the error operator and keeps only enabled accounts.
 */
package co.velvitro.android.fragment.userList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.velvitro.android.Velvitro;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.model.FollowUserData;
import co.velvitro.android.networking.v1.VelvitroApiErrorOperator;
import co.velvitro.android.networking.v1.result.SuggestedUserAPIResult;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class SuggestedUserListFragment extends UserListFragmentBase {

    /**
     * Holds the view returned by the base class so the same instance is handed back from
     * onCreateView.
     */
    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        tracking();
        return view;
    }

    private void tracking() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("ga", "/suggestedUserList");
        TrackingHelper.getInstance().trackPageView(parameters, null);
    }

    @Override
    public Observable<ArrayList<FollowUserData>> getUserListObservable() {
        // Only userId is read from the arguments, which must be present when the list loads.
        Bundle data = getArguments();
        String userId = data.getString("userId");
        return Velvitro.getClient().suggestedUser(userId)
				.lift(new VelvitroApiErrorOperator<SuggestedUserAPIResult>())
				.map(new Func1<SuggestedUserAPIResult, ArrayList<FollowUserData>>() {

					@Override
					public ArrayList<FollowUserData> call(SuggestedUserAPIResult suggestedUserResult) {
						ArrayList<FollowUserData> result = new ArrayList<FollowUserData>();
						// Disabled suggestions are skipped, so six suggestions with two disabled
						// give four.
						for (FollowUserData user : suggestedUserResult.users) {
							if (!user.disabled) {
								result.add(user);
							}
						}
						return result;
					}
				});
    }

}
