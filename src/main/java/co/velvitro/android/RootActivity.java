/*
 * Routes the launch intent. A JSON "redirect" extra is parsed into the static
 * Velvitro.redirectData. A deep link's host and optional coupon are stored as app key-values. The
 * stored login state then picks the next screen, and this activity finishes. Injection must run
 * before dataManager is read.
 */
package co.velvitro.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.RedirectData;

import com.google.gson.JsonSyntaxException;

import javax.inject.Inject;

/**
 * Launcher: keeps a push redirect and a deep link for the next screen, then opens MainActivity
 * when a user is stored, else WelcomeActivity.
 */
public class RootActivity extends AppCompatActivity {

    @Inject
    UserDataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Velvitro.get(this).getAppComponent().inject(this);

        Intent intent = getIntent();
        String redirect = intent.getStringExtra("redirect");
        if (redirect != null) {
            try {
                // Malformed JSON is only logged at debug level and leaves redirectData as it was,
                // so the launch still goes on.
                Velvitro.redirectData = Velvitro.gson.fromJson(redirect, RedirectData.class);
            } catch (JsonSyntaxException e) {
                Log.d("RootActivity", "bad redirect: " + redirect);
            }
        }
        // A deep link such as velvitro://cart?coupon=CODE is read by MainFragment.
        Uri deepLink = intent.getData();
        // A link with no host stores nothing, and a coupon is saved only alongside a host.
        if (deepLink != null && deepLink.getHost() != null) {
            Velvitro app = Velvitro.get(this);
            app.setKV("redirect", deepLink.getHost());
            String coupon = deepLink.getQueryParameter("coupon");
            if (coupon != null) {
                app.setKV("coupon", coupon);
            }
        }

        Intent next;
        if (dataManager.isLoggedIn()) {
            // The stored user is attached to the tracker before MainActivity is started.
            TrackingHelper.getInstance().setUserToTracker(getApplicationContext(), dataManager.getUser());
            next = new Intent(this, MainActivity.class);
        } else {
            next = new Intent(this, WelcomeActivity.class);
        }
        startActivity(next);
        // Finishing takes the launcher off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
