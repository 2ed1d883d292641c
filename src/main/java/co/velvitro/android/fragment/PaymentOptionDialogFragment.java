/*
 * Builds a list dialog of payment methods whose labels and stored values are kept as two parallel
 * rows, so a tapped index maps straight to the stored value. The Google Pay entry appears only
 * when setGooglePayAvailability(true) was called before the dialog is created. Tapping an entry
 * stores the value through the injected UserDataManager and then passes it to the listener.
 */
package co.velvitro.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.helper.UserDataManager;

import java.util.Arrays;

import javax.inject.Inject;

public class PaymentOptionDialogFragment extends DialogFragment {

    @Inject
    UserDataManager dataManager;

    public interface PaymentOptionDialogListener {
        void onOptionSelected(DialogFragment dialog, String paymentMethod);
    }
    private PaymentOptionDialogListener mListener;
    /**
     * UNKNOWN, the value when the setter is never called, hides Google Pay just as FALSE does.
     */
    private Availability googlePayAvailability = Availability.UNKNOWN;

    private enum Availability {
        TRUE,
        FALSE,
        UNKNOWN
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Injected here because dataManager is needed only by the click handler of this dialog.
        Velvitro.get(getContext()).getAppComponent().inject(this);

        // first row: labels shown, second row: stored payment method values
        String[][] options = {
                { "Google Pay", getString(R.string.co_velvitro_credit_card), "PayPal" },
                { "Android Pay", "Credit Card", "PayPal" }
        };

        // Example: copyOfRange(row, 1, 3) drops index 0 from each row, leaving credit card and
        // PayPal, so a tap at index 0 maps to "Credit Card".
        if (googlePayAvailability != Availability.TRUE) {
            options = new String[][] {
                    Arrays.copyOfRange(options[0], 1, options[0].length),
                    Arrays.copyOfRange(options[1], 1, options[1].length)
            };
        }

        final String[][] availableOptions = options;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set the dialog title
        builder.setTitle(R.string.co_velvitro_payment)
                .setItems(availableOptions[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selected = availableOptions[1][which];

                        // Stored before the listener runs, because
                        // PaymentFragment.onOptionSelected reads the method back to lay itself
                        // out.
                        dataManager.setPaymentMethod(selected);

                        if (mListener != null) {
                            mListener.onOptionSelected(PaymentOptionDialogFragment.this, selected);
                        }
                    }
                });
        return builder.create();
    }

    public void setGooglePayAvailability(boolean isAvailable) {
        googlePayAvailability = isAvailable ? Availability.TRUE : Availability.FALSE;
    }

    public void setListener(PaymentOptionDialogListener listener) {
        mListener = listener;
    }
}
