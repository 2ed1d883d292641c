/*
 * Builds the receipt from the three extras that newIntent writes under this class's private keys,
 * so the screen must be started through newIntent. The order id always goes into a formatted
 * string. When a cart is present, the cart, every stored Cloth row and the shipping address go to
 * TeeOrderView. The cart's amount is then formatted for its currency. Without a cart, only the
 * order id line is shown.
 */
package co.velvitro.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.helper.PaymentHelper;
import co.velvitro.android.model.Cart;
import co.velvitro.android.view.TeeOrderView;

import java.text.NumberFormat;
import java.util.List;

/**
 * Shown after a checkout: the order id, then the order (items, shipping address, shipping and
 * discounts) in TeeOrderView's read-only form, and the cart's total.
 */
public class ReceiptActivity extends BaseActivity {

    private static final String EXTRA_ORDER_ID = "co.velvitro.android.ReceiptActivity.orderId";
    private static final String EXTRA_SHIPPING_ADDRESS = "co.velvitro.android.ReceiptActivity.shippingAddress";
    private static final String EXTRA_CART = "co.velvitro.android.ReceiptActivity.cart";

    public static Intent newIntent(Context context, String orderId, String shippingAddress, Cart cart) {
        Intent intent = new Intent(context, ReceiptActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_SHIPPING_ADDRESS, shippingAddress);
        intent.putExtra(EXTRA_CART, cart);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setActionBarTitle(getString(R.string.RECEIPT_title));

        Intent intent = getIntent();
        String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        String shippingAddress = intent.getStringExtra(EXTRA_SHIPPING_ADDRESS);
        // The cart comes back as the Parcelable that newIntent stored; a missing extra gives null.
        Cart cart = intent.getParcelableExtra(EXTRA_CART);

        ((TextView) findViewById(R.id.order_id)).setText(
                getString(R.string.RECEIPT_order_id, orderId == null ? "" : orderId));
        // With no cart there is nothing to itemise or total, so setup stops after the order id
        // line; a null id is shown as an empty string, not the text null.
        if (cart == null) {
            return;
        }

        // Every Cloth row in a new DAO session is loaded on the main thread, with no filter.
        List<Cloth> cloths = ((Velvitro) getApplication()).getNewDaoSession().getClothDao().queryBuilder().list();
        TeeOrderView orderView = (TeeOrderView) findViewById(R.id.receipt_tee_order);
        orderView.setLayoutContent(cart, cloths, shippingAddress == null ? "" : shippingAddress);

        // The format is chosen from the cart's own currency together with the currency that
        // PaymentHelper reads for this context; the choice between them is made inside
        // PaymentHelper.
        NumberFormat format = PaymentHelper.getCurrencyFormat(cart.getCurrency(),
                PaymentHelper.getCurrency(this));
        ((TextView) findViewById(R.id.total_price)).setText(
                getString(R.string.RECEIPT_total, format.format(cart.getAmount())));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only closes the receipt, and returning true marks the navigation as handled.
        finish();
        return true;
    }
}
