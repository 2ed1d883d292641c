/*
 * Injects MainActivity's fields from two providers. The constructor or create stores the
 * providers, and injectMembers, given a non-null activity, reads values from them into the client
 * field and into both dataManager fields.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<VelvitroClient> clientProvider;

  private final Provider<UserDataManager> dataManagerProvider;

  public MainActivity_MembersInjector(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    this.clientProvider = clientProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    return new MainActivity_MembersInjector(clientProvider, dataManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.client = clientProvider.get();
    // superclass field hidden by MainActivity's own dataManager
    ((RegisterGcmActivity) instance).dataManager = dataManagerProvider.get();
    // This calls get() a second time instead of reusing the value from the line above, so whether
    // both fields hold one object depends on the provider.
    instance.dataManager = dataManagerProvider.get();
  }
}
