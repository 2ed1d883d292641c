/*
 * Dagger members injector for SelectStyleFragment. It holds providers for the user data manager
 * and the API client, and injectMembers takes one value from each and assigns it to the fragment's
 * package-visible injected fields.
 */
package co.velvitro.android.fragment;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectStyleFragment_MembersInjector implements MembersInjector<SelectStyleFragment> {
  private final Provider<UserDataManager> dataManagerProvider;

  private final Provider<VelvitroClient> clientProvider;

  public SelectStyleFragment_MembersInjector(
      Provider<UserDataManager> dataManagerProvider, Provider<VelvitroClient> clientProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<SelectStyleFragment> create(
      Provider<UserDataManager> dataManagerProvider, Provider<VelvitroClient> clientProvider) {
    return new SelectStyleFragment_MembersInjector(dataManagerProvider, clientProvider);
  }

  @Override
  public void injectMembers(SelectStyleFragment instance) {
    // A null target is rejected before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataManager = dataManagerProvider.get();
    instance.client = clientProvider.get();
  }
}
