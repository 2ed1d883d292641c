/*
 * Opens a web page in WebViewActivity under a localized title. termOfService and privacyPolicy
 * each pass their page address and string resource to show, which builds the intent and starts it
 * at once.
 */
package co.velvitro.android.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.velvitro.android.R;
import co.velvitro.android.WebViewActivity;

/**
 * Opens the terms of service and the privacy policy in WebViewActivity.
 */
public class ShowPolicyTosHelper {

    public static void termOfService(Context context) {
        show(context, "https://tees.example/terms", context.getString(R.string.Terms_of_Services));
    }

    public static void privacyPolicy(Context context) {
        show(context, "https://tees.example/privacy", context.getString(R.string.Privacy_Policy));
    }

    private static void show(Context context, String url, String title) {
        // All three settings travel as one Bundle under the "option" extra rather than as separate
        // intent extras, with page zoom turned off.
        Bundle option = new Bundle();
        option.putString("url", url);
        option.putString("title", title);
        option.putBoolean("autoZoom", false);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("option", option);
        context.startActivity(intent);
    }
}
