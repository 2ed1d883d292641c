/*
 * Reply to a shipping type change, giving back a Cart read-only.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.Cart;

public class ChangeShippingTypeResult extends APIResult {
    private Cart cart;

    public Cart getCart() {
        return cart;
    }
}
