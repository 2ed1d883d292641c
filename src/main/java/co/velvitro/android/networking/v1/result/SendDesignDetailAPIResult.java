/*
 * Reply to sending design details, carrying a teeId and a TeeDesign.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.TeeDesign;

public class SendDesignDetailAPIResult extends APIResult {

	public String teeId;
	public TeeDesign design;

}
