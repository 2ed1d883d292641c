/*
 * Shows the settings layout and keeps the SettingFragment it declares under R.id.settings.
 */
package co.velvitro.android;

import android.os.Bundle;

import co.velvitro.android.fragment.SettingFragment;

public class SettingActivity
    extends BaseActivity {

    private SettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.settings);
    }

}
