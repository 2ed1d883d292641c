/*
 * Reply to sending a design, carrying a teeId string.
 */
package co.velvitro.android.networking.v1.result;

public class SendDesignAPIResult extends APIResult {

	public String teeId;
}
