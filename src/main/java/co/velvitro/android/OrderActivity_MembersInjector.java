/*
 * Injects an OrderActivity by calling get() on each of its two providers and storing the results
 * directly in the activity's client and userDataManager fields. The providers are kept from
 * construction, and every injectMembers call asks them again.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills OrderActivity's client and userDataManager fields from the two providers.
 */
public final class OrderActivity_MembersInjector implements MembersInjector<OrderActivity> {
  private final Provider<VelvitroClient> clientProvider;

  private final Provider<UserDataManager> dataManagerProvider;

  public OrderActivity_MembersInjector(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    this.clientProvider = clientProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<OrderActivity> create(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    return new OrderActivity_MembersInjector(clientProvider, dataManagerProvider);
  }

  @Override
  public void injectMembers(OrderActivity instance) {
    // A null activity fails with a NullPointerException before either provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment only compiles while these fields are visible within this package.
    instance.client = clientProvider.get();
    instance.userDataManager = dataManagerProvider.get();
  }
}
