/*
 * User search matches as FollowUserData entries in a public list.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.FollowUserData;

import java.util.ArrayList;

public class SearchUserAPIResult extends APIResult {

	public ArrayList<FollowUserData> users;

}
