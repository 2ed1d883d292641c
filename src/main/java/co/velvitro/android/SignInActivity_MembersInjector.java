/*
 * Dagger members injector for SignInActivity: each injectMembers call takes one value from each
 * provider and assigns the client and userDataManager fields directly. A null instance is rejected
 * with a NullPointerException. create is a static factory for the same constructor.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignInActivity_MembersInjector
    implements MembersInjector<SignInActivity> {

    private final Provider<VelvitroClient> clientProvider;
    private final Provider<UserDataManager> userDataManagerProvider;

    public SignInActivity_MembersInjector(Provider<VelvitroClient> clientProvider,
                                          Provider<UserDataManager> userDataManagerProvider) {
        this.clientProvider = clientProvider;
        this.userDataManagerProvider = userDataManagerProvider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void injectMembers(SignInActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Direct assignment works because these fields are package-private in the same package.
        instance.client = clientProvider.get();
        instance.userDataManager = userDataManagerProvider.get();
    }

    public static MembersInjector<SignInActivity> create(Provider<VelvitroClient> clientProvider,
                                                         Provider<UserDataManager> userDataManagerProvider) {
        return new SignInActivity_MembersInjector(clientProvider, userDataManagerProvider);
    }
}
