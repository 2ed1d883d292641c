/*
 * Maps payment method labels to string ids from R$string, filled once at class load; lookups need
 * the exact, case-sensitive label.
 */
package co.velvitro.shared.model;

import co.velvitro.shared.R$string;

import java.util.HashMap;
import java.util.Map;

public class Payment {
    public static Map<String, Integer> paymentStringTable = new HashMap<>();

    static {
        paymentStringTable.put("PayPal", R$string.pay_pal);
        paymentStringTable.put("Alipay", R$string.alipay);
        paymentStringTable.put("Credit Card", R$string.co_velvitro_credit_card);
        paymentStringTable.put("Android Pay", R$string.google_pay);
    }
}
