/*
 * Two UI helpers keyed to the signed-in user, and both do nothing when there is none. The rate
 * prompt is gated by a per-user boolean in the default SharedPreferences: it is read before
 * showing the prompt and written right after it, so the prompt appears at most once per user on a
 * device. The cart badge asks the API for the item count and updates a TextView on the main
 * thread.
 */
package co.velvitro.android.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.velvitro.android.R;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.CartItemsCountResult;
import co.velvitro.android.utils.AppUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows the rate dialog and the cart item count.
 */
public class AppHelper {
    /**
     * Asks the current user to rate the app if the dialog was not shown to them before.
     *
     * @param context              app context
     */
    public static void showRateDialogIfNeeded(final Context context) {
        VelvitroUser currentUser = AppUtils.getCurrentUser(context);
        if (currentUser == null) {
            return;
        }

        // Key example: a user with objectId "abc" is checked under "show_rate:abc", so each
        // account on the device has its own flag.
        if (notShowRateBefore(context, currentUser)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.ALERT_review_title);
            alertDialogBuilder.setMessage(R.string.ALERT_review_message);

            alertDialogBuilder.setPositiveButton(R.string.ALERT_review_sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The market: scheme opens the Play Store listing for this package
                            // when an app that handles it is installed.
                            Uri uri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);

                            try {
                                context.startActivity(marketIntent);
                            }
                            catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            // A null listener means "no" only dismisses the dialog; nothing else is recorded.
            alertDialogBuilder.setNegativeButton(R.string.ALERT_review_no, null);
            alertDialogBuilder.show();

            // Set right after show(), before any button is pressed, so dismissing or declining
            // also counts as shown.
            setShownRateDialog(context, currentUser);
        }
    }

    private static void setShownRateDialog(Context context, VelvitroUser currentUser) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putBoolean("show_rate:" + currentUser.getObjectId(), true);
        // commit() writes synchronously, so the flag is stored before this method returns.
        edit.commit();
    }

    private static boolean notShowRateBefore(Context context, VelvitroUser currentUser) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, so a user who has never seen the prompt gets true here.
        return !defaultSharedPreferences.getBoolean("show_rate:" + currentUser.getObjectId(), false);
    }

    public static Subscription cartItemCountToTextView(VelvitroClient velvitro, Context context, final TextView textView) {
        // With no signed-in user there is no cart, so no request is made and null is returned. The
        // caller owns the returned Subscription.
        VelvitroUser currentUser = AppUtils.getCurrentUser(context);
        if (currentUser == null) {
            return null;
        }

        return velvitro.cartItemCount(currentUser.getObjectId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<CartItemsCountResult>(null) {
                    @Override
                    protected void onSuccess(CartItemsCountResult cartItemsCountResult) {
                        int count = cartItemsCountResult.getCount();
                        if (count > 0) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(String.valueOf(count));
                        }
                        else {
                            // INVISIBLE, not GONE, so the badge keeps its layout space when the
                            // count is zero or negative.
                            textView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }
}
