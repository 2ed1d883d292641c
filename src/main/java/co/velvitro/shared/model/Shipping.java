/*
 * Holds one shipping option in read-only fields and carries it between Android components as a
 * Parcelable. Values are set only by reading a Parcel through CREATOR, in the order writeToParcel
 * writes them.
 */
package co.velvitro.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping tier of a cart: id, name, description, its price and the discount on that price.
 */
public class Shipping implements Parcelable {
    private int id;
    private String name;
    private String description;
    private float price;
    private float discountPrice;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    @Override
    public int describeContents() {
        // Nothing that needs special handling, such as a file descriptor, is written, so no
        // content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeFloat(this.price);
        dest.writeFloat(this.discountPrice);
    }

    /**
     * Reads an int, two strings and two floats. Any change to the write order must be mirrored
     * here, or later fields are misread.
     */
    private Shipping(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.price = in.readFloat();
        this.discountPrice = in.readFloat();
    }

    /**
     * Android's Parcelable contract looks up this static field by name to rebuild instances and
     * arrays.
     */
    public static final Parcelable.Creator<Shipping> CREATOR = new Parcelable.Creator<Shipping>() {
        public Shipping createFromParcel(Parcel source) {
            return new Shipping(source);
        }

        public Shipping[] newArray(int size) {
            return new Shipping[size];
        }
    };
}
