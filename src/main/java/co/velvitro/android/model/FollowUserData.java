/*
 * Plain holder for one user row: id, picture, display name and follow flags.
 */
package co.velvitro.android.model;

public class FollowUserData {
	public String objectId;
	public String profilePic;
	public String displayName;
	public boolean isFollowed;
	public boolean disabled;
}
