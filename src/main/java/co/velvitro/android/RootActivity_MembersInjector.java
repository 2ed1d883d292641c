/*
 * Dagger members injector for RootActivity. It wraps the UserDataManager provider, and
 * injectMembers assigns the provider's value to the activity's dataManager field.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RootActivity_MembersInjector implements MembersInjector<RootActivity> {
  private final Provider<UserDataManager> dataManagerProvider;

  public RootActivity_MembersInjector(Provider<UserDataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<RootActivity> create(Provider<UserDataManager> dataManagerProvider) {
    return new RootActivity_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(RootActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection; whether activities share one manager depends on how the
    // provider is scoped.
    instance.dataManager = dataManagerProvider.get();
  }
}
