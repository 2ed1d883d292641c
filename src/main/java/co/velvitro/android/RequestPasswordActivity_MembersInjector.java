/*
 * Dagger members injector for RequestPasswordActivity. It holds a single client provider, and each
 * injectMembers call sets the activity's client field from it. The static create method is
 * equivalent to calling the constructor.
 */
package co.velvitro.android;

import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestPasswordActivity_MembersInjector implements MembersInjector<RequestPasswordActivity> {
  private final Provider<VelvitroClient> clientProvider;

  public RequestPasswordActivity_MembersInjector(Provider<VelvitroClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<RequestPasswordActivity> create(Provider<VelvitroClient> clientProvider) {
    return new RequestPasswordActivity_MembersInjector(clientProvider);
  }

  @Override
  public void injectMembers(RequestPasswordActivity instance) {
    // A null instance throws before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.client = clientProvider.get();
  }
}
