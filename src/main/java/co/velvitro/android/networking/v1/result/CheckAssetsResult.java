package co.velvitro.android.networking.v1.result;

public class CheckAssetsResult extends APIResult {

	 
	/**
	 * Null unless the response includes a tstream entry.
	 */
	public AssetsEntry tstream;
	
	public static class AssetsEntry {
		public String version;
		public String url;

		/**
		 * The download url when this entry's version is newer than bundleVersion, else null.
		 */
		public String getUpdatedUrl(String bundleVersion){
			if (version == null || url == null || Long.parseLong(version) <= Long.parseLong(bundleVersion)) {
				return null;
			}
			return url;
		}
	}

}
