/*
 * Provides shared behaviour for the app's activities. Its main flow is the asset update check:
 * checkAssetsUpdate asks the API client, handleCheckAssetsResult compares the response with a
 * version stored in default shared preferences, and only when an update is found it shows a
 * progress dialog, listens for one local broadcast and starts DownloadAssetsService with the
 * result as JSON. The check's subscription is kept in a field so onStop can cancel it. It also
 * offers a reusable loading dialog, an action bar title helper and a blocking dialog for an
 * outdated app.
 */
package co.velvitro.android;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.velvitro.android.fragment.DownloadingAssetsDialog;
import co.velvitro.android.networking.DownloadAssetsService;

import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.result.CheckAssetsResult;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BaseActivity extends AppCompatActivity {

    /**
     * Held so onStop can unsubscribe; each call to checkAssetsUpdate overwrites it.
     */
    private Subscription checkAssetsSubscription;

    /**
     * Created lazily by the first showLoadingDialog call and reused afterwards.
     */
    private ProgressDialog progressDialog;

    public FirebaseAnalytics getFirebaseTracker() {
        return Velvitro.get(this).getFirebaseTracker();
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Stored version strings fall back to the given defaults when the preference has never been
     * written; only the tstream version decides whether a download starts.
     */
    protected void handleCheckAssetsResult(CheckAssetsResult result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String currentTstreamVersion = prefs.getString("ASSETS_tstream_version",
                "1481025380");
        String currentClothingVersion = prefs.getString("ASSETS_clothing_version",
                "1490781292");
        String currentStyleVersion = prefs.getString("ASSETS_style_version",
                "1479198263");

        // Nothing to download when the server's bundle is not newer than the stored one.
        if (result.tstream == null || result.tstream.getUpdatedUrl(currentTstreamVersion) == null) {
            return;
        }
        // The dialog is shown before the service starts, so it is already visible when the
        // broadcast arrives.
        final DownloadingAssetsDialog dialog = new DownloadingAssetsDialog(this);
        dialog.show();
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver removes itself on the first broadcast, so each download handles
                // exactly one status message.
                broadcastManager.unregisterReceiver(this);
                // A missing status extra defaults to 2, which takes the failure branch: the dialog
                // is dismissed and a toast is shown. Only status 1 updates the progress.
                if (intent.getIntExtra("status", 2) == 1) {
                    dialog.setProgress(1);
                } else {
                    dialog.dismiss();
                    Toast.makeText(context, R.string.ALERT_request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, new IntentFilter("co.velvitro.android.DownloadAssetsService"));
        Intent service = new Intent(this, DownloadAssetsService.class);
        // The whole result is sent to the service as a Gson JSON string under check_assets_result,
        // so the service must parse it back with the same type.
        service.putExtra("check_assets_result", new Gson().toJson(result));
        startService(service);
    }

    public void checkAssetsUpdate() {
        // The result is observed on the main thread because handleCheckAssetsResult shows dialogs
        // and registers a receiver.
        checkAssetsSubscription = Velvitro.get(this).getAppComponent().velvitroClient()
                .checkAssetUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<CheckAssetsResult>(null) {
                    @Override
                    public void onSuccess(CheckAssetsResult result) {
                        handleCheckAssetsResult(result);
                    }
                });
    }

    protected void showLoadingDialog() {
        // The first call creates an indeterminate dialog with an empty title; later calls show the
        // same instance again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.LOADING_message),
                    true);
        } else {
            progressDialog.show();
        }
    }

    protected void hideLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops delivery of a pending check once the activity is no longer visible, so
        // handleCheckAssetsResult is not called on a stopped screen.
        if (checkAssetsSubscription != null) {
            checkAssetsSubscription.unsubscribe();
        }
    }

    public void showVersionErrorDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // First tries the store's market scheme for this package; when no activity can
                // handle it, the web download page is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://downloads.example/getapp/android")));
                }
                // The activity finishes after either link is opened, so the outdated screen cannot
                // be used further.
                finish();
            }
        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_outdated);
        builder.setPositiveButton(R.string.ALERT_ok, onClickListener);
        // The dialog cannot be dismissed by back or outside taps; the only way out is the OK
        // button.
        builder.setCancelable(false);
        builder.show();
    }
}
