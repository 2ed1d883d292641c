/*
 * Hosts a user-list fragment in R.id.search_container, configured from intent extras, and reports
 * the screen name to Firebase on each resume. On first creation, onCreate reads userId,
 * targetUserId, teeId, listType and headerType, and showUserList turns them into fragment
 * arguments plus a tracking screen name. On recreation the fragment manager restores the fragment
 * itself, so only the screen name comes back from saved state and the suggested-user title is
 * reapplied.
 */
package co.velvitro.android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.velvitro.android.fragment.userList.UserListWrapperFragment;

public class UserListActivity extends BaseActivity{

	/**
	 * Stays null until showUserList or a restore sets it. A listType outside 0–4 leaves it null,
	 * so onResume then reports a null screen name.
	 */
	private String trackingScreenName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		if (savedInstanceState == null){
			String userId = getIntent().getStringExtra("co.velvitro.android.UserListActivity.userId");
			String targetUserId = getIntent().getStringExtra("co.velvitro.android.UserListActivity.targetUserId");
			String teeId = getIntent().getStringExtra("co.velvitro.android.UserListActivity.teeId");
			// A missing listType falls back to 3, the suggested list; a missing headerType falls
			// back to 0, no header.
			int listType = getIntent().getIntExtra("co.velvitro.android.UserListActivity.listType", 3);
			int headerType = getIntent().getIntExtra("co.velvitro.android.UserListActivity.headerType", 0);
			showUserList(userId, targetUserId, teeId, listType, headerType);
		} else {
			// showUserList does not run again, so its screen name and title come back from the state.
			trackingScreenName = savedInstanceState.getString("trackingScreenName");
			if ("suggested_user".equals(trackingScreenName)) {
				setActionBarTitle(getString(R.string.TITLE_suggestedUser));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the restore branch of onCreate can read it back under the same key.
		outState.putString("trackingScreenName", trackingScreenName);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// trackingScreenName is set in showUserList, or restored in onCreate, before onResume.
		getFirebaseTracker().setCurrentScreen(this, trackingScreenName, null);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up simply finishes this activity rather than navigating to a parent.
		finish();
		return true;
	}

	/* Fragment show function */
	public void showUserList(String userId, String targetUserId, String teeId, int listType, int headerType) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The fragment gets everything through its argument Bundle: "userId", "targetUserId", the
		// userListType key, "header" and, for the likes list, "teeId".
		Fragment f = new UserListWrapperFragment();

		Bundle b = new Bundle();
		b.putString("userId", userId);
		b.putString("targetUserId", targetUserId);

		// listType: 0 follower, 1 following, 2 search, 3 suggested, 4 tee likes
		switch(listType) {
			case 0:
				b.putString("co.velvitro.android.fragment.UserListWrapperFragment.userListType", "follower");
				trackingScreenName = "follower";
				break;
			case 1:
				b.putString("co.velvitro.android.fragment.UserListWrapperFragment.userListType", "following");
				trackingScreenName = "following";
				break;
			case 2:
				b.putString("co.velvitro.android.fragment.UserListWrapperFragment.userListType", "search");
				trackingScreenName = "search_user";
				break;
			case 3:
				// Only the suggested list sets an action bar title here, which is why onCreate
				// reapplies it after a restore.
				setActionBarTitle(getString(R.string.TITLE_suggestedUser));
				b.putString("co.velvitro.android.fragment.UserListWrapperFragment.userListType", "suggestedUser");
				trackingScreenName = "suggested_user";
				break;
			case 4:
				b.putString("co.velvitro.android.fragment.UserListWrapperFragment.userListType", "likeList");
				// teeId is passed only for the likes list; other list types leave it out.
				b.putString("teeId", teeId);
				trackingScreenName = "like_list";
				break;
		}

		// headerType: 0 none, 1 invite
		switch(headerType) {
			case 0:
				// Any headerType other than 0 or 1 puts no "header" entry at all.
				b.putString("header", "none");
				break;
			case 1:
				b.putString("header", "invite");
				break;
		}

		f.setArguments(b);
		// This uses add rather than replace, and it is only reached when savedInstanceState is
		// null. A restored activity therefore never gets a second copy.
		transaction.add(R.id.search_container, f);
		transaction.commit();
	}
}
