/*
 * Parcelable sale discount with an amount and an optional message; getMessage falls back to the
 * discount_amount string resource when no message is set.
 */
package co.velvitro.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import co.velvitro.android.R;

public class SalesDiscount implements Parcelable{
    private String message;
    private float amount;

    public String getMessage(Context context) {
        if(message != null){
            return message;
        }

        return context.getString(R.string.discount_amount);
    }

    public float getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeFloat(this.amount);
    }

    /**
     * The only declared constructor; it reads message and then amount, matching the order in which
     * writeToParcel writes them.
     */
    private SalesDiscount(Parcel in) {
        this.message = in.readString();
        this.amount = in.readFloat();
    }

    public static final Parcelable.Creator<SalesDiscount> CREATOR = new Parcelable.Creator<SalesDiscount>() {
        public SalesDiscount createFromParcel(Parcel source) {
            return new SalesDiscount(source);
        }

        public SalesDiscount[] newArray(int size) {
            return new SalesDiscount[size];
        }
    };
}
