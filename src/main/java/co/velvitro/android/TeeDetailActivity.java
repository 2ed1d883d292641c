/*
 * Hosts the tee detail fragment and passes it the bundle from the intent's "tee_data" extra. It
 * adds a flag telling whether the screen was opened from the design page, and when that flag is
 * set it may prompt the user for a rating.
 */
package co.velvitro.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import co.velvitro.android.fragment.TeeDetailFragment;
import co.velvitro.android.helper.AppHelper;

public class TeeDetailActivity extends BaseActivity {
    private TeeDetailFragment teeDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tee_detail);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // Read under the activity's own key, then copied into the fragment arguments under the
        // fragment's key below.
        boolean isAfterMakingTee = intent.getBooleanExtra("co.velvitro.android.TeeDetailActivity.fromDesignPage", false);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            teeDetailFragment = new TeeDetailFragment();

            Bundle bundle = intent.getBundleExtra("tee_data");
            // Precondition: the intent must carry the "tee_data" bundle, because the flag is
            // written into it.
            bundle.putBoolean("co.velvitro.android.fragment.TeeDetailFragment.fromDesignPage", isAfterMakingTee);
            teeDetailFragment.setArguments(bundle);
            transaction.add(R.id.tee_detail_container, teeDetailFragment);
            transaction.commit();
        }
        // Placed outside the savedInstanceState check, so the rating check also runs when the
        // activity is recreated.
        if (isAfterMakingTee) {
            AppHelper.showRateDialogIfNeeded(this);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }
}
