/*
 * Drives the shop screens under Robolectric against a local API server that is started fresh
 * before each test. Each test builds an activity from its intent and clicks and types as a user
 * would. It waits on background work with AppRunner.waitFor, then checks both the screen and the
 * form fields of the last request the server recorded for an endpoint. Activities that a screen
 * starts are not launched on their own: the test takes the started intent from the shadow, builds
 * that activity itself and hands its result back with receiveResult. tearDown stops the server and
 * clears the static Stripe and PaymentsClient test hooks so that one test's token, readiness or
 * payment data cannot reach the next.
 */
package co.velvitro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.view.CreditCardInfoView;
import co.velvitro.server.VelvitroApiServer;
import co.velvitro.shared.model.CountryList;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.UserAddress;
import com.stripe.android.Stripe;
import com.stripe.android.model.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop: order screen, cart, payment and receipt, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Replaced in every setUp and stopped in tearDown; last() and the AppRunner.received checks
     * read the requests it recorded during the current test.
     */
    private VelvitroApiServer server;
    private Velvitro app;

    @Before
    public void setUp() throws Exception {
        // The server is started before any activity is built, so requests made during setup() have
        // a server to reach.
        server = AppRunner.startServer();
        app = (Velvitro) RuntimeEnvironment.getApplication();
        // Stores user u1, which is the object_id that the direct post() calls below use.
        AppRunner.storeUser("u1", "alice");
    }

    @After
    public void tearDown() {
        server.stop();
        // Stripe and PaymentsClient hold these test values statically, so each test that sets one
        // relies on this reset to leave the next test at the default: no token, not ready to pay,
        // no payment data.
        Stripe.setTestToken(null);
        PaymentsClient.setTestReadyToPay(false);
        PaymentsClient.setTestPaymentData(null);
    }

    // ---- job 1: order ---------------------------------------------------------------------------

    @Test
    public void orderPicksStyleSizeAndQuantityAndAddsToCart() throws Exception {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.newIntent(app, "t1", 1, 0, "clothes/canvas_overlay.png")).setup().get();
        // The price is filled in asynchronously, so asserting on it straight after setup() could
        // see an empty view.
        AppRunner.waitFor(() -> "$20.00".equals(text(order, R.id.tee_price)));
        assertEquals("T-Shirt", text(order, R.id.clothing_name));
        assertEquals("Size (Regular fit, true to size)", text(order, R.id.size_title_text));
        assertEquals(Arrays.asList("S", "M", "L", "XL"), childTexts(order.findViewById(R.id.size_list)));

        // Raising the quantity from 1 to 2 doubles the shown price from $20.00 to $40.00.
        order.findViewById(R.id.increase).performClick();
        assertEquals("$40.00", text(order, R.id.tee_price));
        ((ViewGroup) order.findViewById(R.id.size_list)).getChildAt(3).performClick();
        // After the fourth size (XL) is picked, the add button is disabled, so this style and size
        // cannot be added as they stand.
        assertFalse(order.findViewById(R.id.add_to_cart_fab).isEnabled());

        // Tapping the name opens a list dialog, and chooseItem(1) picks its second entry, which
        // switches the style and its size list.
        order.findViewById(R.id.clothing_name).performClick();
        chooseItem(1);
        assertEquals("Tank Top", text(order, R.id.clothing_name));
        assertEquals(Arrays.asList("S", "M", "L"), childTexts(order.findViewById(R.id.size_list)));
        ((ViewGroup) order.findViewById(R.id.size_list)).getChildAt(1).performClick();
        // The quantity of 2 carries over to the new style, as the quantity field of the add
        // request below shows.
        assertEquals("$30.00", text(order, R.id.tee_price));

        // The size chart opens in WebViewActivity, with its url passed inside a bundle extra named
        // "option" rather than as a plain string extra.
        order.findViewById(R.id.info_button).performClick();
        Intent sizeChart = shadowOf(order).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), sizeChart.getComponent().getClassName());
        assertEquals("https://tees.example/size-chart", sizeChart.getBundleExtra("option").getString("url"));

        order.findViewById(R.id.add_to_cart_fab).performClick();
        // Adding to the cart posts to the server and then finishes, so the test waits on
        // isFinishing before it reads the started CartActivity intent.
        AppRunner.waitFor(order::isFinishing);
        assertEquals(CartActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> added = last("/carts/item/add");
        // The price_id comes from the Tank Top, size M choice; quantity 2 confirms the earlier
        // increase was kept.
        assertEquals("122", added.get("price_id"));
        assertEquals("2", added.get("quantity"));
    }

    @Test
    public void orderForAColourWithNoPriceCloses() throws Exception {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.newIntent(app, "t1", 99, 0, "clothes/canvas_overlay.png")).setup().get();

        // When the server gives no price for colour 99, the screen closes itself after showing the
        // request_failed toast instead of staying open.
        AppRunner.waitFor(order::isFinishing);
        assertEquals(app.getString(R.string.ALERT_request_failed), ShadowToast.getTextOfLatestToast());
    }

    // ---- job 2: cart ----------------------------------------------------------------------------

    @Test
    public void cartShowsServerTotalsAndChangesShippingCountryCouponAndItems() throws Exception {
        CartActivity cart = openCart(null).get();
        // Rows 0 and 2 of the items list hold the two cart products; the row between them is not a
        // product row.
        assertEquals(Arrays.asList("T-Shirt", "T-Shirt"), Arrays.asList(
                rowText(cart, 0, R.id.name), rowText(cart, 2, R.id.name)));
        // the shipping row shows the shipping price, not the total
        assertEquals("$5.00", text(cart, R.id.shipping_cost));

        cart.findViewById(R.id.next_choice).performClick();
        // Choosing the next shipping option makes the server total go from $45.00 to $55.00, and
        // the discount view shows $5.00.
        AppRunner.waitFor(() -> "$55.00".equals(text(cart, R.id.total_price)));
        assertEquals("Express", text(cart, R.id.shipping_type));
        assertEquals("$5.00", text(cart, R.id.shipping_discount));

        cart.findViewById(R.id.shipping_address).performClick();
        // The index is looked up in CountryList, so the test picks Hong Kong wherever it sits in
        // the dialog's list.
        chooseItem(Arrays.asList(CountryList.getCountryList()).indexOf("Hong Kong"));
        AppRunner.waitFor(() -> "$65.00".equals(text(cart, R.id.total_price)));
        // The country change is sent as country_code on the next /carts/list request, and that
        // reply raises the total to $65.00.
        assertEquals("HK", last("/carts/list").get("country_code"));
        assertEquals("(HK) Hong Kong", text(cart, R.id.delivery_country));

        cart.findViewById(R.id.redeem).performClick();
        ((EditText) cart.findViewById(R.id.coupon_code)).setText("SPRING");
        cart.findViewById(R.id.coupon_code_apply).performClick();
        AppRunner.waitFor(() -> "$60.00".equals(text(cart, R.id.total_price)));
        // Once a coupon is active, the apply button turns into Cancel; pressing it again drops the
        // coupon, the total returns to $65.00, and the next list request carries no coupon_code at
        // all.
        assertEquals("Cancel", text(cart, R.id.coupon_code_apply));
        cart.findViewById(R.id.coupon_code_apply).performClick();
        AppRunner.waitFor(() -> "$65.00".equals(text(cart, R.id.total_price)));
        assertFalse(last("/carts/list").containsKey("coupon_code"));

        ((ViewGroup) cart.findViewById(R.id.items)).getChildAt(0).performLongClick();
        // A long press on the first row opens a list dialog whose first entry removes item i1,
        // which lowers the total from $65.00 to $45.00.
        chooseItem(0);
        AppRunner.waitFor(() -> "$45.00".equals(text(cart, R.id.total_price)));
        assertEquals("i1", last("/carts/item/remove").get("item_id"));

        shadowOf(cart).clickMenuItem(R.id.menu_mail);
        // The mail menu starts an intent that wraps the actual mail intent in EXTRA_INTENT, so the
        // recipient is read from the inner intent.
        Intent mail = shadowOf(cart).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void cartShowsEmptyStateWhenNothingIsInIt() throws Exception {
        // Both cart items are removed through the API before the screen opens, so CartActivity
        // loads an already empty cart.
        post("/carts/item/remove", "object_id=u1&item_id=i1");
        post("/carts/item/remove", "object_id=u1&item_id=i2");
        CartActivity cart = openCart(null).get();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty).getVisibility());
        assertEquals("Shop now", text(cart, R.id.order_button));
    }

    // ---- job 3: pay ---------------------------------------------------------------------------

    @Test
    public void cardAddedInCardListPaysTheCartAndReceiptShowsTheOrder() throws Exception {
        // The next card that Stripe creates returns this token; tearDown clears it again.
        Stripe.setTestToken(Token.fromString("{\"id\":\"tok_visa\"}"));
        CartActivity cart = openCart(null).get();
        cart.findViewById(R.id.next_button).performClick();

        // With the default card payment method, next_button starts the card list, which the test
        // builds from that intent.
        Intent listIntent = shadowOf(cart).getNextStartedActivity();
        CreditCardListActivity list = Robolectric.buildActivity(CreditCardListActivity.class, listIntent).setup().get();
        fillCardForm(list);
        list.findViewById(R.id.card_ok).performClick();
        AppRunner.waitFor(list::isFinishing);
        assertEquals("tok_visa", last("/users/cards/add").get("token"));
        // Passes the card list's result code and data back to the cart as if the user had returned
        // from it.
        shadowOf(cart).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        assertEquals(View.VISIBLE, cart.findViewById(R.id.delivery_info).getVisibility());
        // The name typed into the card form is carried into the cart's delivery name.
        assertEquals("Ann Lee", ((EditText) cart.findViewById(R.id.delivery_name)).getText().toString());
        fillContact(cart);
        cart.findViewById(R.id.order_button).performClick();
        // waitForStarted consumes started intents until a ReceiptActivity intent appears; the
        // checkout request carries the card fingerprint fp_1.
        Intent receiptIntent = waitForStarted(cart, ReceiptActivity.class);
        assertEquals("fp_1", last("/carts/checkout").get("fingerprint"));

        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, receiptIntent).setup().get();
        assertEquals("Order number: O1001", text(receipt, R.id.order_id));
        // The receipt joins the name, street, city, zip and country into one line; the total of
        // $45.00 is the standard shipping cart total.
        assertEquals("Ann Lee, 1 Main St, Springfield, 62701, United States (USA)", text(receipt, R.id.shipping_address));
        assertEquals("$5.00", text(receipt, R.id.shipping_cost));
        assertEquals("Total: $45.00", text(receipt, R.id.total_price));
        assertEquals(View.GONE, receipt.findViewById(R.id.next_choice).getVisibility());
    }

    @Test
    public void storedCardIsShownAndDeletedFromCardList() throws Exception {
        // A card is stored directly on the server, and the cart then shows its last four digits,
        // 4242.
        post("/users/cards/add", "object_id=u1&token=tok_visa");
        CartActivity cart = openCart(null).get();
        AppRunner.waitFor(() -> "4242".equals(text(cart, R.id.card_number)));

        cart.findViewById(R.id.credit_card_selector).performClick();
        CreditCardListActivity list = Robolectric.buildActivity(CreditCardListActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        LinearLayout rows = list.findViewById(R.id.credit_card_list);
        // A long press on the first card opens a dialog whose list entry at position 1 deletes the
        // card.
        rows.getChildAt(0).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        android.widget.ListView actions = sheet.findViewById(R.id.list_view);
        actions.performItemClick(null, 1, 1);
        // The row is removed from the screen at once, while the delete request arrives later,
        // which is why the server check waits.
        assertEquals(0, rows.getChildCount());
        AppRunner.waitFor(() -> AppRunner.received(server, "/users/cards/delete"));
        assertEquals("fp_1", last("/users/cards/delete").get("card_fingerprint"));
    }

    @Test
    public void googlePayPaysWithTheSheetsAddress() throws Exception {
        // Marks Google Pay as ready and sets the sheet's result: a token plus a billing address
        // and email.
        PaymentsClient.setTestReadyToPay(true);
        PaymentsClient.setTestPaymentData(new PaymentData("{\"id\":\"tok_visa\"}", new UserAddress("Ann Lee",
                "1 Main St", "", "Springfield", "IL", "US", "62701", "+1 5550100"), "ann@example.com"));
        CartActivity cart = openCart(null).get();
        ViewFlipper buttons = cart.findViewById(R.id.bottom_buttons);
        // The bottom buttons switch to child 2 only once readiness is reported; without it they
        // stay on child 0, as a later test checks.
        AppRunner.waitFor(() -> buttons.getDisplayedChild() == 2);

        cart.findViewById(R.id.googlepay_button).performClick();
        waitForStarted(cart, ReceiptActivity.class);
        // Paying through the sheet first posts the sheet's address to /carts/address/add, then
        // checks out with that gateway and the sheet's token.
        assertEquals("Ann Lee", last("/carts/address/add").get("name"));
        assertEquals("stripe_hk_android_pay", last("/carts/checkout").get("gateway"));
        assertEquals("tok_visa", last("/carts/checkout").get("card_token"));
    }

    @Test
    public void payPalCheckoutOpensWithTheCartAndUnpaidReturnKeepsTheCartOpen() throws Exception {
        // The stored payment method is PayPal, so next_button shows the delivery form instead of
        // starting the card list.
        new UserDataManager(app).setPaymentMethod("PayPal");
        ActivityController<CartActivity> controller = openCart(null);
        CartActivity cart = controller.get();
        cart.findViewById(R.id.next_button).performClick();
        // The delivery country starts as the United States before any choice is made.
        assertEquals("(US) United States (USA)", text(cart, R.id.delivery_country));
        ((EditText) cart.findViewById(R.id.delivery_name)).setText("Ann Lee");
        ((EditText) cart.findViewById(R.id.delivery_address1)).setText("1 Main St");
        ((EditText) cart.findViewById(R.id.delivery_city)).setText("Springfield");
        fillContact(cart);
        cart.findViewById(R.id.order_button).performClick();

        Intent payPalIntent = waitForStarted(cart, PaypalWebViewActivity.class);
        ActivityController<PaypalWebViewActivity> payPal = Robolectric.buildActivity(PaypalWebViewActivity.class, payPalIntent).setup();
        String url = shadowOf((WebView) payPal.get().findViewById(R.id.webview)).getLastLoadedUrl();
        // The PayPal page URL has to name this cart and its currency.
        assertTrue(url, url.contains("cart_id=cart-1") && url.contains("currency=USD"));

        // The cart is paused and stopped the way it would be behind PayPal, then gets the
        // back-press result and is brought back, so the unpaid return path runs through the full
        // lifecycle.
        controller.pause().stop();
        payPal.get().onBackPressed();
        shadowOf(cart).receiveResult(payPalIntent, shadowOf(payPal.get()).getResultCode(), shadowOf(payPal.get()).getResultIntent());
        controller.restart().start().resume();
        // An unpaid return starts nothing, in particular no receipt.
        assertNull(shadowOf(cart).getNextStartedActivity());

        cart.findViewById(R.id.next_choice).performClick();
        // The cart still answers requests after the return, which shows it was left open instead
        // of finished.
        AppRunner.waitFor(() -> "Express".equals(text(cart, R.id.shipping_type)));
        assertFalse(cart.isFinishing());
    }

    @Test
    public void couponThatMakesTheCartFreeChecksOutWithoutPayment() throws Exception {
        // The coupon from the intent brings the total down to $0.00, and the payment section
        // separator is hidden.
        CartActivity cart = openCart("FREETEE").get();
        AppRunner.waitFor(() -> "$0.00".equals(text(cart, R.id.total_price)));
        assertEquals(View.GONE, cart.findViewById(R.id.payment_form_seperator).getVisibility());

        cart.findViewById(R.id.next_button).performClick();
        ((EditText) cart.findViewById(R.id.delivery_name)).setText("Ann Lee");
        ((EditText) cart.findViewById(R.id.delivery_address1)).setText("1 Main St");
        ((EditText) cart.findViewById(R.id.delivery_city)).setText("Springfield");
        fillContact(cart);
        cart.findViewById(R.id.order_button).performClick();
        waitForStarted(cart, ReceiptActivity.class);
        // A free cart checks out through /carts/free_checkout and sends the coupon, not through
        // the paid checkout.
        assertEquals("FREETEE", last("/carts/free_checkout").get("coupon_code"));
    }

    // ---- rules and error paths ------------------------------------------------------------------

    @Test
    public void rejectedCouponFromIntentShowsServerMessageAndIsCleared() throws Exception {
        CartActivity cart = openCart("BOGUS").get();
        // After the server rejects BOGUS, the cart reloads with an empty coupon_code, and the
        // total returns to $45.00.
        AppRunner.waitFor(() -> "".equals(last("/carts/list").get("coupon_code")));
        AppRunner.waitFor(() -> "$45.00".equals(text(cart, R.id.total_price)));
        boolean shown = false;
        // Every shown dialog is searched, because the rejection message need not be in the latest
        // one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            shown |= message != null && "The coupon code BOGUS is not valid".contentEquals(message.getText());
        }
        assertTrue(shown);
        assertEquals("", text(cart, R.id.coupon_code));
        assertEquals("Apply", text(cart, R.id.coupon_code_apply));
    }

    @Test
    public void deliveryFormWithEmptyFieldIsNotSent() throws Exception {
        new UserDataManager(app).setPaymentMethod("PayPal");
        CartActivity cart = openCart(null).get();
        cart.findViewById(R.id.next_button).performClick();
        fillContact(cart);
        cart.findViewById(R.id.order_button).performClick();
        // Checked right after the click without waiting: the field error is set, and no address
        // request reaches the server.
        assertNotNull(((EditText) cart.findViewById(R.id.delivery_name)).getError());
        assertFalse(AppRunner.received(server, "/carts/address/add"));
    }

    @Test
    public void cardIsDeclinedAndGooglePayNotOfferedUnlessTestsSetThem() throws Exception {
        // No token and no Google Pay readiness are set, so the bottom buttons stay on child 0 and
        // card creation is declined.
        CartActivity cart = openCart(null).get();
        ViewFlipper buttons = cart.findViewById(R.id.bottom_buttons);
        assertEquals(0, buttons.getDisplayedChild());
        cart.findViewById(R.id.next_button).performClick();
        CreditCardListActivity list = Robolectric.buildActivity(CreditCardListActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        fillCardForm(list);
        list.findViewById(R.id.card_ok).performClick();
        // The latest dialog may still be null, or may have no message view, until the decline is
        // shown.
        AppRunner.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return message != null && "Your card was declined.".contentEquals(message.getText());
        });
        // A declined card adds nothing on the server and leaves the card list open so the user can
        // try again.
        assertFalse(AppRunner.received(server, "/users/cards/add"));
        assertFalse(list.isFinishing());
    }

    @Test
    public void cardBrandSpellingsGetTheirIcon() {
        // Brand names are matched in different spellings, and an unknown brand falls back to the
        // unknown_card icon.
        CreditCardInfoView view = new CreditCardInfoView(app);
        assertEquals(R.drawable.visa_dark, (int) view.getCreditCardIconResId("VISA"));
        assertEquals(R.drawable.diners_club_dark, (int) view.getCreditCardIconResId("DinersClub"));
        assertEquals(R.drawable.unknown_card, (int) view.getCreditCardIconResId("Other"));
    }

    // ---- helpers --------------------------------------------------------------------------------

    private ActivityController<CartActivity> openCart(String coupon) throws Exception {
        // Waits until a total is shown and the stored cards have been requested, so every test
        // starts after both first loads.
        ActivityController<CartActivity> controller =
                Robolectric.buildActivity(CartActivity.class, CartActivity.newIntent(app, coupon)).setup();
        CartActivity cart = controller.get();
        AppRunner.waitFor(() -> !text(cart, R.id.total_price).isEmpty() && AppRunner.received(server, "/users/cards"));
        return controller;
    }

    /**
     * Fills the card list's address fields and then the card form; the number, expiry and CVC
     * fields are found by their position in credit_card_form, not by id.
     */
    private static void fillCardForm(CreditCardListActivity list) {
        ((EditText) list.findViewById(R.id.delivery_name)).setText("Ann Lee");
        ((EditText) list.findViewById(R.id.delivery_address1)).setText("1 Main St");
        ((EditText) list.findViewById(R.id.delivery_city)).setText("Springfield");
        ((EditText) list.findViewById(R.id.delivery_zipcode)).setText("62701");
        ViewGroup form = list.findViewById(R.id.credit_card_form);
        ((EditText) form.getChildAt(0)).setText("4242424242424242");
        ((EditText) form.getChildAt(1)).setText("12/39");
        ((EditText) form.getChildAt(2)).setText("123");
    }

    /**
     * Fills the email, calling code and phone fields that every delivery form test needs.
     */
    private static void fillContact(CartActivity cart) {
        ((EditText) cart.findViewById(R.id.delivery_email)).setText("ann@example.com");
        ((EditText) cart.findViewById(R.id.delivery_calling_code)).setText("1");
        ((EditText) cart.findViewById(R.id.delivery_phone_number)).setText("5550100");
    }

    /**
     * A one-element array holds the match because the lambda can only capture effectively final
     * locals; intents for other activities are consumed and dropped while polling.
     */
    private static Intent waitForStarted(Activity activity, Class<?> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        AppRunner.waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void chooseItem(int index) {
        // Assumes the latest dialog is an AlertDialog with a list; the item is clicked with the
        // same position and id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing from the activity or the view is not a TextView.
        TextView view = activity.findViewById(id);
        return view.getText().toString();
    }

    private static String rowText(Activity activity, int row, int id) {
        // Looks up the view id inside one row of the items list, since each row holds its own name
        // view.
        View item = ((ViewGroup) activity.findViewById(R.id.items)).getChildAt(row);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static java.util.List<String> childTexts(ViewGroup group) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of the group is assumed to be a TextView.
            out.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private Map<String, String> last(String path) {
        // Returns the form fields of the last request the server recorded for this path.
        return AppRunner.last(server, path).fields;
    }

    private static void post(String path, String body) throws Exception {
        // The base URL comes from the velvitro.api.v1 system property, and the body is sent
        // form-encoded as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("velvitro.api.v1") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Anything other than 200 fails the test, so setup changes made through the API cannot
        // silently go missing.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
