/*
 * Sets the injected client field of a TeeListFragment from the Dagger provider it holds. create
 * builds the injector, and injectMembers fills the field by asking the provider on each call.
 */
package co.velvitro.android.fragment;

import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeeListFragment_MembersInjector implements MembersInjector<TeeListFragment>{
  private final Provider<VelvitroClient> clientProvider;

  public TeeListFragment_MembersInjector(Provider<VelvitroClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<TeeListFragment> create(Provider<VelvitroClient> clientProvider) {
    return new TeeListFragment_MembersInjector(clientProvider);
  }

  @Override
  public void injectMembers(TeeListFragment instance) {
    // A null fragment fails fast with NullPointerException before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.client = clientProvider.get();
  }
}
