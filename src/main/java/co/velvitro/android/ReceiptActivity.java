package co.velvitro.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.velvitro.android.helper.PaymentHelper;
import co.velvitro.android.model.Cart;
import co.velvitro.android.model.CartItem;

import java.text.NumberFormat;

/**
 * Shown after a checkout: the order id, the shipping address and the ordered items with the
 * cart's total.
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
        Cart cart = intent.getParcelableExtra(EXTRA_CART);

        ((TextView) findViewById(R.id.order_id)).setText(
                getString(R.string.RECEIPT_order_id, orderId == null ? "" : orderId));
        ((TextView) findViewById(R.id.shipping_address)).setText(
                shippingAddress == null ? "" : shippingAddress);

        LinearLayout itemsView = (LinearLayout) findViewById(R.id.items);
        TextView totalView = (TextView) findViewById(R.id.total_price);
        if (cart == null) {
            return;
        }

        NumberFormat format = PaymentHelper.getCurrencyFormat(cart.getCurrency(),
                PaymentHelper.getCurrency(this));
        if (cart.getItems() != null) {
            for (CartItem item : cart.getItems()) {
                // Out-of-stock items are not part of the order.
                if (item.isNoStock()) continue;
                TextView row = new TextView(this);
                row.setText(getString(R.string.RECEIPT_item_row, item.getClothing(),
                        item.getSize(), item.getQuantity(), format.format(item.getPrice())));
                itemsView.addView(row);
            }
        }
        totalView.setText(getString(R.string.RECEIPT_total, format.format(cart.getAmount())));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
