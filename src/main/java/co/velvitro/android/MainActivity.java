/*
 * The home screen. It hosts a TeeStreamFragment and a MainFragment and shows the selected tee's
 * designer in a header block that opens that designer's page. On first creation it adds the
 * fragments, compares this build's version code with the remote min_version_code, and calls
 * checkAssetsUpdate. Each onResume consumes the static Velvitro.redirectData once, either
 * redirecting immediately or after a confirmation dialog, to a tee, a user page or an external
 * URL. The back button asks for confirmation before closing the whole task affinity.
 */
package co.velvitro.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import co.velvitro.android.fragment.MainFragment;
import co.velvitro.android.fragment.TeeStreamFragment;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.RedirectData;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.model.User;
import co.velvitro.android.networking.NetworkHelper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;

import javax.inject.Inject;

import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends RegisterGcmActivity implements View.OnClickListener, TeeStreamFragment.TeeStreamFragmentListener {

    private Subscription firebaseRemoteConfigSubscription;
    private TeeStreamFragment teeStreamFragment;
    private TextView userNameTextView;
    private TextView userDescriptionTextView;
    private ImageView userImageView;
    private View userBlockView;

    @Inject UserDataManager dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must precede the dataManager read on the next lines.
        Velvitro.get(this).getAppComponent().inject(this);
        subscribeUser();
        VelvitroUser user = dataManager.getUser();
        if (user != null) {
            // The attribution user id is set only when a user is signed in.
            AppsFlyerLib.getInstance().setCustomerUserId(user.getUsername());
        }
        setContentView(R.layout.main_page_activity);
        bindViews();

        // On a restore, the framework has already re-added the fragments, so they are only created
        // on first launch.
        if (savedInstanceState == null) {
            teeStreamFragment = new TeeStreamFragment();
            MainFragment mainFragment = new MainFragment();
            Bundle arguments = new Bundle();
            // The stream fragment gets "backgroundType" set to "wood" as an argument.
            arguments.putString("backgroundType", "wood");
            teeStreamFragment.setArguments(arguments);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.teeStreamFragment, teeStreamFragment);
            ft.replace(R.id.mainActivityMainFragment, mainFragment);
            ft.commit();

            // Compare min_version_code with this build's version code.
            firebaseRemoteConfigSubscription = Velvitro.get(this).getFirebaseRemoteConfig().subscribe(new Action1<FirebaseRemoteConfig>() {
                @Override
                public void call(FirebaseRemoteConfig firebaseRemoteConfig) {
                    // This build's version code is compared with the remote min_version_code. For
                    // example, min_version_code 82 against 81 shows the version dialog.
                    long versionCode;
                    try {
                        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        return;
                    }
                    if (versionCode < firebaseRemoteConfig.getLong("min_version_code")) {
                        showVersionErrorDialog();
                    }
                }
            });

            checkAssetsUpdate();

        } else {
            // A restored fragment is recovered by its container id, the same id used in ft.add
            // above.
            teeStreamFragment = (TeeStreamFragment) getSupportFragmentManager().findFragmentById(R.id.teeStreamFragment);
        }

        // The listener is set after both branches, so a restored fragment also reports selections
        // to this new activity instance.
        teeStreamFragment.setListener(this);
    }

    private void subscribeUser() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        subscribeUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // launch redirect link

        if (Velvitro.redirectData != null) {
            final RedirectData redirectData = Velvitro.redirectData;
            // A null or empty message redirects at once. Otherwise the redirect waits for the
            // dialog's positive button, and cancelling drops it.
            if (redirectData.getMessage() == null || redirectData.getMessage().equals("")) {
                performRedirect(redirectData);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(redirectData.getTitle());
                alertDialogBuilder.setMessage(redirectData.getMessage());
                alertDialogBuilder.setPositiveButton(redirectData.getButtonTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performRedirect(redirectData);
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.CREATE_cancel, null);
                alertDialogBuilder.show();
            }

            // The field is cleared right away, even while the dialog is still showing, so the
            // redirect is offered only once.
            Velvitro.redirectData = null;
        }
    }

    private void performRedirect(RedirectData redirectData) {
        // Type 0 opens a tee, type 1 opens a user's page, and type 2 opens the URL with
        // ACTION_VIEW. Any other type does nothing.
        if (redirectData.getType() == 0) {
            launchTeeDetailActivity(redirectData.getId());
        } else if (redirectData.getType() == 1) {
            launchUserInfoActivity(redirectData.getId());
        } else if (redirectData.getType() == 2){
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectData.getUrl()));
            startActivity(myIntent);
        }
    }

    private void launchTeeDetailActivity(String teeId) {
        Intent intent = new Intent(this, TeeDetailActivity.class);
        // The tee id goes inside a nested "tee_data" bundle. The user id and username are added
        // only when a user is signed in.
        Bundle tee_data = new Bundle();
        tee_data.putString("teeId", teeId);
        VelvitroUser user = dataManager.getUser();
        if (user != null) {
            tee_data.putString("userId", user.getObjectId());
            tee_data.putString("username", user.getUsername());
        }
        intent.putExtra("tee_data", tee_data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.ALERT_notice);
        alertDialogBuilder.setMessage(R.string.ALERT_leave_confirm_message);
        alertDialogBuilder.setPositiveButton(R.string.ALERT_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                HashMap<String, String> attributes = new HashMap<String, String>();
                attributes.put("ga", "/app_exit");
                TrackingHelper.getInstance().trackPageView(attributes, null);

                // After "Yes", an "/app_exit" page view is tracked, then finishAffinity closes
                // this activity and every activity below it with the same affinity.
                MainActivity.this.finishAffinity();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.ALERT_not_now, null);
        alertDialogBuilder.show();
    }

    private void bindViews() {
        userBlockView = findViewById(R.id.user_block);
        userImageView = (ImageView) findViewById(R.id.user_image);
        userNameTextView = (TextView) findViewById(R.id.username);
        userDescriptionTextView = (TextView) findViewById(R.id.user_description);

        userBlockView.setOnClickListener(this);
    }

    public void showTeeInfo(TeeDesign tee) {
        // The tee is stored as the block's tag so onClick can open that tee's designer.
        userBlockView.setTag(tee);
        userDescriptionTextView.setText(tee.getDetail());
        // Any image still loading into this view for a previous tee is stopped before the new one
        // is requested.
        NetworkHelper.stopLoadingImageOnView(this, userImageView);
        if (tee.getDesigner() != null) {
            userNameTextView.setText(tee.getDesigner().getDisplayName());
            NetworkHelper.loadImage(this, userImageView, tee.getDesigner().getProfilePic(), R.drawable.unnamed_user);
        } else {
            userNameTextView.setText("");
            userImageView.setImageResource(R.drawable.unnamed_user);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.user_block) {
            if (v.getTag() != null) {
                TeeDesign tee = (TeeDesign) v.getTag();
                User designer = tee.getDesigner();
                if (designer != null) {
                    launchUserInfoActivity(designer.getObjectId());
                }
            }
        } else {
            // bindViews registers this listener only on user_block, so any other view reaching
            // here is rejected.
            throw new IllegalArgumentException("cannot handle this view action");
        }
    }

    private void launchUserInfoActivity(String userId) {
        try {
            Intent intent = new Intent(this, LockerActivity.class);
            // isLocker false makes LockerActivity skip its cart menu. The signed-in user's id is
            // not passed, because LockerActivity reads it from UserDataManager.
            intent.putExtra("co.velvitro.android.LockerActivity.isLocker", false);
            intent.putExtra("co.velvitro.android.LockerActivity.targetUserId", userId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("MainActivity", "cannot get userId or targetUserId");
        }
    }

    public void refresh() {
        teeStreamFragment.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching here means a config result that arrives after the activity stops shows no
        // version dialog.
        if (firebaseRemoteConfigSubscription != null) {
            firebaseRemoteConfigSubscription.unsubscribe();
        }
    }

    @Override
    public void onSelectedTee(TeeDesign teeDesign) {
        showTeeInfo(teeDesign);
    }
}
