/*
 * Reply carrying a single TeeDesign in a public field.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.TeeDesign;

public class GetTeeInfoAPIResult extends APIResult {

	public TeeDesign design;
	
}
