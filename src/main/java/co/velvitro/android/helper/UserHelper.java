/*
 * Reports the user as logged in whenever AppUtils returns a current user for the context.
 */
package co.velvitro.android.helper;

import android.content.Context;

import co.velvitro.android.utils.AppUtils;

public class UserHelper {
    public static boolean isLoggedIn(Context context) {
        return AppUtils.getCurrentUser(context) != null;
    }
}
