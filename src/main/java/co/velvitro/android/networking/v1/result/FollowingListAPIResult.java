/*
 * Followed users as FollowUserData entries, held in a public mutable ArrayList field.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.FollowUserData;

import java.util.ArrayList;

public class FollowingListAPIResult extends APIResult {
	
	public ArrayList<FollowUserData> following;

}
