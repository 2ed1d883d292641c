/*
 * Fills SaveTeeFragment's velvitroClient and then its dataManager from their providers on each
 * injectMembers call, and throws NullPointerException for a null instance before touching either
 * field.
 */
package co.velvitro.android.fragment;

import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SaveTeeFragment_MembersInjector implements MembersInjector<SaveTeeFragment> {
  private final Provider<VelvitroClient> velvitroClientProvider;

  private final Provider<UserDataManager> dataManagerProvider;

  public SaveTeeFragment_MembersInjector(
      Provider<VelvitroClient> velvitroClientProvider,
      Provider<UserDataManager> dataManagerProvider) {
    this.velvitroClientProvider = velvitroClientProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<SaveTeeFragment> create(
      Provider<VelvitroClient> velvitroClientProvider,
      Provider<UserDataManager> dataManagerProvider) {
    // Static factory taking the same two providers in the same order as the constructor.
    return new SaveTeeFragment_MembersInjector(velvitroClientProvider, dataManagerProvider);
  }

  @Override
  public void injectMembers(SaveTeeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field gets its own get call per injection; the client is assigned before the data
    // manager.
    instance.velvitroClient = velvitroClientProvider.get();
    instance.dataManager = dataManagerProvider.get();
  }
}
