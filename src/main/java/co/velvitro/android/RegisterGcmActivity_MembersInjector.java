/*
 * Dagger members injector that fills RegisterGcmActivity's package-private client and dataManager
 * fields from two providers. Both fields must be set before the activity's onCreate reads
 * dataManager to decide whether to register for push messages.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegisterGcmActivity_MembersInjector implements MembersInjector<RegisterGcmActivity> {
  private final Provider<VelvitroClient> clientProvider;

  private final Provider<UserDataManager> dataManagerProvider;

  public RegisterGcmActivity_MembersInjector(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    this.clientProvider = clientProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<RegisterGcmActivity> create(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    return new RegisterGcmActivity_MembersInjector(clientProvider, dataManagerProvider);
  }

  @Override
  public void injectMembers(RegisterGcmActivity instance) {
    // Fails fast on a null instance, before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks both providers again. The fields are set in declaration order, and
    // neither value is checked for null.
    instance.client = clientProvider.get();
    instance.dataManager = dataManagerProvider.get();
  }
}
