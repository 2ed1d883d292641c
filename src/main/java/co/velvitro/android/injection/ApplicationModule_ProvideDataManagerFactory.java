/*
 * Dagger factory for the UserDataManager. Each get call asks ApplicationModule.provideDataManager
 * again, so any reuse of one instance is left to the module or component, not to this class.
 */
package co.velvitro.android.injection;

import co.velvitro.android.helper.UserDataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideDataManagerFactory
    implements Factory<UserDataManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideDataManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public UserDataManager get() {
    UserDataManager provided = module.provideDataManager();
    // If the module returns null, this throws a NullPointerException with this message, so null
    // never reaches the class being injected.
    Preconditions.checkNotNull(provided,
        "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<UserDataManager> create(ApplicationModule module) {
    return new ApplicationModule_ProvideDataManagerFactory(module);
  }
}
