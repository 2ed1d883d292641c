/*
 * Read-only outcome of a free checkout: order id, address, and USD revenue and shipping cost as
 * floats, the same fields StripeCheckoutResult carries.
 */
package co.velvitro.android.networking.v1.result;

public class FreeCheckoutResult extends APIResult {
    private String address;
    private String orderId;


    private float revenueUsd;
    private float shippingCostUsd;




    public String getOrderId() {
        return orderId;
    }

    public String getAddress() {
        return address;
    }

    public float getShippingCostUsd() {
        return shippingCostUsd;
    }

    public float getRevenueUsd() {
        return revenueUsd;
    }
}
