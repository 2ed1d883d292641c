/*
 * Stand-in for creditcardentry's CreditCardForm (not served): a plain row of three fields, card
 * number, expiry (MM/YY) and CVV. isCreditCardValid checks the number (digits, length, Luhn), the
 * expiry (month, not past) and the CVV (3 or 4 digits).
 */
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CreditCardForm extends LinearLayout {

    private EditText numberView;
    private EditText expiryView;
    private EditText securityCodeView;

    public CreditCardForm(Context context) {
        super(context);
        init(context);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        numberView = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER, 3f);
        expiryView = addField(context, "MM/YY",
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 1f);
        securityCodeView = addField(context, "CVV", InputType.TYPE_CLASS_NUMBER, 1f);
    }

    private EditText addField(Context context, String hint, int inputType, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(inputType);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public boolean isCreditCardValid() {
        // The same rules as the Stripe stand-in's card check.
        return new Card(cardNumber(), expMonth(), expYear(), securityCode()).validateCard();
    }

    public CreditCard getCreditCard() {
        return new CreditCard(cardNumber(), expMonth(), expYear(), securityCode());
    }

    public void clearForm() {
        numberView.setText("");
        expiryView.setText("");
        securityCodeView.setText("");
    }

    private String cardNumber() {
        return numberView.getText().toString().replaceAll("[\\s-]", "");
    }

    private String securityCode() {
        return securityCodeView.getText().toString().trim();
    }

    private Integer expMonth() {
        String[] parts = expiryParts();
        return parts == null ? null : Integer.valueOf(parts[0]);
    }

    private Integer expYear() {
        String[] parts = expiryParts();
        return parts == null ? null : 2000 + Integer.parseInt(parts[1]);
    }

    // "MM/YY" (or "MMYY") as {MM, YY}; null when it is neither.
    private String[] expiryParts() {
        String expiry = expiryView.getText().toString().replaceAll("\\s", "");
        if (expiry.matches("\\d{2}/?\\d{2}")) {
            return new String[]{expiry.substring(0, 2), expiry.substring(expiry.length() - 2)};
        }
        return null;
    }
}
