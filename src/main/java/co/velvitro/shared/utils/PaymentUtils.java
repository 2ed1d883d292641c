package co.velvitro.shared.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the stored payment method, the same preference that UserDataManager writes.
 */
public class PaymentUtils {

    /**
     * One of "Credit Card", "Android Pay" or "PayPal"; "Credit Card" when nothing is stored.
     */
    public static String getPaymentMethod(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_payment_method", "Credit Card");
    }
}
