/*
 * One page of designs together with their designer, built by GetUserDesignAPIResultSerializer.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.model.User;

import java.util.ArrayList;

public class GetUserDesignAPIResult extends APIResult {
	/**
	 * Holds a page number, or 0 when the server sent true and -1 when it sent false.
	 */
	public int nextPage;
	public int page;
	public int teesPerPage;
	public ArrayList<TeeDesign> designs;
	public User designer; 
	public boolean isLike;

}
