/*
 * Shows the user's shopping cart and takes them through checkout. Each cart load sends the user
 * id, local currency, ship-to country and coupon, and goes through loadCartData and
 * UpdateLayoutLoadCartSubscriber into updateLayoutWithCart. That method redraws the cart, then
 * picks the free or paid payment layout through updatePaymentVisibility and
 * switchPaymentMethodLayout. Shipping type, country, coupon and item removal all change shared
 * state such as currentCart, currentCountryCode and currentCouponCode, then reload or redraw.
 * Checkout first saves a delivery address. It then runs a free, credit card, PayPal or Google Pay
 * checkout, and a successful receipt opens ReceiptActivity and closes this screen.
 */
package co.velvitro.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.velvitro.android.fragment.PaymentFragment;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.helper.CartCheckoutHelper;
import co.velvitro.android.helper.PaymentHelper;
import co.velvitro.android.helper.SaripaarValidationHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.Cart;
import co.velvitro.android.model.CartItem;
import co.velvitro.android.model.DeliveryInfo;
import co.velvitro.android.model.OldCreditCard;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.networking.LiftedVelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroApiErrorOperator;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.clientParam.CreditCardAttr;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.CartListResult;
import co.velvitro.android.networking.v1.result.ChangeShippingTypeResult;
import co.velvitro.android.networking.v1.result.RemoveCartItemResult;
import co.velvitro.android.view.TeeOrderView;
import co.velvitro.shared.model.CountryList;
import co.velvitro.shared.model.Shipping;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.stripe.android.model.Token;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * The activity is its own listener for pull-to-refresh, the Enter key in the coupon field, button
 * clicks, focus on the country field, and callbacks from the embedded PaymentFragment.
 */
public class CartActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        View.OnKeyListener,
        View.OnClickListener,
        View.OnFocusChangeListener,
        PaymentFragment.PaymentFragmentListener {

    /**
     * Which payment arrangement is on screen. FREE means the payment fragment is hidden, and
     * GOOGLE_PAY_NO_PREFETCH means flipper child 2 is shown. The value is assigned only in
     * switchPaymentMethodLayout and is read by checkout and updatePaymentVisibility.
     */
    private enum PaymentLayout {
        GOOGLE_PAY_NO_PREFETCH,
        FREE,
        OTHERS,
    }

    /**
     * Bundle keys under which onSaveInstanceState stores the cart, the shipping tiers and the
     * waiting flag, so onCreate can rebuild the screen without a network call.
     */
    private static final String STATE_CART = "CART";
    private static final String STATE_SHIPPING_TIERS = "SHIPPING_TIERS";
    private static final String STATE_WAITING_FOR_FIRST_CREDIT_CARD  = "STATE_WAITING_FOR_FIRST_CREDIT_CARD";

    /**
     * Key of the intent extra holding a coupon to apply at launch. A null extra means no coupon,
     * and the cart subscriber removes the extra once the coupon has been applied or rejected.
     */
    public static final String INTENT_EXTRA_COUPON = "co.velvitro.android.coupon";

    /**
     * Both fields are filled by the inject call in onCreate, so nothing may use them before that
     * line runs.
     */
    @Inject VelvitroClient client;
    @Inject UserDataManager dataManager;

    private SharedPreferences prefs;
    /**
     * Holds only the most recent cart-load subscription; each reload overwrites it, and onDestroy
     * unsubscribes whichever one is stored.
     */
    private Subscription loadCartSubscription;
    /**
     * Last cart received from the server or restored from saved state. It stays null until the
     * first load succeeds, and most handlers assume it is already set.
     */
    private Cart currentCart;
    private CartCheckoutHelper checkoutHelper;
    /**
     * Kept so it can be saved with the instance state and handed back to teeOrderView after a
     * restore. A shipping type change replaces the cart but not this list.
     */
    private List<Shipping> shippingTiers;
    /**
     * Cloth rows read from the local database in onCreate and passed to teeOrderView when it lays
     * out cart items and the removed-item row.
     */
    private List<Cloth> cloths = new ArrayList<>();

    private View cartMainPage;
    private View cartView;
    private View emptyView;
    private SwipeRefreshLayout swipeLayout;
    private TeeOrderView teeOrderView;
    private View deliveryInfoView;
    private PaymentFragment paymentFragment;
    private ViewFlipper bottomButtonsGroup;
    private Button nextButton, orderButton;
    private View googlePayButton;
    private TextView totalPriceView;

    /**
     * The annotated fields are checked by the Saripaar validator in validateForm. address2View and
     * addressZipCodeView carry no annotation, so they may be left blank.
     */
    @NotEmpty private EditText nameView;
    @Email private EditText emailView;
    @NotEmpty private EditText phoneZipCodeView;
    @NotEmpty private EditText phoneView;
    @NotEmpty private EditText addressView;
    private EditText address2View;
    @NotEmpty private EditText addressCityView;
    private TextView addressCountryView;
    private EditText addressZipCodeView;

    private EditText couponCodeView;
    private TextView couponCodeApplyView;
    private View redeemView;
    /**
     * Item most recently removed through the server. updateLayoutWithCart shows it as a clickable
     * row tagged with this same object, and onClick matches that tag by identity to open the tee
     * detail.
     */
    private CartItem lastRemovedItem;

    private Validator validator;
    /**
     * Recomputed on each updateLayoutWithCart: reset to true, then cleared by any in-stock item.
     * An empty cart leaves it true.
     */
    private boolean isAllOutOfStock = true;
    /**
     * Set when Next had to ask for a first credit card. onCreditCardResult reads it to resume the
     * Next step, and it is saved across recreation.
     */
    private boolean waitingForFirstCreditCard = false;
    /**
     * False between onStop and onStart. updateLayoutWithCart then finishes the activity instead of
     * calling updatePaymentVisibility, because committing a fragment transaction after the state
     * is saved throws IllegalStateException.
     */
    private boolean activity_active = true;

    // current order info
    private String currentCountryCode;
    /**
     * Display name for currentCountryCode. It is also compared against the saved billing-address
     * country and passed to PaymentFragment through getCountryName.
     */
    private String currentCountryName;
    /**
     * Currency chosen by PaymentHelper for this device; its ISO code is sent with every cart load,
     * and cart totals are formatted against it.
     */
    private Currency localCurrency;
    /**
     * Coupon sent with every cart load, shipping change and checkout. Null means no coupon, and
     * applyCouponCode sets it to null to cancel an applied one.
     */
    private String currentCouponCode;

    /**
     * Starts as OTHERS, so a first cart with an amount above zero needs no layout switch. For
     * example, an amount of 25 gives false == false in updatePaymentVisibility, which returns at
     * once.
     */
    private PaymentLayout currentPaymentLayout = PaymentLayout.OTHERS;

    /**
     * Builds the launch intent. couponCode may be null, and onCreate only applies it when it is
     * non-null.
     */
    public static Intent newIntent(Context packageContext, String couponCode) {
        Intent i = new Intent(packageContext, CartActivity.class);
        i.putExtra(INTENT_EXTRA_COUPON, couponCode);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved cart and tiers are reused. The coupon code is taken back from
        // the cart's coupon, so later reloads keep sending it.
        if (savedInstanceState != null) {
            currentCart = savedInstanceState.getParcelable(STATE_CART);
            shippingTiers = savedInstanceState.getParcelableArrayList(STATE_SHIPPING_TIERS);
            waitingForFirstCreditCard = savedInstanceState.getBoolean(STATE_WAITING_FOR_FIRST_CREDIT_CARD);

            if (currentCart != null && currentCart.getCoupon() != null) {
                currentCouponCode = currentCart.getCoupon().getCode();
            }
        }

        setContentView(R.layout.activity_cart);
        // Injection has to happen here, before the checkout helper and the first cart load use
        // client and dataManager.
        Velvitro.get(this).getAppComponent().inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the Up arrow; onOptionsItemSelected routes it to onBackPressed, so it closes the
        // delivery form before leaving the screen.
        getSupportActionBar().setDisplayOptions(0
                | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
        emptyView = findViewById(R.id.cart_empty);
        cartView = findViewById(R.id.swipe_container);

        totalPriceView = (TextView) findViewById(R.id.total_price);
        teeOrderView = (TeeOrderView) findViewById(R.id.cart_tee_order);
        // Shipping choices in the order view go to the server through changeShippingType, and a
        // tap on the address opens the same country picker as the delivery form.
        teeOrderView.setShippingOptionListener(new TeeOrderView.ShippingOptionListener() {
            @Override
            public void onShippingTypeSelected(Shipping shipping) {
                CartActivity.this.changeShippingType(shipping);
            }

            @Override
            public void onShippingAddressClicked() {
                CartActivity.this.chooseShippingCountry();
            }
        });
        teeOrderView.setCartItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each cart item view carries its CartItem as its tag. Only the first dialog entry
                // (index 0) does anything, and it removes the item.
                final CartItem item = (CartItem) v.getTag();
                String clothing = item.getClothing();
                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                builder.setTitle(clothing);
                builder.setItems(R.array.cart_item_actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            removeCartItem(item);
                        }
                    }
                });
                builder.create().show();

                return true;
            }
        });

        // The ship-to country saved by setCountryCode. The empty default marks a first visit, and
        // the device locale's country is used instead.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        currentCountryCode = prefs.getString("cart_ship_to_country_code", "");
        if (currentCountryCode.equals(""))  { // first time
            currentCountryCode = Locale.getDefault().getCountry();
        }

        // CountryList returns null for a code it does not know, such as an unusual locale country;
        // that null is what triggers the fallback below.
        currentCountryName = CountryList.getCountryName(currentCountryCode);
        localCurrency = PaymentHelper.getCurrency(this);
        if (currentCountryName == null) { // default to Hong Kong
            currentCountryCode = "HK";
            currentCountryName = "Hong Kong";
        }

        cartMainPage = findViewById(R.id.cart_main_page);
        deliveryInfoView = findViewById(R.id.delivery_info);
        deliveryInfoView.setOnClickListener(this);
        // Flipper children are switched by index: 1 shows the order button, 2 is used for the
        // Google Pay layout, and 0 is restored when the delivery form is closed.
        bottomButtonsGroup = (ViewFlipper) findViewById(R.id.bottom_buttons);
        orderButton = (Button) bottomButtonsGroup.findViewById(R.id.order_button);
        nextButton = (Button) bottomButtonsGroup.findViewById(R.id.next_button);
        googlePayButton = bottomButtonsGroup.findViewById(R.id.googlepay_button);
        orderButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        googlePayButton.setOnClickListener(this);

        couponCodeView = (EditText) findViewById(R.id.coupon_code);
        // SUBPIXEL_TEXT_FLAG turns on subpixel text positioning for each input field's paint. It
        // is added on top of the existing flags so none of them are lost.
        couponCodeView.setPaintFlags(couponCodeView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        couponCodeView.setOnKeyListener(this);
        couponCodeApplyView = (TextView) findViewById(R.id.coupon_code_apply);
        couponCodeApplyView.setOnClickListener(this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        nameView = (EditText) findViewById(R.id.delivery_name);
        nameView.setPaintFlags(nameView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        emailView = (EditText) findViewById(R.id.delivery_email);
        emailView.setPaintFlags(emailView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        phoneZipCodeView = (EditText) findViewById(R.id.delivery_calling_code);
        phoneZipCodeView.setPaintFlags(phoneZipCodeView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        phoneView = (EditText) findViewById(R.id.delivery_phone_number);
        phoneView.setPaintFlags(phoneView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        addressView = (EditText) findViewById(R.id.delivery_address1);
        addressView.setPaintFlags(addressView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        address2View = (EditText) findViewById(R.id.delivery_address2);
        address2View.setPaintFlags(address2View.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        addressCityView = (EditText) findViewById(R.id.delivery_city);
        addressCityView.setPaintFlags(addressCityView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        addressCountryView = (TextView) findViewById(R.id.delivery_country);
        addressCountryView.setPaintFlags(addressCountryView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        addressCountryView.setOnFocusChangeListener(this);
        addressCountryView.setOnClickListener(this);
        addressZipCodeView = (EditText) findViewById(R.id.delivery_zipcode);
        addressZipCodeView.setPaintFlags(addressZipCodeView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        redeemView = findViewById(R.id.redeem);
        redeemView.setOnClickListener(this);

        // Payment form declared in the layout. switchPaymentMethodLayout shows or hides it, and
        // checkout reads the selected card from it.
        paymentFragment = (PaymentFragment)getSupportFragmentManager().findFragmentById(R.id.payment_form);

        // The helper runs every checkout kind. Its observer opens the receipt on success, and the
        // Action0 lets it dismiss the loading dialog that orderButtonPressed and googlePayCheckout
        // show.
        checkoutHelper = new CartCheckoutHelper(this, dataManager, client);
        checkoutHelper.setObserver(
                new LiftedVelvitroApiObserver<CartCheckoutHelper.CheckoutReceipt>(this) {
            @Override
            public void onNext(CartCheckoutHelper.CheckoutReceipt receipt) {
                viewReceipt(receipt.orderId, receipt.address,
                        receipt.cart, receipt.revenueUsd, receipt.shippingCostUsd);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Besides the handling in the lifted observer's own onError, each checkout failure
                // is recorded as a non-fatal Crashlytics report that keeps the original cause.
                Crashlytics.logException(new Exception("checkout failed", e));
            }
        }, new Action0() {
            @Override
            public void call() {
                hideLoadingDialog();
            }
        });

        // Built on this activity so Saripaar checks the annotated EditText fields declared above.
        validator = new Validator(this);
        // Reads every Cloth row synchronously on the main thread before the first layout that
        // needs it.
        cloths = ((Velvitro) getApplication()).getNewDaoSession().getClothDao().queryBuilder().list();

        // A fresh start fetches the cart. A restore redraws from the saved cart and tiers without
        // any network call.
        if (currentCart == null) {
            loadCartSubscription = loadCartData().subscribe(new UpdateLayoutLoadCartSubscriber(CartActivity.this));
        } else {
            updateLayoutWithCart(currentCart);
            teeOrderView.setShippingTypes(shippingTiers);
        }

        tracking();

        // A launch coupon is typed into the field, the field is revealed and a second load is
        // started with it. This happens alongside the coupon-less load above, and
        // loadCartSubscription ends up pointing at the second one.
        String couponCode = getIntent().getStringExtra(INTENT_EXTRA_COUPON);
        if (couponCode != null) {
            couponCodeView.setText(couponCode);
            showCouponCode();
            applyCouponCode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        activity_active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        activity_active = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putParcelable(STATE_CART, currentCart);
        // putParcelableArrayList needs an ArrayList, so the list is copied; a null list is stored
        // as null.
        outstate.putParcelableArrayList(STATE_SHIPPING_TIERS,
                shippingTiers != null ? new ArrayList<>(shippingTiers) : null);
        outstate.putBoolean(STATE_WAITING_FOR_FIRST_CREDIT_CARD, waitingForFirstCreditCard);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest stored load is cancelled. Shipping, removal and Google Pay requests are
        // not tracked here.
        if (loadCartSubscription != null) {
            loadCartSubscription.unsubscribe();
        }
    }

    /**
     * Shared result handler for every cart reload. Creating one shows the loading dialog and
     * onFinished hides it, so each new subscriber pairs with exactly one dialog.
     */
    private class UpdateLayoutLoadCartSubscriber extends VelvitroApiObserver<CartListResult> {
        UpdateLayoutLoadCartSubscriber(Activity activity) {
            super(activity);

            showLoadingDialog();
        }

        @Override
        public void onError(Throwable e) {
            // Any load failure shows a network toast and closes the cart screen, because there is
            // no cart to show without this data.
            Toast.makeText(
                    CartActivity.this,
                    CartActivity.this.getString(R.string.ALERT_network_required_message),
                    Toast.LENGTH_SHORT).show();
            CartActivity.this.finish();
        }

        @Override
        protected void onFinished() {
            hideLoadingDialog();
        }

        @Override
        protected void onRejected(CartListResult result) {
            super.onRejected(result);

            // A rejected launch coupon is cleared from the field and the cart is reloaded. The
            // extra is then removed, so this recovery runs only once.
            if (getIntent().getStringExtra(CartActivity.INTENT_EXTRA_COUPON) != null) {
                couponCodeView.setText("");
                applyCouponCode();
                getIntent().removeExtra(CartActivity.INTENT_EXTRA_COUPON);
            }
        }

        @Override
        protected void onSuccess(CartListResult result) {
            // The cart and tiers are stored before the layout reads them, and onSaveInstanceState
            // saves these same values.
            currentCart = result.getCart();
            shippingTiers = result.getShippingTiers();
            updateLayoutWithCart(currentCart);

            teeOrderView.setShippingTypes(shippingTiers);

            // Removing the extra after a successful load with a coupon means the launch coupon is
            // applied only once; onCreate's coupon-less first load leaves it for onRejected.
            if (currentCart.getCoupon() != null) {
                getIntent().removeExtra(CartActivity.INTENT_EXTRA_COUPON);
            }
        }
    }

    /**
     * Records a page view for the shopping cart screen with a single custom variable.
     */
    private void tracking() {
        HashMap<String, String> custVars = new HashMap<>();
        custVars.put("ga", "/shoppingcart");
        TrackingHelper.getInstance().trackPageView(custVars, null);
    }

    /**
     * Builds the cart request from the current user's id, the local currency code, the ship-to
     * country and the coupon. Results are delivered on the main thread, because every subscriber
     * touches views.
     */
    private Observable<CartListResult> loadCartData() {
        String userId;

        VelvitroUser user = dataManager.getUser();
        userId = user.getObjectId();

        return client
                .getShoppingCart(userId, localCurrency.getCurrencyCode(),
                                currentCountryCode, currentCouponCode)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Logs the initiated-checkout app event with the currency and the number of items in the cart
     * being checked out.
     */
    private void logInitiatedCheckout(Cart cart, String currency) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, cart.getItems().size());
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, params);
    }

    /**
     * Chooses the checkout path. The FREE layout wins whatever method is stored, "Credit Card"
     * needs an OldCreditCard selected in the fragment, and any other method goes to PayPal.
     */
    private void checkout(Cart cart) {
        // The helper must hold the cart before any of the checkout calls below use it.
        checkoutHelper.setCart(cart);

        if (currentPaymentLayout == PaymentLayout.FREE) {
            checkoutHelper.freeCheckout(currentCouponCode);
        }else if (dataManager.getPaymentMethod().equals("Credit Card")) {
            Object card = paymentFragment.getSelectedCreditCard();

            if (card instanceof OldCreditCard) {
                // check out with id
                checkoutHelper.checkoutViaCreditCard(currentCouponCode, (OldCreditCard)card);
            } else {
                throw new RuntimeException("Not handled");
            }
        } else {    // PayPal
            // The loading dialog is closed before the PayPal hand-off, which gets this activity.
            // Results from that path come back to the helper through onActivityResult.
            hideLoadingDialog();
            checkoutHelper.checkoutViaPayPal(this);
        }
    }

    /**
     * Fills the delivery form. A shipping profile with a non-empty name is used first; otherwise
     * the "billing_addr" preferences are used, but only if their country equals the current one.
     */
    private void prefillShippingAddress() {
        DeliveryInfo deliveryInfo = currentCart.getShippingProfile();
        // always show the current shipping country
        addressCountryView.setText(String.format("(%s) %s", currentCountryCode, currentCountryName));

        if (deliveryInfo != null && !TextUtils.isEmpty(deliveryInfo.getName())) {
            nameView.setText(deliveryInfo.getName());
            emailView.setText(deliveryInfo.getEmail());
            String phone = deliveryInfo.getPhone();
            if (phone != null) {
                // The phone is stored as "+code number", so "+852 12345678" fills the calling code
                // with 852 and the number with 12345678. A phone without a space leaves both
                // fields as they were.
                String[] s = phone.split(" ");
                if (s.length > 1) { // include country code
                    phoneZipCodeView.setText(s[0].replace("+", ""));
                    phoneView.setText(s[1]);
                }
            }
            addressView.setText(deliveryInfo.getAddressLine1());
            address2View.setText(deliveryInfo.getAddressLine2());
            addressCityView.setText(deliveryInfo.getCity());
            addressZipCodeView.setText(deliveryInfo.getZipCode());
        } else {
            // The billing backup holds no email or phone, so those fields stay as the user left
            // them.
            SharedPreferences preferences = getSharedPreferences("billing_addr", MODE_PRIVATE);
            String backupCountry = preferences.getString("country", "");
            if (!backupCountry.equals(currentCountryName)) {
                return;
            }
            nameView.setText(preferences.getString("name", ""));
            addressView.setText(preferences.getString("address1", ""));
            address2View.setText(preferences.getString("address2", ""));
            addressCityView.setText(preferences.getString("city", ""));
            addressZipCodeView.setText(preferences.getString("zip", ""));
        }
    }

    /**
     * Redraws the whole screen from a cart: items, total, empty state, coupon controls and the
     * bottom buttons. It ends by choosing the payment layout, or by finishing the activity if
     * fragments cannot be changed now.
     */
    private void updateLayoutWithCart(Cart cart) {
        isAllOutOfStock = true;

        // use the shipping profile's country when there is one
        DeliveryInfo info = cart.getShippingProfile();
        // A country taken from the profile replaces the current one in memory only. Unlike
        // setCountryCode, it is not written to preferences.
        if (info != null) {
            currentCountryCode = info.getCountryCode();
            currentCountryName = info.getCountry();
        }

        String shippingCountry = info != null ? info.getCountry() : "";
        teeOrderView.setLayoutContent(cart, cloths, shippingCountry);

        // The total is formatted by PaymentHelper using the cart's own currency and the local
        // currency.
        NumberFormat currencyFormat =
                PaymentHelper.getCurrencyFormat(cart.getCurrency(), localCurrency);
        totalPriceView.setText(currencyFormat.format(cart.getAmount()));

        if (cart.getItems() == null || cart.getItems().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            cartView.setVisibility(View.GONE);

            // An empty cart hides the Google Pay button and shows the order button, which later
            // reads "shop now".
            findViewById(R.id.googlepay_button).setVisibility(View.GONE);
            orderButton.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            cartView.setVisibility(View.VISIBLE);

            ArrayList<CartItem> items = new ArrayList<>(cart.getItems());

            if (lastRemovedItem != null) {
                // The removed-item row is tagged with lastRemovedItem, so a click on it reaches
                // the identity check at the end of onClick.
                teeOrderView.setRemovedItem(lastRemovedItem, cart.getCurrency(), cloths).setOnClickListener(this);
            }

            // A single in-stock item is enough: for items [no stock, in stock] the flag ends
            // false. It stays true only when every item is out of stock.
            for (CartItem item : items) {
                if (!item.isNoStock()) {
                    isAllOutOfStock = false;
                }
            }
        }

        // An applied coupon locks the field and turns the button into Cancel. applyCouponCode
        // reads the disabled field as a request to drop the coupon.
        if (cart.getCoupon() != null) {
            couponCodeView.setEnabled(false);
            couponCodeApplyView.setText(getResources().getString(R.string.cancel));
        } else {
            couponCodeView.setEnabled(true);
            couponCodeView.setText("");
            couponCodeApplyView.setText(getResources().getString(R.string.apply));
        }

        // Stops the pull-to-refresh spinner whichever path started this redraw.
        swipeLayout.setRefreshing(false);

        // With nothing to buy, the order button becomes "shop now" and orderButtonPressed simply
        // finishes. The payment and delivery area is hidden.
        if (isCartEmpty() || isAllOutOfStock) {
            paymentFragment.setCartIsEmpty();
            bottomButtonsGroup.setDisplayedChild(1); // order button
            orderButton.setText(R.string.shop_now);
            cartMainPage.setVisibility(View.GONE);
        } else {
            cartMainPage.setVisibility(View.VISIBLE);
            if (activity_active) {
                updatePaymentVisibility();
            } else {
                Log.d("CartActivity", "cannot perform fragment transaction");
                finish();
            }
        }
    }

    /**
     * Switches layouts only when the free or paid state has changed, with an amount of 0 or less
     * counting as free. For example, FREE with an amount of 25 gives false != true, so the credit
     * card layout is set; OTHERS or GOOGLE_PAY_NO_PREFETCH with a positive amount is left alone.
     */
    private void updatePaymentVisibility() {
        boolean currentSelectedPlayout = currentCart.getAmount() <= 0;
        if (currentSelectedPlayout == (currentPaymentLayout == PaymentLayout.FREE)) {
            return;
        }
        if (currentSelectedPlayout) {   // free layout
            switchPaymentMethodLayout("");
        } else {  // has payment method
            // Credit card is selected in three places: the activity layout, the stored payment
            // method that checkout reads, and the fragment's own layout.
            switchPaymentMethodLayout("Credit Card");
            dataManager.setPaymentMethod("Credit Card");
            paymentFragment.switchLayout("Credit Card");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // Up is handled like Back, so it first closes an open delivery form.
                onBackPressed();
                return true;
            }
            case R.id.menu_mail: {
                sendEmail();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a chooser for a support email. The subject includes the current time as text, and the
     * body has blank lines for the user to write in, followed by their username.
     */
    private void sendEmail() {
        VelvitroUser user = dataManager.getUser();

        Calendar calendar = Calendar.getInstance();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@shop.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Question about an order-" + calendar.getTime().toString());
        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                "\n\n\n\n\n" +
                        "user:" + user.getUsername());

        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads with the current country and coupon through the same subscriber
        // as every other reload.
        loadCartSubscription = loadCartData().subscribe(new UpdateLayoutLoadCartSubscriber(CartActivity.this));
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter applies the coupon, and true consumes it. Key-up and other
        // keys return false and keep their normal behaviour.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                applyCouponCode();
                return true;
            }
        }
        return false;
    }

    /**
     * The same action applies or cancels a coupon. An enabled field sends the typed text, while a
     * disabled field (coupon already applied) sends null, and both reload the cart.
     */
    private void applyCouponCode() {
        if (couponCodeView.isEnabled()) {
            currentCouponCode = couponCodeView.getText().toString();
        } else {
            currentCouponCode = null;
        }
        loadCartSubscription = loadCartData().subscribe(new UpdateLayoutLoadCartSubscriber(this));
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id, except for the removed-item row, which is recognised after
        // the switch by its tag.
        switch (view.getId()) {
            case R.id.delivery_country:
                chooseShippingCountry();
                break;
            case R.id.order_button:
                orderButtonPressed();
                break;
            case R.id.next_button:
                onNextPressed();
                break;
            case R.id.googlepay_button:
                googlePayButtonPressed();
                break;
            case R.id.redeem:
                showCouponCode();
                break;
            case R.id.coupon_code_apply:
                applyCouponCode();
                break;
        }

        // Uses reference equality, so only the exact CartItem stored in lastRemovedItem triggers
        // it; item views in the cart do not.
        if (view.getTag() != null && view.getTag() == lastRemovedItem) {
            launchTee(lastRemovedItem);
        }
    }

    /**
     * Hides the redeem link and reveals the coupon entry field.
     */
    private void showCouponCode() {
        redeemView.setVisibility(View.GONE);
        findViewById(R.id.coupon_field).setVisibility(View.VISIBLE);
    }

    private void onNextPressed() {
        // valid credit card selected
        if (dataManager.getPaymentMethod().equals("Credit Card") &&
                currentCart.getAmount() > 0 &&
                paymentFragment.getSelectedCreditCard() == null) {
            waitingForFirstCreditCard = true;
            paymentFragment.promptChooseCreditCard();
        } else {
            // Moves to the delivery step: the form is prefilled and shown, and the flipper
            // switches to the order button labelled "order now".
            prefillShippingAddress();
            deliveryInfoView.setVisibility(View.VISIBLE);
            orderButton.setText(R.string.ORDER_order_now);
            bottomButtonsGroup.setDisplayedChild(1);

            getFirebaseTracker().logEvent("add_shipping_address", null);
        }
    }

    /**
     * Builds the delivery info from the form. The phone is joined as "+code number", for example
     * 852 and 12345678 give "+852 12345678", which is the format prefillShippingAddress splits.
     * The country comes from the current selection, not from a form field.
     */
    private DeliveryInfo extractDeliveryInfo() {
        String email = emailView.getText().toString();
        String mobile = "+" + phoneZipCodeView.getText().toString() + " " + phoneView.getText().toString();
        String name = nameView.getText().toString();
        String address1 = addressView.getText().toString();
        String address2 = address2View.getText().toString();
        String city = addressCityView.getText().toString();
        String zipCode = addressZipCodeView.getText().toString();
        return new DeliveryInfo(name, mobile, email, address1, address2,
                currentCountryCode, city, currentCountryName, "", zipCode);
    }

    private void googlePayButtonPressed() {
        // Disabled so repeated taps cannot start a second request. onActivityResult enables it
        // again when request code 51 returns.
        googlePayButton.setEnabled(false);

        PaymentDataRequest request =
                PaymentHelper.createPaymentDataRequest(getString(R.string.google_pay_stripe_key), currentCart);
        // AutoResolveHelper shows the payment sheet and sends its result to onActivityResult with
        // request code 51.
        AutoResolveHelper.resolveTask(
                paymentFragment.getGooglePaymentsClient().loadPaymentData(request), this, 51);
    }

    private void orderButtonPressed() {
        // In this state the button reads "shop now", so pressing it just closes the cart.
        if (isCartEmpty() || isAllOutOfStock) {
            finish();
            return;
        }

        // Stops here when a visible delivery form fails validation. Saripaar shows the errors, and
        // no dialog or request is started.
        if (!validateForm()) {
            return;
        }

        showLoadingDialog();
        // The address must be saved before checkout runs. A failure hides the dialog, while
        // success calls checkout, and the helper's Action0 hides the dialog later.
        checkoutHelper.addAddress(extractDeliveryInfo())
            .lift(new VelvitroApiErrorOperator<APIResult>())
            .subscribe(new LiftedVelvitroApiObserver<APIResult>(this) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    hideLoadingDialog();
                }

                @Override
                public void onNext(APIResult result) {
                    checkout(currentCart);

                    logInitiatedCheckout(currentCart, currentCart.getCurrency());
                }
            });

        // These events are logged as soon as the order is submitted, whether or not the address
        // call later succeeds.
        TrackingHelper.getInstance().trackEvent("Order now", null);

        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, currentCart.getAmount());
        params.putString(FirebaseAnalytics.Param.CURRENCY, currentCart.getCurrency());
        getFirebaseTracker().logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
    }

    /**
     * Null-safe: a missing cart or item list counts as empty, like a list of size 0.
     */
    private boolean isCartEmpty() {
        return currentCart == null ||
                currentCart.getItems() == null ||
                currentCart.getItems().size() <= 0;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the delivery form and restores flipper child 0; only a second Back
        // leaves the screen.
        if (deliveryInfoView.getVisibility() == View.VISIBLE) {
            deliveryInfoView.setVisibility(View.GONE);
            bottomButtonsGroup.setDisplayedChild(0);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Opens the removed item's tee detail with the tee id, user id and username in a "tee_data"
     * bundle. CLEAR_TOP and finish keep the cart from staying under it.
     */
    private void launchTee(CartItem item) {
        Intent intent = new Intent(this, TeeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("teeId", item.getTee().getId());
        VelvitroUser user = dataManager.getUser();
        bundle.putString("userId", user.getObjectId());
        bundle.putString("username", user.getUsername());
        intent.putExtra("tee_data", bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server to switch the shipping tier and redraws from the returned cart. The coupon
     * is sent so the new total keeps the discount.
     */
    private void changeShippingType(Shipping shipping) {
        String userId = dataManager.getUser().getObjectId();

        showLoadingDialog();
        client.changeShippingType(userId, shipping.getId(), currentCouponCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<ChangeShippingTypeResult>(this) {
                    @Override
                    protected void onFinished() {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast is shown after the base observer has handled the error.
                        super.onError(e);
                        Toast.makeText(
                                CartActivity.this,
                                CartActivity.this.getString(R.string.ALERT_network_required_message),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onSuccess(ChangeShippingTypeResult result) {
                        currentCart = result.getCart();
                        updateLayoutWithCart(result.getCart());
                    }
                });
    }

    private void chooseShippingCountry() {
        // Picking the current country does nothing. Otherwise an open delivery form is closed, and
        // the new country is stored and persisted before the cart reloads.
        final String[] countryList = CountryList.getCountryList();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.ORDER_shipping_to));
        builder.setItems(countryList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String countryCode = CountryList.getCountryCode(countryList[which]);
                if (countryCode.equals(currentCountryCode)) {
                    return;
                }

                // onBackPressed is used here only to close the form; with the form visible it
                // returns before leaving the screen.
                if (deliveryInfoView.getVisibility() == View.VISIBLE) {
                    CartActivity.this.onBackPressed();
                }
                setCountryCode(countryCode);

                loadCartSubscription = loadCartData().subscribe(new UpdateLayoutLoadCartSubscriber(CartActivity.this));
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Updates the code, name and country label, and persists the code under the same key onCreate
     * reads at startup.
     */
    private void setCountryCode(String countryCode) {
        currentCountryCode = countryCode;
        currentCountryName = CountryList.getCountryName(currentCountryCode);

        addressCountryView.setText(String.format("(%s) %s", currentCountryCode, currentCountryName));
        prefs.edit().putString("cart_ship_to_country_code", currentCountryCode).apply();
    }

    private void removeCartItem(final CartItem item) {
        // A no-stock item is not removed through the server here; only a reload is done. An
        // in-stock item is removed on the server first.
        if (item.isNoStock()) {
            loadCartSubscription = loadCartData().subscribe(new UpdateLayoutLoadCartSubscriber(CartActivity.this));
        } else {
            String userId = dataManager.getUser().getObjectId();

            showLoadingDialog();
            client.removeCartItem(userId, item.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<RemoveCartItemResult>(this) {
                    @Override
                    protected void onFinished() {
                        hideLoadingDialog();
                    }

                    @Override
                    protected void onSuccess(RemoveCartItemResult result) {
                        // The reload result arrives through the main-thread scheduler after this
                        // callback returns, so lastRemovedItem is already set when
                        // updateLayoutWithCart runs.
                        loadCartSubscription = loadCartData().subscribe(new UpdateLayoutLoadCartSubscriber(CartActivity.this));
                        lastRemovedItem = item;
                    }
                });
        }
    }

    /**
     * Only a visible delivery form is checked; when it is hidden the order goes ahead with no
     * validation. The helper's isValid holds the outcome of the Saripaar run.
     */
    private boolean validateForm() {
        if (deliveryInfoView.getVisibility() != View.VISIBLE) {
            return true;
        }

        SaripaarValidationHelper validationHelper = new SaripaarValidationHelper(this);
        validationHelper.validate(validator);

        return validationHelper.isValid;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus on the country field opens the picker, and the keyboard is hidden
        // because the field is not meant for typing.
        if (v.getId() != R.id.delivery_country || !hasFocus) {
            return;
        }
        chooseShippingCountry();

        hideSoftKeyboard();
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Without a focused view there is no window token to pass, so nothing is done.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the checkout helper first, then request code 51 is handled for
        // Google Pay.
        checkoutHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 51) {
            // The button is enabled again for any result code, including a cancelled sheet, which
            // matches neither case below.
            googlePayButton.setEnabled(true);

            switch (resultCode) {
                case Activity.RESULT_OK:
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    handleGooglePayPaymentSuccess(paymentData);
                    Log.w("CartActivity", "loadPaymentData success");
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    Log.w("CartActivity", "loadPaymentData failed");
                    handleGooglePayError();
                    break;
            }
        }
    }

    /**
     * Parses the payment token from the Google Pay data. A token that cannot be parsed stops here
     * with an invalid-card toast and no dialog.
     */
    private void googlePayCheckout(final PaymentData paymentData) {
        final Token token = Token.fromString(paymentData.getPaymentMethodToken().getToken());
        if (token == null) {
            Toast.makeText(CartActivity.this, R.string.your_card_is_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingDialog();
        // The shipping address from Google Pay is saved first, and the card token is charged only
        // after that succeeds.
        checkoutHelper.addAddress(PaymentHelper.getGooglePayDeliveryInfo(paymentData))
                .lift(new VelvitroApiErrorOperator<APIResult>())
                .subscribe(new LiftedVelvitroApiObserver<APIResult>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        hideLoadingDialog();
                    }

                    @Override
                    public void onNext(APIResult result) {
                        // Carries the cart id, user id, coupon, gateway name and token id. The
                        // cart is handed to the helper just before the charge, because checkout
                        // reads it from there.
                        CreditCardAttr attr = new CreditCardAttr();
                        attr.shoppingCartId = currentCart.getId();
                        attr.objectId = dataManager.getUser().getObjectId();
                        attr.couponCode = currentCouponCode;
                        attr.gateway = "stripe_hk_android_pay";
                        attr.cardToken = token.getId();

                        checkoutHelper.setCart(currentCart);
                        checkoutHelper.checkoutGooglePayViaCreditCard(attr);
                    }
                });
    }

    private void handleGooglePayPaymentSuccess(final PaymentData paymentData) {
        // The same country checks out at once. A different country is saved and the cart reloaded,
        // because the total may change.
        String newCountryCode = paymentData.getShippingAddress().getCountryCode();
        if (newCountryCode.equals(currentCountryCode)) {
            googlePayCheckout(paymentData);
            return;
        }
        final float oldCartAmount = currentCart.getAmount();
        setCountryCode(newCountryCode);
        // This reload is not stored in loadCartSubscription. The subclass keeps the base
        // behaviour, including the dialog and finish on error, and adds the amount check.
        loadCartData().subscribe(new UpdateLayoutLoadCartSubscriber(this) {
            @Override
            protected void onSuccess(CartListResult result) {
                super.onSuccess(result);

                float newAmount = currentCart.getAmount();
                // Exact float comparison: an old total of 30.0 and a new 35.0 show the alert,
                // while 30.0 against 30.0 checks out.
                if (oldCartAmount != newAmount) {
                    askConfirmGooglePay();
                } else {
                    googlePayCheckout(paymentData);
                }
            }
        });
    }

    private void askConfirmGooglePay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shows the country-changed message with a single button whose null listener only
        // dismisses the dialog.
        builder.setMessage(R.string.ALERT_country_changed);
        builder.setPositiveButton(android.R.string.yes, null);
        builder.show();
    }

    /**
     * After a Google Pay error, credit card is selected in the layout, the stored method and the
     * fragment, as in updatePaymentVisibility.
     */
    private void handleGooglePayError() {
        switchPaymentMethodLayout("Credit Card");
        dataManager.setPaymentMethod("Credit Card");
        paymentFragment.switchLayout("Credit Card");
    }

    /**
     * Records the transaction and a purchase event (with the coupon code if any), then opens the
     * receipt and finishes so Back does not return to the paid cart.
     */
    private void viewReceipt(String orderId, String shippingAddress, Cart cart, float revenueUsd, float shippingCostUsd) {
        trackTransaction(orderId, cart, revenueUsd, shippingCostUsd);
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, cart.getAmount());
        params.putString(FirebaseAnalytics.Param.CURRENCY, cart.getCurrency());
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
        if (cart.getCoupon() != null) {
            params.putString(FirebaseAnalytics.Param.COUPON, cart.getCoupon().getCode());
        }
        getFirebaseTracker().logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
        Intent intent = ReceiptActivity.newIntent(this, orderId, shippingAddress, cart);
        startActivity(intent);
        finish();
    }

    private void trackTransaction(String orderId, Cart cart, float revenueUsd, float shippingCostUsd) {
        TrackingHelper
                .getInstance()
                .trackTransactionInGoogleAnalytics(orderId, cart, revenueUsd, shippingCostUsd);
    }

    @Override
    public void onCreditCardResult(boolean success) {
        // Next resumes only when it was waiting for a first card and adding the card succeeded.
        // The flag is cleared on every result.
        if (waitingForFirstCreditCard) {
            if (success) {
                onNextPressed();
            }
        }
        waitingForFirstCreditCard = false;
    }

    @Override
    public String getCountryName() {
        // Gives PaymentFragment the ship-to country name currently held by this activity.
        return currentCountryName;
    }

    @Override
    public void switchPaymentMethodLayout(String paymentMethod) {
        FragmentManager fm = getSupportFragmentManager();
        PaymentFragment fragment = (PaymentFragment) fm.findFragmentById(R.id.payment_form);

        // Leaving FREE for any named method shows the fragment and separator again, for example
        // FREE to "Credit Card". The layout value is set further down.
        if (!paymentMethod.equals("") && currentPaymentLayout == PaymentLayout.FREE) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.show(fragment);
            transaction.commit();
            findViewById(R.id.payment_form_seperator).setVisibility(View.VISIBLE);
        }

        // "Android Pay" shows flipper child 2, and an empty string hides the payment fragment for
        // a free checkout. Any other name shows child 0 with the fragment left visible.
        if (paymentMethod.equals("Android Pay")) {
            bottomButtonsGroup.setDisplayedChild(2);
            currentPaymentLayout = PaymentLayout.GOOGLE_PAY_NO_PREFETCH;
        } else if (paymentMethod.equals("")) {    // No payment method selected, free checkout
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
            findViewById(R.id.payment_form_seperator).setVisibility(View.GONE);
            bottomButtonsGroup.setDisplayedChild(0);
            currentPaymentLayout = PaymentLayout.FREE;
        } else {    // Has payment method
            bottomButtonsGroup.setDisplayedChild(0);
            currentPaymentLayout = PaymentLayout.OTHERS;
        }
    }
}
