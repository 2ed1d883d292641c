/*
 * Runs the checkout flows for one cart and sends every outcome to a single
 * Observer<CheckoutReceipt>. setObserver and setCart must be called before any checkout method,
 * because each flow reads cart, subscribes observer and attaches unsubscribeAction. The free and
 * credit-card flows call the API and map its result to a CheckoutReceipt. PayPal starts an
 * activity, and its receipt is emitted only when the host forwards the result to onActivityResult.
 */
package co.velvitro.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import co.velvitro.android.PaypalWebViewActivity;
import co.velvitro.android.R;
import co.velvitro.android.model.Cart;
import co.velvitro.android.model.DeliveryInfo;
import co.velvitro.android.model.OldCreditCard;
import co.velvitro.android.networking.v1.OkHttpVelvitroClient;
import co.velvitro.android.networking.v1.VelvitroApiErrorOperator;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.clientParam.CreditCardAttr;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.FreeCheckoutResult;
import co.velvitro.android.networking.v1.result.StripeCheckoutResult;

import java.util.Currency;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CartCheckoutHelper {
    /**
     * The request code shared by checkoutViaPayPal and onActivityResult; the host activity must
     * pass its result through unchanged.
     */
    private static final int RC_PAYMENT_VIA_PAYPAL = 50;

    private VelvitroClient client;
    private UserDataManager dataManager;

    private Context context;

    private Cart cart;
    private Observer<CheckoutReceipt> observer;
    /**
     * Attached with doOnUnsubscribe to every checkout stream, so it runs whenever a flow's
     * subscription ends.
     */
    private Action0 unsubscribeAction;

    public CartCheckoutHelper(Context context, UserDataManager userDataManager, VelvitroClient client) {
        this.context = context;
        this.dataManager = userDataManager;
        this.client = client;
    }

    public void setObserver(Observer<CheckoutReceipt> observer, Action0 unsubscribeAction) {
        this.observer = observer;
        this.unsubscribeAction = unsubscribeAction;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }



    public Observable<APIResult> addAddress(DeliveryInfo deliveryInfo) {
        String objectId = dataManager.getUser().getObjectId();
        // Results are delivered on the main thread, but the call is not moved to a background
        // scheduler here.
        return client.addAddress(objectId, deliveryInfo).observeOn(AndroidSchedulers.mainThread());
    }

    public void freeCheckout(String couponCode) {
        // Float.compare rules: an amount of 0 or -0.0 goes on to the free checkout, while 4.5 or
        // NaN returns silently without notifying the observer.
        if (Float.compare(cart.getAmount(), 0) > 0) return;

        client.freeCheckout(dataManager.getUser().getObjectId(), cart.getId(), couponCode)
                .lift(new VelvitroApiErrorOperator<FreeCheckoutResult>())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<FreeCheckoutResult, CheckoutReceipt>() {
                    @Override
                    public CheckoutReceipt call(FreeCheckoutResult freeCheckoutResult) {
                        return new CheckoutReceipt(freeCheckoutResult.getAddress(), freeCheckoutResult.getOrderId(),
                                cart, freeCheckoutResult.getRevenueUsd(), freeCheckoutResult.getShippingCostUsd());
                    }
                })
                .doOnUnsubscribe(unsubscribeAction)
                .subscribe(observer);
    }

    public void checkoutGooglePayViaCreditCard(CreditCardAttr creditCardAttr) {
        // Unlike checkoutViaCreditCard, this uses the given attributes as they are; the caller
        // must fill in the cart id, user id and gateway.
        client.creditCardCheckout(creditCardAttr)
                .compose(new CreditCardComposer())
                .doOnUnsubscribe(unsubscribeAction)
                .subscribe(observer);
    }


    private CreditCardAttr makeBaseCreditCardAttr(String couponCode) {
        CreditCardAttr creditCardAttr = new CreditCardAttr();
        creditCardAttr.shoppingCartId = cart.getId();
        creditCardAttr.objectId = dataManager.getUser().getObjectId();
        creditCardAttr.couponCode = couponCode;
        creditCardAttr.gateway = context.getString(R.string.velvitro_credit_card_gateway);
        return creditCardAttr;
    }

    public void checkoutViaCreditCard(String couponCode, OldCreditCard oldCreditCard) {
        CreditCardAttr creditCardAttr = makeBaseCreditCardAttr(couponCode);
        // A saved card is identified by its fingerprint; the other fields come from
        // makeBaseCreditCardAttr.
        creditCardAttr.fingerprint = oldCreditCard.fingerprint;
        client.creditCardCheckout(creditCardAttr)
                .compose(new CreditCardComposer())
                .doOnUnsubscribe(unsubscribeAction)
                .subscribe(observer);
    }

    public void checkoutViaPayPal(Activity activity) {
        Locale locale = Locale.getDefault();
        // getDisplayCountry gives the localized country name, not an ISO code, and it is what the
        // PayPal screen receives.
        String country = locale.getDisplayCountry();
        String language = OkHttpVelvitroClient.getLocaleLang(locale);
        // Currency.getInstance throws IllegalArgumentException for a locale whose country has no
        // ISO 4217 currency.
        String currency = Currency.getInstance(locale).getCurrencyCode();

        Intent intent = PaypalWebViewActivity.newIntent(activity, country, language, currency, cart);
        activity.startActivityForResult(intent, RC_PAYMENT_VIA_PAYPAL);
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case RC_PAYMENT_VIA_PAYPAL:
                if (resultCode == Activity.RESULT_OK) {
                    // Built from the returned extras; a missing revenue or shipping cost becomes
                    // 0f, and the cart comes from the intent, not from the cart field. The receipt
                    // is emitted at once, on the calling thread.
                    Observable.just(new CheckoutReceipt(data.getStringExtra("address"),
                            data.getStringExtra("order_id"),
                            (Cart) data.getParcelableExtra("cart"),
                            data.getFloatExtra("revenue_usd", 0f),
                            data.getFloatExtra("shipping_cost_usd", 0f)))
                            .doOnUnsubscribe(unsubscribeAction)
                            .subscribe(observer);
                }
                // Other request codes and non-OK results are ignored, so the observer hears
                // nothing when PayPal is cancelled.
                break;
        }
    }

    /**
     * Shared by both credit-card flows: it maps the API result to a receipt using the cart field,
     * runs the request on the io scheduler and delivers the receipt on the main thread.
     */
    private class CreditCardComposer implements Observable.Transformer<StripeCheckoutResult, CheckoutReceipt> {
        @Override
        public Observable<CheckoutReceipt> call(Observable<StripeCheckoutResult> stripeCheckoutResultObservable) {
            return stripeCheckoutResultObservable
                    .lift(new VelvitroApiErrorOperator<StripeCheckoutResult>())
                    .map(new Func1<StripeCheckoutResult, CheckoutReceipt>() {
                        @Override
                        public CheckoutReceipt call(StripeCheckoutResult stripeCheckoutResult) {
                            return new CheckoutReceipt(stripeCheckoutResult.getAddress(), stripeCheckoutResult.getOrderId(),
                                    cart, stripeCheckoutResult.getRevenueUsd(), stripeCheckoutResult.getShippingCostUsd());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * A plain holder passed to the observer; the two float fields hold the values the API or
     * PayPal screen returns as revenue and shipping cost.
     */
    public static class CheckoutReceipt {
        public String address;
        public float revenueUsd;
        public Cart cart;
        public String orderId;
        public float shippingCostUsd;

        public CheckoutReceipt(String address, String orderId, Cart cart, float revenueUsd, float shippingCostUsd) {
            this.address = address;
            this.revenueUsd = revenueUsd;
            this.cart = cart;
            this.orderId = orderId;
            this.shippingCostUsd = shippingCostUsd;
        }
    }
}
