/*
 * Places one user list fragment, chosen by the "userListType" argument, into the child container,
 * handing it this fragment's own argument bundle so that keys such as "header" reach it. Types
 * "follower", "following", "search", "suggestedUser" and "likeList" each map to one class; any
 * other value commits an empty transaction.
 */
package co.velvitro.android.fragment.userList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.velvitro.android.R;

public class UserListWrapperFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_list_wrapper_fragment,
				container, false);

		Bundle args = getArguments();
		// Arguments must be set and contain this key, or the equals checks below throw.
		String userListType = args
				.getString("co.velvitro.android.fragment.UserListWrapperFragment.userListType");

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		Fragment fragment;
		// The branches are exclusive because the type can match only one string, so at most one
		// replace is queued.
		if (userListType.equals("follower")) {
			fragment = new FollowerListFragment();
			fragment.setArguments(args);
			transaction.replace(R.id.userListFragment, fragment);
		}

		if (userListType.equals("following")) {
			fragment = new FollowingListFragment();
			fragment.setArguments(args);
			transaction.replace(R.id.userListFragment, fragment);
		}
		
		if (userListType.equals("search")) {
			fragment = new SearchUserListFragment();
			fragment.setArguments(args);
			transaction.replace(R.id.userListFragment, fragment);
		}
		
		if (userListType.equals("suggestedUser")) {
			fragment = new SuggestedUserListFragment();
			fragment.setArguments(args);
			transaction.replace(R.id.userListFragment, fragment);
		}
		
		if (userListType.equals("likeList")) {
			fragment = new LikeListFragment();
			fragment.setArguments(args);
			transaction.replace(R.id.userListFragment, fragment);
		}

		
		// Runs on every view creation; replace swaps out any child already in the container.
		transaction.commit();
		
		return view;
	}

}
