/*
 * Supplies the two bindings: each provideVelvitroClient call yields a fresh OkHttpVelvitroClient,
 * and provideDataManager wraps the Application passed to the constructor.
 */
package co.velvitro.android.injection;

import android.app.Application;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.OkHttpVelvitroClient;
import co.velvitro.android.networking.v1.VelvitroClient;

public class ApplicationModule {
    /**
     * Kept for provideDataManager; protected, so a subclass can reach the same Application.
     */
    protected final Application mApplication;
    public ApplicationModule(Application application) {
        mApplication = application;
    }

    VelvitroClient provideVelvitroClient() {
        return new OkHttpVelvitroClient();
    }

    UserDataManager provideDataManager() {
        return new UserDataManager(mApplication);
    }
}
