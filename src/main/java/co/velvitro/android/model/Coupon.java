/*
 * Parcelable coupon with a code, an int type, a fixed discount amount, a discount rate and an
 * optional message. The message getter falls back to a string resource when no message is set, so
 * callers must pass a Context.
 */
package co.velvitro.android.model;

import android.content.Context;
import android.os.Parcel;

import co.velvitro.android.R;

public class Coupon implements android.os.Parcelable{
    private String code;
    private int type;
    private float discountAmount;
    private float discountRate;
    private String message;

    public String getCode() {
        return code;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Returns the stored message when it is non-null, even if it is empty; a null message yields
     * the discount_amount resource text, the same fallback SalesDiscount uses.
     */
    public String getMessage(Context context) {
        if(message != null){
            return message;
        }
            return context.getString(R.string.discount_amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeInt(this.type);
        dest.writeFloat(this.discountAmount);
        // message is written before discountRate, and the constructor reads them in that order
        // too; the two lists must change together.
        dest.writeString(this.message);
        dest.writeFloat(this.discountRate);
    }

    /**
     * The only declared constructor, so code outside this class gets instances through CREATOR.
     */
    private Coupon(Parcel in) {
        this.code = in.readString();
        this.type = in.readInt();
        this.discountAmount = in.readFloat();
        this.message = in.readString();
        this.discountRate = in.readFloat();
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public float getDiscountRate() {
        return discountRate;
    }
}
