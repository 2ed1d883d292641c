/*
 * Tee dataset plus a smallImage string, both filled in by GetTeeDatasetAPIResultSerializer.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.TeeDataSet;

public class GetTeeDatasetAPIResult extends APIResult {

	public TeeDataSet dataset;
	public String smallImage;
	
}
