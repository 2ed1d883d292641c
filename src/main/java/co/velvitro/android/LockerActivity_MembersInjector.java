/*
 * Dagger members injector for LockerActivity. It holds one Provider for VelvitroClient and one for
 * UserDataManager. On each injectMembers call it rejects a null target, then assigns a value from
 * each provider into the activity's client and userDataManager fields. create is a static factory
 * equivalent to the constructor.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockerActivity_MembersInjector implements MembersInjector<LockerActivity> {
  private final Provider<VelvitroClient> clientProvider;

  private final Provider<UserDataManager> userDataManagerProvider;

  public LockerActivity_MembersInjector(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> userDataManagerProvider) {
    this.clientProvider = clientProvider;
    this.userDataManagerProvider = userDataManagerProvider;
  }

  public static MembersInjector<LockerActivity> create(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> userDataManagerProvider) {
    return new LockerActivity_MembersInjector(clientProvider, userDataManagerProvider);
  }

  @Override
  public void injectMembers(LockerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether two injections share an instance depends on
    // how the providers are scoped.
    instance.client = clientProvider.get();
    instance.userDataManager = userDataManagerProvider.get();
  }
}
