package co.velvitro.android;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import co.velvitro.android.fragment.SaveTeeFragment;

/**
 * Hosts SaveTeeFragment. Takes no extras: the design to save is handed over through
 * SendTeeHelper's static fields.
 */
public class SaveTeeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_tee);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.save_tee_container, new SaveTeeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back to the editor, which still holds the design.
        finish();
        return false;
    }
}
