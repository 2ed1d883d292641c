/*
 * Sets a DesignTeeFragment's dataManager field to a UserDataManager taken from the supplied
 * Provider, one get() per injectMembers call.
 */
package co.velvitro.android.fragment;

import co.velvitro.android.helper.UserDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DesignTeeFragment_MembersInjector implements MembersInjector<DesignTeeFragment> {
  private final Provider<UserDataManager> dataManagerProvider;

  public DesignTeeFragment_MembersInjector(Provider<UserDataManager> dataManagerProvider) {  
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<DesignTeeFragment> create(Provider<UserDataManager> dataManagerProvider) {  
      return new DesignTeeFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(DesignTeeFragment instance) {  
    // A null instance is rejected before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataManager = dataManagerProvider.get();
  }  
}
