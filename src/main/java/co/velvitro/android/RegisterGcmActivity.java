package co.velvitro.android;

import android.os.Bundle;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.utils.AppUtils;

import javax.inject.Inject;

/**
 * Base of screens for a signed-in user: registers this device for push messages on creation.
 */
public class RegisterGcmActivity extends BaseActivity {

    @Inject
    VelvitroClient client;

    @Inject
    UserDataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Velvitro.get(this).getAppComponent().inject(this);
        if (dataManager.isLoggedIn()) {
            AppUtils.registerNotification(getApplicationContext(), client, getString(R.string.gcm_defaultSenderId));
        }
    }
}
