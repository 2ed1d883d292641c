/*
 * Fills the two injected fields of a SettingFragment, client and userDataManager, from the Dagger
 * providers it holds. create builds the injector, and injectMembers does the work for each
 * fragment instance passed to it.
 */
package co.velvitro.android.fragment;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingFragment_MembersInjector implements MembersInjector<SettingFragment>{
  private final Provider<VelvitroClient> clientProvider;

  private final Provider<UserDataManager> userDataManagerProvider;

  public SettingFragment_MembersInjector(
      Provider<VelvitroClient> clientProvider,
      Provider<UserDataManager> userDataManagerProvider) {
    this.clientProvider = clientProvider;
    this.userDataManagerProvider = userDataManagerProvider;
  }

  public static MembersInjector<SettingFragment> create(
      Provider<VelvitroClient> clientProvider,
      Provider<UserDataManager> userDataManagerProvider) {
    return new SettingFragment_MembersInjector(clientProvider, userDataManagerProvider);
  }

  @Override
  public void injectMembers(SettingFragment instance) {
    // A null fragment fails here before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether fragments share one client depends on how the
    // provider's binding is scoped.
    instance.client = clientProvider.get();
    instance.userDataManager = userDataManagerProvider.get();
  }
}
