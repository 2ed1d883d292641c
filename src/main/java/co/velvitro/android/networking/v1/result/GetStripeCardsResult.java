/*
 * Reply holding cards as an OldCreditCard array in a public field.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.OldCreditCard;

public class GetStripeCardsResult extends APIResult {
	
	public OldCreditCard[] cards;

}
