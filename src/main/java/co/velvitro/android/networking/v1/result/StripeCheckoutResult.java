/*
 * Read-only outcome of a Stripe checkout: order id, address, and USD revenue and shipping cost as
 * floats, the same fields FreeCheckoutResult carries.
 */
package co.velvitro.android.networking.v1.result;

public class StripeCheckoutResult extends APIResult {
	private String address;
	private String orderId;


    private float revenueUsd;
    private float shippingCostUsd;


	public float getShippingCostUsd() {
		return shippingCostUsd;
	}


	public String getOrderId() {
		return orderId;
	}


	public String getAddress() {
		return address;
	}


	public float getRevenueUsd() {
		return revenueUsd;
	}
}
