/*
 * Follow state for a user plus follower and following counts, as public fields.
 */
package co.velvitro.android.networking.v1.result;

public class FollowStatusAPIResult extends APIResult {

	public boolean isFollowed;
	public int followerCount;
	public int followingCount;

	
}
