/*
 * Shrinks and lifts a price block as its parent AppBarLayout collapses. The constructor inflates
 * the content and sets a bottom padding from 26dp. Once the view is attached, an inner listener
 * turns each app bar offset into a collapse fraction. interpolateSize clamps that fraction, skips
 * repeats, and rescales the padding and the total_price text size from it. The view must be a
 * direct child of an AppBarLayout, because attach and detach both cast getParent() to that type.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import co.velvitro.android.R;

import com.google.android.material.appbar.AppBarLayout;

public class CartTotalPriceView extends LinearLayout {

    /**
     * Text sizes in sp for fully expanded and fully collapsed; setTextSize(float) reads its
     * argument as sp.
     */
    private float maxFont = 22;
    private float minFont = 18.5f;
    private float fullPaddingBottom = 26;
    private float padding;
    /**
     * Starts at 0, so a first callback whose clamped fraction is 0 returns early and leaves the
     * constructor padding and the layout's text size as they are.
     */
    private float mCollapseFraction = 0;
    private final OffsetUpdateListener offsetUpdateListener = new OffsetUpdateListener();


    public CartTotalPriceView(Context context) {
        this(context, null);
    }

    public CartTotalPriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartTotalPriceView(
            Context context,
            AttributeSet attributeSet,
            int theme) {
        super(context, attributeSet, theme);
        setOrientation(VERTICAL);
        LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.cart_total_price, this);

        // Converts the 26dp base to pixels once; interpolateSize scales both paddings from this
        // value.
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                fullPaddingBottom, getResources().getDisplayMetrics());

        // set initial padding for view
        setPadding(0, 0, 0, Math.round(padding));
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set a whole View offset change listener then delegate and calculate the value for itself
        ((AppBarLayout)getParent()).addOnOffsetChangedListener(offsetUpdateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed again, so a re-attached view does not add a second listener.
        ((AppBarLayout)getParent()).removeOnOffsetChangedListener(offsetUpdateListener);
        super.onDetachedFromWindow();
    }

    private class OffsetUpdateListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

            // Update related view properties here based on collapseFraction
            float currentY = CartTotalPriceView.this.getY() + offset;
            float scrolledPast = -currentY;
            float fullHeight = CartTotalPriceView.this.getHeight() - ViewCompat.getMinimumHeight(CartTotalPriceView.this);
            // How far the view's top has moved above the app bar's top, relative to the
            // collapsible part of its height. For example, height 200, minimum height 100, getY 0
            // and offset -50 give 50/100 = 0.5.
            float collapseFraction = scrolledPast / fullHeight;

            interpolateSize(collapseFraction);
        }
    }

    private void interpolateSize(float collapseFraction){
        if(collapseFraction < 0.0f)
            collapseFraction = 0.0f;

        if(collapseFraction > 1.0f)
            collapseFraction = 1.0f;

        // Exact float comparison works here because clamping maps every offset past either end to
        // the same 0 or 1, so repeated callbacks at the limits cause no extra layout.
        if(collapseFraction == mCollapseFraction)
            return;
        mCollapseFraction = collapseFraction;

        // With padding 52: fraction 0 gives top 0 and bottom 52, the same as the constructor;
        // fraction 1 gives top 26 and bottom 13.
        int currentBottomPadding = Math.round(padding * (1.0f - mCollapseFraction * 0.75f));
        int currentTopPadding = Math.round(padding * (mCollapseFraction * 0.5f));
        setPadding(0, currentTopPadding, 0, currentBottomPadding);

        // Linear from 22 down to 18.5; at fraction 0.5 the size is 22 - 3.5 * 0.5 = 20.25 sp.
        float currentTextSize = maxFont + (minFont - maxFont) * collapseFraction;
        TextView totalPrice = (TextView)this.findViewById(R.id.total_price);
        totalPrice.setTextSize(currentTextSize);


        // On API levels below 18 the parent is also asked to lay out again after the padding and
        // text size change.
        if (Build.VERSION.SDK_INT < 18) {
            getParent().requestLayout();
        }
    }

}
