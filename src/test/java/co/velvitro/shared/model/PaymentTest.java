/*
 * Checks that Payment.paymentStringTable maps each payment label to a string resource with the
 * expected text, where the Android Pay label shows as Google Pay, and that lookups match the exact
 * spelling only.
 */
package co.velvitro.shared.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void paymentLabelsResolveToTheirPinnedStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("PayPal", context.getString(Payment.paymentStringTable.get("PayPal")));
        assertEquals("Credit Card", context.getString(Payment.paymentStringTable.get("Credit Card")));
        assertEquals("Google Pay", context.getString(Payment.paymentStringTable.get("Android Pay")));
        // The lookup is exact: another spelling has no entry.
        assertNull(Payment.paymentStringTable.get("paypal"));
    }
}
