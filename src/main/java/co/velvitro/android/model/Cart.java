/*
 * Parcelable cart snapshot holding an id, currency, total, shipping, line items, sales discount,
 * coupon and delivery profile. No setter is declared, and the public no-argument constructor
 * leaves every field at its default. writeToParcel and the private Parcel constructor must use the
 * same field order, because Parcel values are read back by position.
 */
package co.velvitro.android.model;

import android.os.Parcel;

import co.velvitro.shared.model.Shipping;

import java.util.ArrayList;
import java.util.List;

public class Cart implements android.os.Parcelable{

    private String id;
    private Shipping shipping;
    private float amount;
    private String currency;
    private SalesDiscount salesDiscount;
    private List<CartItem> items;
    private Coupon coupon;
    private DeliveryInfo shippingProfile;

    public Shipping getShipping() {
        return shipping;
    }

    public float getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public SalesDiscount getSalesDiscount() {
        return salesDiscount;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public DeliveryInfo getShippingProfile() {
        return shippingProfile;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, currency, amount, shipping, items, discount, coupon, profile; the
        // private constructor reads them in exactly this order, so adding or moving a field needs
        // the same change in both places.
        dest.writeString(this.id);
        dest.writeString(this.currency);
        dest.writeFloat(this.amount);
        dest.writeParcelable(this.shipping, flags);
        dest.writeTypedList(items);
        dest.writeParcelable(this.salesDiscount, flags);
        dest.writeParcelable(this.coupon, flags);
        dest.writeParcelable(this.shippingProfile, flags);
    }

    private Cart(Parcel in) {
        this.id = in.readString();
        this.currency = in.readString();
        this.amount = in.readFloat();
        // Each nested Parcelable is read with its own class loader so that its CREATOR can be
        // found; a null written by writeParcelable comes back as null.
        this.shipping = in.readParcelable(Shipping.class.getClassLoader());
        // The list is created first because readTypedList fills a list it is given; after
        // unparceling, items is therefore never null, and a zero count leaves it empty.
        this.items = new ArrayList<CartItem>();
        in.readTypedList(this.items, CartItem.CREATOR);
        this.salesDiscount = in.readParcelable(SalesDiscount.class.getClassLoader());
        this.coupon = in.readParcelable(Coupon.class.getClassLoader());
        this.shippingProfile = in.readParcelable(DeliveryInfo.class.getClassLoader());
    }

    public Cart() {
    }

    /**
     * Android looks up this static field by name to rebuild a Cart from a Parcel; it delegates to
     * the private constructor.
     */
    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        public Cart createFromParcel(Parcel source) {
            return new Cart(source);
        }

        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };


}
