/*
 * Stand-in for stripe-android's Card (not served): the card details and billing address sent for
 * a token. validateCard does the plain checks: number (digits, length, Luhn), expiry (month, not
 * past) and CVC.
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private String name;
    private String addressLine1;
    private String addressLine2;
    private String addressCity;
    private String addressCountry;
    private String addressZip;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    private boolean validateNumber() {
        // Any 12 to 19 digits that pass Luhn are accepted; stripe-android also checks the length
        // against the card brand, such as 15 for American Express.
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        // A two-digit year means 20YY.
        int year = expYear < 100 ? expYear + 2000 : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expMonth >= thisMonth);
    }

    private boolean validateCVC() {
        // Three or four digits pass for every card, where stripe-android ties the CVC length to
        // the brand.
        return cvc != null && cvc.matches("\\d{3,4}");
    }
}
