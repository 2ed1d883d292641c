/*
 * Stores the current user as Gson JSON and the chosen payment method in the default shared
 * preferences, and records whether a payment method was ever set.
 */
package co.velvitro.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.velvitro.android.model.VelvitroUser;

import com.google.gson.Gson;

public class UserDataManager {
    private SharedPreferences sp;

    public UserDataManager(Context context) {
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isLoggedIn() {
        VelvitroUser user = getUser();
        // Being logged in needs a stored user that also has an object id.
        return user != null && user.getObjectId() != null;
    }

    public void setUser(VelvitroUser user) {
        Gson gson = new Gson();
        sp.edit().putString("pref_current_user", gson.toJson(user)).apply();
    }

    public VelvitroUser getUser() {
        Gson gson = new Gson();
        String currentUserInString = sp.getString("pref_current_user", null);
        if (currentUserInString == null)
            return null;
        // Returns null when no user is stored, for example after logOut.
        return gson.fromJson(currentUserInString, VelvitroUser.class);
    }

    public void logOut() {
        sp.edit().remove("pref_current_user").apply();
    }

    public void setPaymentMethod(String paymentMethod) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pref_payment_method", paymentMethod);
        // The flag tells an explicit choice apart from the "Credit Card" default that
        // getPaymentMethod returns when nothing is stored.
        editor.putBoolean("pref_has_set_payment_method", true);
        editor.apply();
    }

    public String getPaymentMethod() {
        return sp.getString("pref_payment_method", "Credit Card");
    }

    public boolean hasSetPaymentMethodSinceVersion46() {
        // Stays false until setPaymentMethod has been called.
        return sp.getBoolean("pref_has_set_payment_method", false);
    }
}
