/*
 * A like list of FollowUserData entries in a public ArrayList field.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.FollowUserData;

import java.util.ArrayList;

public class LikeListAPIResult extends APIResult {
	
	public ArrayList<FollowUserData> list;

}
