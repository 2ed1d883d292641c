/*
 * Fills SignUpActivity's package-private client and dataManager through the Dagger MembersInjector
 * contract. Each injectMembers call asks both providers for a value, so whether instances are
 * shared across activities follows the providers' scope.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpActivity_MembersInjector implements MembersInjector<SignUpActivity> {
  private final Provider<VelvitroClient> clientProvider;

  private final Provider<UserDataManager> dataManagerProvider;

  public SignUpActivity_MembersInjector(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    this.clientProvider = clientProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<SignUpActivity> create(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    return new SignUpActivity_MembersInjector(clientProvider, dataManagerProvider);
  }

  @Override
  public void injectMembers(SignUpActivity instance) {
    // A null activity is rejected with an explicit message before either field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.client = clientProvider.get();
    instance.dataManager = dataManagerProvider.get();
  }
}
