/*
 * Fills the client and dataManager fields of a CartActivity from two Provider objects given at
 * construction. Each injectMembers call asks each provider once and assigns the results to the
 * instance.
 */
package co.velvitro.android;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CartActivity_MembersInjector implements MembersInjector<CartActivity> {
  private final Provider<VelvitroClient> clientProvider;

  private final Provider<UserDataManager> dataManagerProvider;

  public CartActivity_MembersInjector(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    this.clientProvider = clientProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the same two providers.
   */
  public static MembersInjector<CartActivity> create(
      Provider<VelvitroClient> clientProvider, Provider<UserDataManager> dataManagerProvider) {
    return new CartActivity_MembersInjector(clientProvider, dataManagerProvider);
  }

  @Override
  public void injectMembers(CartActivity instance) {
    // A null instance is rejected with a NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.client = clientProvider.get();
    instance.dataManager = dataManagerProvider.get();
  }
}
