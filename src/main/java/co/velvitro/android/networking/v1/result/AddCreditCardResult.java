/*
 * Reply after adding a credit card, with its fingerprint, last4 and brand fields.
 */
package co.velvitro.android.networking.v1.result;

public class AddCreditCardResult extends APIResult {

	public String fingerprint;
	public String last4;
	public String brand;	
	
}
