/*
 * Stand-in for the Google Play services UserAddress (not served; the real class lives in
 * com.google.android.gms.identity.intents.model): the shipping address of a stand-in PaymentData.
 */
package com.google.android.gms.wallet;

import java.io.Serializable;

/**
 * Serializable here, so the PaymentData that holds it can be stored and read back as a
 * Serializable Intent extra; the Play services class is Parcelable instead.
 */
public final class UserAddress implements Serializable {

    private final String name;
    private final String address1;
    private final String address2;
    private final String locality;
    private final String administrativeArea;
    private final String countryCode;
    private final String postalCode;
    private final String phoneNumber;

    /**
     * The stand-in's own constructor, for tests.
     */
    public UserAddress(String name, String address1, String address2, String locality,
                       String administrativeArea, String countryCode, String postalCode,
                       String phoneNumber) {
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.locality = locality;
        this.administrativeArea = administrativeArea;
        this.countryCode = countryCode;
        this.postalCode = postalCode;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLocality() {
        return locality;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
