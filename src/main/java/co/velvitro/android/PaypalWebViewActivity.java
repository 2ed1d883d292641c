package co.velvitro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.velvitro.android.model.Cart;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.utils.AppUtils;

/**
 * PayPal web checkout for a cart. The shop's checkout page is shown in a WebView; the order counts
 * as paid only when the page reaches SUCCESS_URL with an order id, and then RESULT_OK carries
 * "address", "order_id", "cart", "revenue_usd" and "shipping_cost_usd" (what CartCheckoutHelper
 * reads). Back, Up, CANCEL_URL or a success URL without an order id end with RESULT_CANCELED.
 */
public class PaypalWebViewActivity extends BaseActivity {

    private static final String EXTRA_COUNTRY = "co.velvitro.android.PaypalWebViewActivity.country";
    private static final String EXTRA_LANG = "co.velvitro.android.PaypalWebViewActivity.lang";
    private static final String EXTRA_CURRENCY = "co.velvitro.android.PaypalWebViewActivity.currency";
    private static final String EXTRA_CART = "co.velvitro.android.PaypalWebViewActivity.cart";

    /**
     * The v1 API base, as the v1 client reads it (system property velvitro.api.v1).
     */
    private static String apiBase() {
        return System.getProperty("velvitro.api.v1", "https://api.app.example/v1");
    }

    static String checkoutUrl() {
        return apiBase() + "/carts/paypal/checkout";
    }

    /**
     * Where the checkout page sends the browser after a completed payment, with the query
     * parameters order_id, address, revenue_usd and shipping_cost_usd.
     */
    static String successUrl() {
        return apiBase() + "/carts/paypal/success";
    }

    static String cancelUrl() {
        return apiBase() + "/carts/paypal/cancel";
    }

    private Cart cart;
    private boolean finished = false;

    /**
     * country is the display name of the country, lang the API's locale code and currency the ISO
     * code that PayPal should charge in.
     */
    public static Intent newIntent(Activity activity, String country, String lang, String currency, Cart cart) {
        Intent intent = new Intent(activity, PaypalWebViewActivity.class);
        intent.putExtra(EXTRA_COUNTRY, country);
        intent.putExtra(EXTRA_LANG, lang);
        intent.putExtra(EXTRA_CURRENCY, currency);
        intent.putExtra(EXTRA_CART, cart);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setActionBarTitle(getString(R.string.pay_pal));

        // Unpaid until the page says otherwise.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        cart = intent.getParcelableExtra(EXTRA_CART);

        Uri.Builder builder = Uri.parse(checkoutUrl()).buildUpon();
        VelvitroUser user = AppUtils.getCurrentUser(this);
        if (user != null) {
            builder.appendQueryParameter("object_id", user.getObjectId());
        }
        if (cart != null) {
            builder.appendQueryParameter("cart_id", cart.getId());
        }
        builder.appendQueryParameter("country", intent.getStringExtra(EXTRA_COUNTRY))
                .appendQueryParameter("locale", intent.getStringExtra(EXTRA_LANG))
                .appendQueryParameter("currency", intent.getStringExtra(EXTRA_CURRENCY))
                .appendQueryParameter("return_url", successUrl())
                .appendQueryParameter("cancel_url", cancelUrl());

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (handleUrl(url)) {
                    view.stopLoading();
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(builder.build().toString());
    }

    /**
     * Ends the screen when url is the success or cancel page; returns whether it did.
     */
    private boolean handleUrl(String url) {
        if (url == null || finished) return finished;
        if (url.startsWith(successUrl())) {
            Uri uri = Uri.parse(url);
            String orderId = uri.getQueryParameter("order_id");
            if (orderId != null && !orderId.isEmpty()) {
                Intent data = new Intent();
                data.putExtra("order_id", orderId);
                data.putExtra("address", uri.getQueryParameter("address"));
                data.putExtra("cart", cart);
                data.putExtra("revenue_usd", parseFloat(uri.getQueryParameter("revenue_usd")));
                data.putExtra("shipping_cost_usd", parseFloat(uri.getQueryParameter("shipping_cost_usd")));
                setResult(RESULT_OK, data);
            }
            finished = true;
            finish();
            return true;
        }
        if (url.startsWith(cancelUrl())) {
            finished = true;
            finish();
            return true;
        }
        return false;
    }

    private static float parseFloat(String value) {
        if (value == null) return 0f;
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
