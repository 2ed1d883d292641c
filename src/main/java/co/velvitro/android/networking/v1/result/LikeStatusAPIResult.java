/*
 * An isLiked flag plus a count, both as public fields.
 */
package co.velvitro.android.networking.v1.result;

public class LikeStatusAPIResult extends APIResult {

	public boolean isLiked;
	public int count;
}
