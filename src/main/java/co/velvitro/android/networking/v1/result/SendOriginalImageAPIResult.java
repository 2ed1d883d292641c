/*
 * Reply to sending an original image, holding only the inherited APIResult fields.
 */
package co.velvitro.android.networking.v1.result;

public class SendOriginalImageAPIResult extends APIResult {
}
