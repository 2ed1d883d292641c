/*
 * Read-only reply pairing a Cart with a list of Shipping tiers; the getters hand back the stored
 * references with no copying or null checks.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.Cart;
import co.velvitro.shared.model.Shipping;

import java.util.List;

public class CartListResult extends APIResult {
    private Cart cart;
    private List<Shipping> shippingTiers;

    public Cart getCart() {
        return cart;
    }

    public List<Shipping> getShippingTiers() {
        return shippingTiers;
    }
}
