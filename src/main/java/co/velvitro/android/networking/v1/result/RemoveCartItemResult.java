/*
 * Reply to removing a cart item, holding only the inherited APIResult fields.
 */
package co.velvitro.android.networking.v1.result;

public class RemoveCartItemResult extends APIResult {
}
