/*
 * Adapts ApplicationModule.provideVelvitroClient to Dagger's Factory interface: get calls the
 * module anew on every call, caches nothing, and rejects a null result.
 */
package co.velvitro.android.injection;

import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideVelvitroClientFactory
    implements Factory<VelvitroClient> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideVelvitroClientFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public VelvitroClient get() {
    VelvitroClient provided = module.provideVelvitroClient();
    // Throws NullPointerException with this message if the module returned null, so get never
    // returns null to an injector or to the component accessor.
    Preconditions.checkNotNull(provided,
        "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<VelvitroClient> create(ApplicationModule module) {
    return new ApplicationModule_ProvideVelvitroClientFactory(module);
  }
}
