/*
 * One page of the tee stream, built by TeeStreamAPIResultSerializer.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.TeeDesign;

import java.util.ArrayList;

public class TeeStreamResult extends APIResult {
	
	/**
	 * Holds a page number, or 0 when the server sent true and -1 when it sent false.
	 */
	public int next_page;
	public int page;
	public int tees_per_page;  //number of item per page
	public ArrayList<TeeDesign> designs;

}
