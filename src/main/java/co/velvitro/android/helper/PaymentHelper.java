package co.velvitro.android.helper;

import android.content.Context;
import android.os.Build;

import co.velvitro.android.model.Cart;
import co.velvitro.android.model.DeliveryInfo;
import co.velvitro.shared.model.CountryList;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.UserAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Currency and Google Pay helpers for the order and cart screens.
 */
public class PaymentHelper {

    private static final String DEFAULT_CURRENCY_CODE = "USD";

    /**
     * The currency of the country of the context's locale, or USD when that locale has no country
     * or the country has no currency.
     */
    public static Currency getCurrency(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        Currency currency = null;
        try {
            currency = Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
            // The locale has no country, or one that Currency does not know.
        }
        return currency != null ? currency : Currency.getInstance(DEFAULT_CURRENCY_CODE);
    }

    /**
     * A format for amounts in currencyCode, or in localCurrency when the code is null or unknown.
     * USD is written the US way ("$1.00"); other currencies in the default locale's style.
     */
    public static NumberFormat getCurrencyFormat(String currencyCode, Currency localCurrency) {
        Currency currency = localCurrency;
        if (currencyCode != null) {
            try {
                currency = Currency.getInstance(currencyCode);
            } catch (IllegalArgumentException e) {
                currency = localCurrency;
            }
        }
        if (currency == null) {
            currency = Currency.getInstance(DEFAULT_CURRENCY_CODE);
        }

        NumberFormat format;
        if (DEFAULT_CURRENCY_CODE.equals(currency.getCurrencyCode())) {
            format = NumberFormat.getCurrencyInstance(Locale.US);
        } else {
            format = NumberFormat.getCurrencyInstance();
            format.setCurrency(currency);
            int digits = currency.getDefaultFractionDigits();
            if (digits >= 0) {
                format.setMinimumFractionDigits(digits);
                format.setMaximumFractionDigits(digits);
            }
        }
        return format;
    }

    /**
     * A Google Pay request (API version 2) for the cart's amount and currency, tokenized for Stripe
     * with stripeKey. It asks for the email, the shipping address and the phone number, which the
     * checkout sends as the delivery address.
     */
    public static PaymentDataRequest createPaymentDataRequest(String stripeKey, Cart cart) {
        try {
            JSONObject tokenizationParameters = new JSONObject()
                    .put("gateway", "stripe")
                    .put("stripe:version", "2018-10-31")
                    .put("stripe:publishableKey", stripeKey);
            JSONObject tokenizationSpecification = new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", tokenizationParameters);
            JSONObject cardParameters = new JSONObject()
                    .put("allowedAuthMethods", new JSONArray()
                            .put("PAN_ONLY")
                            .put("CRYPTOGRAM_3DS"))
                    .put("allowedCardNetworks", new JSONArray()
                            .put("AMEX")
                            .put("DISCOVER")
                            .put("JCB")
                            .put("MASTERCARD")
                            .put("VISA"));
            JSONObject cardPaymentMethod = new JSONObject()
                    .put("type", "CARD")
                    .put("parameters", cardParameters)
                    .put("tokenizationSpecification", tokenizationSpecification);

            JSONObject transactionInfo = new JSONObject()
                    .put("totalPriceStatus", "FINAL")
                    .put("totalPrice", formatTotalPrice(cart))
                    .put("currencyCode", cart.getCurrency());

            JSONObject shippingAddressParameters = new JSONObject()
                    .put("phoneNumberRequired", true);

            JSONObject request = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod))
                    .put("transactionInfo", transactionInfo)
                    .put("emailRequired", true)
                    .put("shippingAddressRequired", true)
                    .put("shippingAddressParameters", shippingAddressParameters);
            return PaymentDataRequest.fromJson(request.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The delivery address that the Google Pay sheet returned, with its email and phone.
     */
    public static DeliveryInfo getGooglePayDeliveryInfo(PaymentData paymentData) {
        UserAddress address = paymentData.getShippingAddress();
        String countryCode = address.getCountryCode();
        String country = CountryList.getCountryName(countryCode);
        if (country == null) {
            country = new Locale("", countryCode == null ? "" : countryCode).getDisplayCountry(Locale.ENGLISH);
        }
        return new DeliveryInfo(address.getName(), address.getPhoneNumber(), paymentData.getEmail(),
                address.getAddress1(), address.getAddress2(), countryCode, address.getLocality(),
                country, address.getAdministrativeArea(), address.getPostalCode());
    }

    /**
     * The amount as Google Pay wants it: a plain decimal with the currency's number of digits.
     */
    private static String formatTotalPrice(Cart cart) {
        int digits = 2;
        try {
            digits = Math.max(Currency.getInstance(cart.getCurrency()).getDefaultFractionDigits(), 0);
        } catch (RuntimeException e) {
            // Unknown or missing currency code: keep two digits.
        }
        return new BigDecimal(Float.toString(cart.getAmount()))
                .setScale(digits, RoundingMode.HALF_UP)
                .toPlainString();
    }
}
