/*
 * Fills PaymentFragment's dataManager from a provider, calling get on each injectMembers call, and
 * throws NullPointerException for a null instance.
 */
package co.velvitro.android.fragment;

import co.velvitro.android.helper.UserDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentFragment_MembersInjector implements MembersInjector<PaymentFragment> {
  private final Provider<UserDataManager> dataManagerProvider;

  public PaymentFragment_MembersInjector(Provider<UserDataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  /**
   * Static factory that does the same as calling the constructor.
   */
  public static MembersInjector<PaymentFragment> create(
      Provider<UserDataManager> dataManagerProvider) {
    return new PaymentFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(PaymentFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataManager = dataManagerProvider.get();
  }
}
