/*
 * Reply to adding a cart item, holding only the inherited APIResult fields.
 */
package co.velvitro.android.networking.v1.result;

public class AddCartItemResult extends APIResult {
}
