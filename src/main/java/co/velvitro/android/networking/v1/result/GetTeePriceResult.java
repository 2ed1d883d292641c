/*
 * Tee prices as a TeePrice list, with a currency string and a size chart url.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.TeePrice;

import java.util.ArrayList;

public class GetTeePriceResult extends APIResult {
	
	public String currency;
	public ArrayList<TeePrice> teePrice;
	
	//url for size chart
	public String sizeChart;

}
