package co.velvitro.android.networking.v1.result;

public class CheckAssetsResult extends APIResult {

	 
	/**
	 * Null unless the response includes a tstream entry.
	 */
	public AssetsEntry tstream;
	
	public static class AssetsEntry {
		 
		public String getUpdatedUrl(String bundleVersion){
			return null;
		}
	}

}
