/*
 * Renders an order summary: the ship-to address, the chosen shipping option with its price and
 * optional discounts, one inflated row per cart item, and coupon rows. The constructor inflates
 * the layout, binds the child views once, and reads a styled flag that either hides the
 * previous/next arrows or wires them to cycle through shipping types. setLayoutContent fills
 * everything from a Cart. The arrows only work after setShippingTypes and
 * setShippingOptionListener have both been called. inflateCartItem builds each item row and is
 * shared with setRemovedItem, which appends an overlaid row.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.velvitro.android.R;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.helper.PaymentHelper;
import co.velvitro.android.model.Cart;
import co.velvitro.android.model.CartItem;
import co.velvitro.android.model.Coupon;
import co.velvitro.android.model.SalesDiscount;
import co.velvitro.shared.model.Shipping;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TeeOrderView extends LinearLayout {

    /**
     * Options the arrow buttons cycle through; while null or empty, arrow clicks do nothing.
     */
    private List<Shipping> shippingTypes;

    private TextView shipToView;

    private TextView shippingTypeView;

    private TextView shippingCostView;

    private LinearLayout itemsView;

    private TextView shippingDescriptionView;

    /**
     * Attached to in-stock rows only when setLayoutContent builds them, so set it before that
     * call; rows that already exist keep whatever listener they had.
     */
    private View.OnLongClickListener cartItemLongClickListener;

    private TextView discountView;

    private TextView discountHeaderView;

    /**
     * Labels for style, size and quantity, built once in the constructor; inflateCartItem reads
     * them by index 0, 1 and 2.
     */
    private String[] itemHeaders;

    private View discountRowView;

    private TextView couponRateView;

    private TextView couponRateHeaderView;

    private View couponRateRowView;

    private View shippingDiscountRowView;

    private TextView shippingDiscountView;

    private TextView salesDiscountView;

    private TextView salesDiscountHeaderView;

    private View salesDiscountRowView;


    public TeeOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes come from the TeeOrderView styleable; the finally block below recycles the
        // TypedArray on every path.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TeeOrderView, 0, 0);

        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout, so bindView's findViewById calls
        // only find the children if they run after this line.
        inflater.inflate(R.layout.tee_order, this);

        bindView();

        try {
            // Index 0 is the first styleable attribute; when it is absent the default true keeps
            // the arrows visible.
            boolean showButton = styledAttributes.getBoolean(0, true);
            if (!showButton) {
                // Without arrows the shipping fields are display-only, so they are greyed and the
                // type text is left-aligned.
                shipToView.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
                shippingTypeView.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
                shippingTypeView.setGravity(Gravity.LEFT);

                findViewById(R.id.next_choice).setVisibility(GONE);
                findViewById(R.id.previous_choice).setVisibility(GONE);
            } else {
                findViewById(R.id.next_choice).setOnClickListener(shippingTypeChangeListener);
                findViewById(R.id.previous_choice).setOnClickListener(shippingTypeChangeListener);
            }
        } finally {
            styledAttributes.recycle();
        }

        itemHeaders = new String[]{context.getString(R.string.style) + ":",
                context.getString(R.string.size) + ":", context.getString(R.string.quantity) + ":"};
    }

    public TeeOrderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeeOrderView(Context context) {
        this(context, null);
    }

    /**
     * Finds the current option by matching the displayed name, steps one forward or back, wraps
     * around, and reports the result; the displayed text only changes when setLayoutContent runs
     * again.
     */
    private View.OnClickListener shippingTypeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //not loaded shipping types
            if (shippingTypes == null || shippingTypes.size() == 0 || shippingOptionListener == null) {
                return;
            }
            CharSequence currentShipping = shippingTypeView.getText();
            //get current shipping option
            int pos = 0;
            // With no match pos ends at size(); for 3 types next gives 4 % 3 = 1 and previous
            // gives 2.
            while (pos < shippingTypes.size()) {
                if (shippingTypes.get(pos).getName().equals(currentShipping)) {
                    break;
                }
                pos++;
            }

            switch (v.getId()) {
                case R.id.next_choice:
                    pos++;
                    break;
                case R.id.previous_choice:
                    pos--;
                    break;
            }
            // Stepping back from index 0 gives -1, which becomes 2 for 3 types.
            if (pos < 0)
                pos += shippingTypes.size();

            // The modulo wraps forward from the last entry, e.g. 2 + 1 = 3 and 3 % 3 = 0.
            shippingOptionListener.onShippingTypeSelected(shippingTypes.get(pos % shippingTypes.size()));

        }
    };

    private void bindView() {
        shippingDescriptionView = (TextView) findViewById(R.id.shipping_description);
        shippingDiscountView = (TextView) findViewById(R.id.shipping_discount);
        shippingDiscountRowView = findViewById(R.id.shipping_discount_row);
        salesDiscountView = (TextView) findViewById(R.id.sales_discount);
        salesDiscountHeaderView = (TextView) findViewById(R.id.sales_discount_header);
        salesDiscountRowView = findViewById(R.id.sales_discount_row);
        couponRateView = (TextView) findViewById(R.id.coupon_rate);
        couponRateHeaderView = (TextView) findViewById(R.id.coupon_rate_header);
        couponRateRowView = findViewById(R.id.coupon_rate_row);
        discountView = (TextView) findViewById(R.id.discount);
        discountHeaderView = (TextView) findViewById(R.id.discount_header);
        discountRowView = findViewById(R.id.discount_row);
        shipToView = (TextView) findViewById(R.id.shipping_address);
        shippingTypeView = (TextView) findViewById(R.id.shipping_type);
        shippingCostView = (TextView) findViewById(R.id.shipping_cost);
        itemsView = (LinearLayout) findViewById(R.id.items);
    }

    public void setLayoutContent(Cart cart, Iterable<Cloth> cloths, String fullShipToAddress) {
        shipToView.setText(fullShipToAddress);
        // The cart's shipping is dereferenced at once, so a cart without shipping cannot be shown.
        Shipping shipping = cart.getShipping();
        shippingDescriptionView.setText(shipping.getDescription());
        // The format combines the cart currency with the app-wide currency from the context; every
        // price row below uses it.
        NumberFormat format = PaymentHelper.getCurrencyFormat(cart.getCurrency(), PaymentHelper
        .getCurrency(getContext()));
        shippingTypeView.setText(shipping.getName());
        shippingCostView.setText(format.format(shipping.getPrice()));

        // A zero or negative shipping discount hides the row.
        if (shipping.getDiscountPrice() > 0) {
            shippingDiscountView.setText(format.format(shipping.getDiscountPrice()));
            shippingDiscountRowView.setVisibility(VISIBLE);
        } else {
            shippingDiscountRowView.setVisibility(GONE);
        }

        SalesDiscount salesDiscount = cart.getSalesDiscount();

        if (salesDiscount != null) {
            salesDiscountView.setText(format.format(salesDiscount.getAmount()));
            salesDiscountHeaderView.setText(salesDiscount.getMessage(getContext()));
            salesDiscountRowView.setVisibility(VISIBLE);
        } else {
            salesDiscountRowView.setVisibility(GONE);
        }

        LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing first keeps repeated calls from stacking rows; this also removes rows added by
        // setRemovedItem.
        itemsView.removeAllViews();
        if (cart.getItems() != null) {
            boolean isFirst = true;
            for (CartItem item : cart.getItems()) {
                // Separators go between items only, never before the first one.
                if (isFirst) {
                    isFirst = false;
                } else {
                    inflater.inflate(R.layout.horizontal_seperator, itemsView, true);
                }
                View view = inflateCartItem(inflater, item, cart.getCurrency(), format, cloths);
                // The tag carries the CartItem, so a long-click listener can tell which item was
                // pressed.
                view.setTag(item);

                TextView overlayView = (TextView) view.findViewById(R.id.overlay);
                // Out-of-stock rows show the overlay text and get no long-click listener.
                if (item.isNoStock()) {
                    overlayView.setText(R.string.out_of_stock);
                    overlayView.setVisibility(View.VISIBLE);
                    view.setOnClickListener(null);
                } else {
                    view.setOnLongClickListener(cartItemLongClickListener);
                }
                itemsView.addView(view);
            }
        }

        Coupon coupon = cart.getCoupon();
        // Amount and rate rows are independent; a coupon with both shows two rows with the same
        // message header.
        if (coupon != null) {
            if (coupon.getDiscountAmount() > 0) {
                discountRowView.setVisibility(VISIBLE);
                discountHeaderView.setText(coupon.getMessage(getContext()));
                discountView.setText(format.format(coupon.getDiscountAmount()));
            } else {
                discountRowView.setVisibility(GONE);
            }

            if (coupon.getDiscountRate() > 0) {
                couponRateRowView.setVisibility(VISIBLE);
                couponRateHeaderView.setText(coupon.getMessage(getContext()));
                // The rate is truncated to an int and %% prints a literal percent sign, so 15.9
                // becomes "15% off".
                couponRateView.setText(String.format("%d%% off", (int) coupon.getDiscountRate()));
            } else {
                couponRateRowView.setVisibility(GONE);
            }
        } else {
            discountRowView.setVisibility(GONE);
            couponRateRowView.setVisibility(GONE);
        }
    }

    public void setCartItemLongClickListener(View.OnLongClickListener cartItemLongClickListener) {
        this.cartItemLongClickListener = cartItemLongClickListener;
    }

    private ShippingOptionListener shippingOptionListener;

    /**
     * Also makes the address clickable; the click reads the field at click time, so a later
     * replacement listener receives it.
     */
    public void setShippingOptionListener(ShippingOptionListener shippingOptionListener) {
        this.shippingOptionListener = shippingOptionListener;

        shipToView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TeeOrderView.this.shippingOptionListener.onShippingAddressClicked();
            }
        });
    }

    public void setShippingTypes(List<Shipping> shippingTypes) {
        this.shippingTypes = shippingTypes;
    }

    /**
     * Passing a null format makes inflateCartItem choose one from currencyCode; the overlay is
     * shown with its layout text, and the row is appended after the existing rows and returned to
     * the caller.
     */
    public View setRemovedItem(CartItem item, String currencyCode, Iterable<Cloth> cloths) {

        View view = inflateCartItem(
            (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE), item, currencyCode, null, cloths);

        view.findViewById(R.id.overlay).setVisibility(View.VISIBLE);

        view.setTag(item);

        itemsView.addView(view);

        return view;
    }

    /**
     * The row is inflated against itemsView for layout params but not attached, so the caller
     * decides whether and where to add it.
     */
    public View inflateCartItem(LayoutInflater inflater, CartItem item, String currencyCode,
            NumberFormat format, Iterable<Cloth> cloths) {
        NumberFormat currencyFormat = format;

        if (format == null) {
            // "USD" uses the US locale; any other code uses the default locale's currency, not
            // currencyCode.
            if ("USD".equals(currencyCode)) {
                currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
            } else {
                currencyFormat = NumberFormat.getCurrencyInstance();
            }
        }

        View view = inflater.inflate(R.layout.list_item_cart, itemsView, false);

        TeeThumbnailView teeImageView = (TeeThumbnailView) view.findViewById(R.id.tee);
        TextView priceView = (TextView) view.findViewById(R.id.price);
        TextView quantityView = (TextView) view.findViewById(R.id.quantity);
        TextView clothingView = (TextView) view.findViewById(R.id.name);
        TextView sizeView = (TextView) view.findViewById(R.id.size);

        ((TextView) view.findViewById(R.id.clothing_name_header)).setText(itemHeaders[0]);
        ((TextView) view.findViewById(R.id.size_header)).setText(itemHeaders[1]);
        ((TextView) view.findViewById(R.id.quantity_header)).setText(itemHeaders[2]);

        priceView.setText(currencyFormat.format(item.getPrice()));
        quantityView.setText(Integer.toString(item.getQuantity()));
        clothingView.setText(item.getClothing());
        sizeView.setText(item.getSize());
        // The cloth is picked from cloths by the tee's color id and the item's clothing id;
        // setCloth does nothing if this yields null.
        teeImageView.setCloth(Cloth.getMatchedCloth(cloths, item.getTee().getColorId(), item.getClothingId()));
        teeImageView.setCanvasImage(item.getTee().getCanvasImage());

        return view;
    }

    /**
     * Callbacks for the arrow buttons and the address row; clicking the address row calls
     * onShippingAddressClicked.
     */
    public interface ShippingOptionListener {
        void onShippingTypeSelected(Shipping shipping);

        void onShippingAddressClicked();
    }
}
