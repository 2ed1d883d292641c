/*
 * Parcelable card summary with brand, last four digits, fingerprint and a last-used value held as
 * an int. The write order in writeToParcel and the read order in the protected Parcel constructor
 * must match exactly, or later fields get earlier fields' values.
 */
package co.velvitro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OldCreditCard implements Parcelable {
    public String brand;
    public String last4;
    public String fingerprint;
    public int last_used_at;
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.brand);
        dest.writeString(this.last4);
        dest.writeString(this.fingerprint);
        dest.writeInt(this.last_used_at);
    }
    
    public OldCreditCard(){}
    /**
     * This constructor is protected, so subclasses can reuse the unparceling, but CREATOR always
     * builds the base type.
     */
    protected OldCreditCard(Parcel in) {
        this.brand = in.readString();
        this.last4 = in.readString();
        this.fingerprint = in.readString();
        this.last_used_at = in.readInt();
    }
    
    public static final Parcelable.Creator<OldCreditCard> CREATOR = new Parcelable.Creator<OldCreditCard>() {
        public OldCreditCard createFromParcel(Parcel source) {
            return new OldCreditCard(source);
        }

        public OldCreditCard[] newArray(int size) {
            return new OldCreditCard[size];
        }
    };
}
