/*
 * Implements the Dagger MembersInjector contract for the application class. Each injectMembers
 * call pulls a value from the provider, so whether the client is shared depends on how the
 * provider is bound.
 */
package co.velvitro.android;

import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger injector that assigns Velvitro's package-private client from the provider.
 */
public final class Velvitro_MembersInjector implements MembersInjector<Velvitro> {
  private final Provider<VelvitroClient> clientProvider;

  public Velvitro_MembersInjector(Provider<VelvitroClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<Velvitro> create(Provider<VelvitroClient> clientProvider) {
    return new Velvitro_MembersInjector(clientProvider);
  }

  @Override
  public void injectMembers(Velvitro instance) {
    // A null application is rejected with an explicit message before the field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.client = clientProvider.get();
  }
}
