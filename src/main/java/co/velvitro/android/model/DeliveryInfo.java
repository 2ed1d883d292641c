/*
 * Holds one shipping address together with the recipient's name, phone and email. Every value is
 * set once in the constructor and only read afterwards. It is parcelled as ten strings in the
 * constructor's argument order. The private Parcel constructor reads them back in that order by
 * passing ten readString calls straight into the public constructor.
 */
package co.velvitro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shipping address and contact of a cart (its shipping_profile), parcelled with the cart.
 */
public class DeliveryInfo implements Parcelable {
    private String name;
    private String phone;
    private String email;
    private String addressLine1;
    private String addressLine2;
    private String countryCode;
    private String city;
    /**
     * Country display name, kept alongside countryCode. getGooglePayDeliveryInfo takes it from
     * CountryList, or else from the English locale name of the code.
     */
    private String country;
    private String state;
    private String zipCode;

    /**
     * The parameter order must match the write order in writeToParcel, because the Parcel
     * constructor fills these parameters positionally. Swapping two parameters would silently swap
     * those fields after a round trip.
     */
    public DeliveryInfo(String name, String phone, String email, String addressLine1, String addressLine2,
                        String countryCode, String city, String country, String state, String zipCode) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.countryCode = countryCode;
        this.city = city;
        this.country = country;
        this.state = state;
        this.zipCode = zipCode;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.addressLine1);
        dest.writeString(this.addressLine2);
        dest.writeString(this.countryCode);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.state);
        dest.writeString(this.zipCode);
    }

    private DeliveryInfo(Parcel in) {
        // Java evaluates arguments left to right, so the first readString becomes name, the second
        // phone, and so on, mirroring writeToParcel. A field that was null when written comes back
        // null.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild a DeliveryInfo, for example when
     * the cart that carries it is unparcelled.
     */
    public static final Parcelable.Creator<DeliveryInfo> CREATOR = new Parcelable.Creator<DeliveryInfo>() {
        public DeliveryInfo createFromParcel(Parcel source) {
            return new DeliveryInfo(source);
        }

        // The returned array holds only nulls; the framework fills it.
        public DeliveryInfo[] newArray(int size) {
            return new DeliveryInfo[size];
        }
    };
}
