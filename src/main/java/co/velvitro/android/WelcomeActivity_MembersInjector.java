/*
 * Fills WelcomeActivity's client and dataManager fields from their providers, calling get on each
 * provider every time injectMembers runs. create is a static factory that does the same as the
 * constructor. WelcomeActivity calls this injection in onCreate before either field is used.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<VelvitroClient> clientProvider;
  private final Provider<UserDataManager> dataManagerProvider;

  public WelcomeActivity_MembersInjector(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    this.clientProvider = clientProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<WelcomeActivity> create(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    return new WelcomeActivity_MembersInjector(clientProvider, dataManagerProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    // A null target fails at once with an explicit message instead of at the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.client = clientProvider.get();
    instance.dataManager = dataManagerProvider.get();
  }

}
