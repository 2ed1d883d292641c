/*
 * Stand-in for play-services-wallet's PaymentsClient (not served): no Google Pay and no network.
 * isReadyToPay answers false and loadPaymentData is cancelled (never pays), unless a test set
 * otherwise with the static test-only setters below.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static boolean testReadyToPay;
    private static PaymentData testPaymentData;
    private static Exception testPaymentError;

    PaymentsClient() {
    }

    /**
     * Test only: what isReadyToPay answers; false again by default.
     */
    public static void setTestReadyToPay(boolean readyToPay) {
        testReadyToPay = readyToPay;
    }

    /**
     * Test only: the data the next loadPaymentData pays with; null makes it cancelled again.
     */
    public static void setTestPaymentData(PaymentData paymentData) {
        testPaymentData = paymentData;
    }

    /**
     * Test only: the error the next loadPaymentData fails with (before any paid data); null for none.
     */
    public static void setTestPaymentError(Exception error) {
        testPaymentError = error;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(testReadyToPay);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (testPaymentError != null) {
            return Tasks.forException(testPaymentError);
        }
        if (testPaymentData != null) {
            return Tasks.forResult(testPaymentData);
        }
        return Tasks.forCanceled();
    }
}
