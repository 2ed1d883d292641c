/*
 * Dagger members injector for TeeStreamFragment: each injectMembers call fills the fragment's
 * client field from the provider and rejects a null fragment with a NullPointerException.
 */
package co.velvitro.android.fragment;

import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeeStreamFragment_MembersInjector
    implements MembersInjector<TeeStreamFragment> {
  private final Provider<VelvitroClient> clientProvider;

  public TeeStreamFragment_MembersInjector(Provider<VelvitroClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<TeeStreamFragment> create(Provider<VelvitroClient> clientProvider) {
      return new TeeStreamFragment_MembersInjector(clientProvider);
  }

  @Override
  public void injectMembers(TeeStreamFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() once per injection.
    instance.client = clientProvider.get();
  }
}
