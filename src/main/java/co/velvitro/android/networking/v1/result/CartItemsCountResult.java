/*
 * Reply holding one cart item count, exposed read-only through getCount.
 */
package co.velvitro.android.networking.v1.result;

public class CartItemsCountResult extends APIResult {
    private int count;

    public int getCount() {
        return count;
    }
}
