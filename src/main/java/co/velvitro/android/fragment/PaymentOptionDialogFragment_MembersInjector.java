/*
 * Fills PaymentOptionDialogFragment's dataManager from a provider on each injectMembers call and
 * rejects a null instance with NullPointerException.
 */
package co.velvitro.android.fragment;

import co.velvitro.android.helper.UserDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentOptionDialogFragment_MembersInjector
    implements MembersInjector<PaymentOptionDialogFragment> {
  private final Provider<UserDataManager> dataManagerProvider;

  public PaymentOptionDialogFragment_MembersInjector(Provider<UserDataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<PaymentOptionDialogFragment> create(
      Provider<UserDataManager> dataManagerProvider) {
    return new PaymentOptionDialogFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(PaymentOptionDialogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get call is made each time, so whether the same UserDataManager is shared depends on
    // how the provider is bound.
    instance.dataManager = dataManagerProvider.get();
  }
}
