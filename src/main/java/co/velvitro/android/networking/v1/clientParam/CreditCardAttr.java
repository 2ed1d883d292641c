/*
 * Holds the fields of a card checkout and flattens them into a String map of request parameters.
 */
package co.velvitro.android.networking.v1.clientParam;

import java.util.HashMap;
import java.util.Map;

public class CreditCardAttr {
    public String fingerprint;
    public String cardToken;
    public int expMonth;
    public int expYear;
    public String gateway;
    public String objectId;
    public String shoppingCartId;
    public String couponCode;

    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("gateway", gateway);
        map.put("shopping_cart_id", shoppingCartId);
        map.put("object_id", objectId);
        // A non-null cardToken wins; only without it are fingerprint, exp_month and exp_year sent,
        // with unset months or years sent as "0".
        if (cardToken != null) {
            map.put("card_token", cardToken);

        }
        else {
            map.put("fingerprint", fingerprint);
            map.put("exp_month", String.valueOf(expMonth));
            map.put("exp_year", String.valueOf(expYear));
        }
        // coupon_code is left out when null, whereas the first three keys are put even if their
        // values are null.
        if (couponCode != null)
            map.put("coupon_code", couponCode);

        return map;
    }
}
