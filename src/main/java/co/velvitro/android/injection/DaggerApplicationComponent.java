/*
 * Implements ApplicationComponent by wiring one provider per binding into one MembersInjector per
 * target class. The Builder takes a required ApplicationModule. build passes itself to the private
 * constructor, which runs initialize once to create the two providers and the nineteen injectors.
 * After that, each inject method forwards its argument to the matching injector, and the two
 * accessors call get on the stored providers. Because the client provider is a plain factory,
 * classes injected separately each receive their own client object.
 */
package co.velvitro.android.injection;

import co.velvitro.android.CartActivity;
import co.velvitro.android.CartActivity_MembersInjector;
import co.velvitro.android.LockerActivity;
import co.velvitro.android.LockerActivity_MembersInjector;
import co.velvitro.android.MainActivity;
import co.velvitro.android.MainActivity_MembersInjector;
import co.velvitro.android.OrderActivity;
import co.velvitro.android.OrderActivity_MembersInjector;
import co.velvitro.android.RegisterGcmActivity;
import co.velvitro.android.RegisterGcmActivity_MembersInjector;
import co.velvitro.android.RequestPasswordActivity;
import co.velvitro.android.RequestPasswordActivity_MembersInjector;
import co.velvitro.android.RootActivity;
import co.velvitro.android.RootActivity_MembersInjector;
import co.velvitro.android.SignInActivity;
import co.velvitro.android.SignInActivity_MembersInjector;
import co.velvitro.android.SignUpActivity;
import co.velvitro.android.SignUpActivity_MembersInjector;
import co.velvitro.android.Velvitro;
import co.velvitro.android.Velvitro_MembersInjector;
import co.velvitro.android.WelcomeActivity;
import co.velvitro.android.WelcomeActivity_MembersInjector;
import co.velvitro.android.fragment.DesignTeeFragment;
import co.velvitro.android.fragment.DesignTeeFragment_MembersInjector;
import co.velvitro.android.fragment.PaymentFragment;
import co.velvitro.android.fragment.PaymentFragment_MembersInjector;
import co.velvitro.android.fragment.PaymentOptionDialogFragment;
import co.velvitro.android.fragment.PaymentOptionDialogFragment_MembersInjector;
import co.velvitro.android.fragment.SaveTeeFragment;
import co.velvitro.android.fragment.SaveTeeFragment_MembersInjector;
import co.velvitro.android.fragment.SelectStyleFragment;
import co.velvitro.android.fragment.SelectStyleFragment_MembersInjector;
import co.velvitro.android.fragment.SettingFragment;
import co.velvitro.android.fragment.SettingFragment_MembersInjector;
import co.velvitro.android.fragment.TeeListFragment;
import co.velvitro.android.fragment.TeeListFragment_MembersInjector;
import co.velvitro.android.fragment.TeeStreamFragment;
import co.velvitro.android.fragment.TeeStreamFragment_MembersInjector;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Every field is set during construction and is only read afterwards.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Passed to fifteen of the nineteen injectors; because get asks the module each time, two
   * objects injected one after another hold different client instances.
   */
  private Provider<VelvitroClient> provideVelvitroClientProvider;
  /**
   * Like every injector field here, this is written only in initialize and never reassigned, so
   * repeated inject calls reuse the same injector objects.
   */
  private MembersInjector<Velvitro> velvitroMembersInjector;
  /**
   * Created after the Velvitro injector, because that injector needs only the client. It must
   * exist before any injector below that takes it, fifteen in all.
   */
  private Provider<UserDataManager> provideDataManagerProvider;
  private MembersInjector<RootActivity> rootActivityMembersInjector;
  private MembersInjector<SignInActivity> signInActivityMembersInjector;
  private MembersInjector<CartActivity> cartActivityMembersInjector;
  private MembersInjector<LockerActivity> lockerActivityMembersInjector;
  private MembersInjector<OrderActivity> orderActivityMembersInjector;
  private MembersInjector<RegisterGcmActivity> registerGcmActivityMembersInjector;
  private MembersInjector<RequestPasswordActivity> requestPasswordActivityMembersInjector;
  private MembersInjector<SignUpActivity> signUpActivityMembersInjector;
  private MembersInjector<WelcomeActivity> welcomeActivityMembersInjector;
  private MembersInjector<SettingFragment> settingFragmentMembersInjector;
  private MembersInjector<TeeListFragment> teeListFragmentMembersInjector;
  private MembersInjector<PaymentOptionDialogFragment> paymentOptionDialogFragmentMembersInjector;
  private MembersInjector<PaymentFragment> paymentFragmentMembersInjector;
  private MembersInjector<MainActivity> mainActivityMembersInjector;
  private MembersInjector<SaveTeeFragment> saveTeeFragmentMembersInjector;
  private MembersInjector<SelectStyleFragment> selectStyleFragmentMembersInjector;
  private MembersInjector<DesignTeeFragment> designTeeFragmentMembersInjector;
  private MembersInjector<TeeStreamFragment> teeStreamFragmentMembersInjector;

  /**
   * Private, so the only way in is Builder.build, which has already checked that the module is
   * set.
   */
  private DaggerApplicationComponent(Builder builder) {  
    initialize(builder);
  }

  /**
   * Starts the required two-step setup: set applicationModule, then call build.
   */
  public static Builder builder() {  
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    // Each factory here holds the same module reference taken from the builder, so both bindings
    // come from one ApplicationModule and, through it, one Application.
    this.provideVelvitroClientProvider = ApplicationModule_ProvideVelvitroClientFactory.create(builder.applicationModule);

    // Assignment order matters: each create call reads provider fields already set above. A
    // provider field read before it was assigned would be null and would be passed on as null.
    this.velvitroMembersInjector = Velvitro_MembersInjector.create(provideVelvitroClientProvider);

    this.provideDataManagerProvider = ApplicationModule_ProvideDataManagerFactory.create(builder.applicationModule);

    // The root activity gets only the data manager. Injectors that take both arguments take the
    // client first, except the select-style one below.
    this.rootActivityMembersInjector = RootActivity_MembersInjector.create(provideDataManagerProvider);

    this.signInActivityMembersInjector = SignInActivity_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    this.cartActivityMembersInjector = CartActivity_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    this.lockerActivityMembersInjector = LockerActivity_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    this.orderActivityMembersInjector = OrderActivity_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    this.registerGcmActivityMembersInjector = RegisterGcmActivity_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    // Password request needs the client alone, as do the tee list and tee stream fragments.
    this.requestPasswordActivityMembersInjector = RequestPasswordActivity_MembersInjector.create(provideVelvitroClientProvider);

    this.signUpActivityMembersInjector = SignUpActivity_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    this.welcomeActivityMembersInjector = WelcomeActivity_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    this.settingFragmentMembersInjector = SettingFragment_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    this.teeListFragmentMembersInjector = TeeListFragment_MembersInjector.create(provideVelvitroClientProvider);

    // The payment, payment option and design tee fragments depend only on the data manager.
    this.paymentOptionDialogFragmentMembersInjector = PaymentOptionDialogFragment_MembersInjector.create(provideDataManagerProvider);

    this.paymentFragmentMembersInjector = PaymentFragment_MembersInjector.create(provideDataManagerProvider);

    this.mainActivityMembersInjector = MainActivity_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    this.saveTeeFragmentMembersInjector = SaveTeeFragment_MembersInjector.create(provideVelvitroClientProvider, provideDataManagerProvider);

    // Arguments follow this injector's own parameter order, data manager first; the two Provider
    // types differ, so swapping them fails to compile.
    this.selectStyleFragmentMembersInjector = SelectStyleFragment_MembersInjector.create(provideDataManagerProvider, provideVelvitroClientProvider);

    this.designTeeFragmentMembersInjector = DesignTeeFragment_MembersInjector.create(provideDataManagerProvider);

    this.teeStreamFragmentMembersInjector = TeeStreamFragment_MembersInjector.create(provideVelvitroClientProvider);
  }

  @Override
  public void inject(Velvitro velvitro) {
    // Each inject method is a single forwarding call; the injector fills that object's fields from
    // the providers captured in initialize.
    velvitroMembersInjector.injectMembers(velvitro);
  }

  @Override
  public void inject(RootActivity rootActivity) {
    rootActivityMembersInjector.injectMembers(rootActivity);
  }

  @Override
  public void inject(SignInActivity signInActivity) {
    signInActivityMembersInjector.injectMembers(signInActivity);
  }

  @Override
  public void inject(CartActivity cartActivity) {
    cartActivityMembersInjector.injectMembers(cartActivity);
  }

  @Override
  public void inject(LockerActivity lockerActivity) {
    lockerActivityMembersInjector.injectMembers(lockerActivity);
  }

  @Override
  public void inject(OrderActivity orderActivity) {
    orderActivityMembersInjector.injectMembers(orderActivity);
  }

  @Override
  public void inject(RegisterGcmActivity registerGcmActivity) {
    registerGcmActivityMembersInjector.injectMembers(registerGcmActivity);
  }

  @Override
  public void inject(RequestPasswordActivity requestPasswordActivity) {
    requestPasswordActivityMembersInjector.injectMembers(requestPasswordActivity);
  }

  @Override
  public void inject(SignUpActivity signUpActivity) {
    signUpActivityMembersInjector.injectMembers(signUpActivity);
  }

  @Override
  public void inject(WelcomeActivity welcomeActivity) {
    welcomeActivityMembersInjector.injectMembers(welcomeActivity);
  }

  @Override
  public void inject(SettingFragment settingFragment) {
    settingFragmentMembersInjector.injectMembers(settingFragment);
  }

  @Override
  public void inject(TeeListFragment teeListFragment) {
    teeListFragmentMembersInjector.injectMembers(teeListFragment);
  }

  @Override
  public void inject(PaymentOptionDialogFragment paymentOptionDialogFragment) {
    paymentOptionDialogFragmentMembersInjector.injectMembers(paymentOptionDialogFragment);
  }

  @Override
  public void inject(PaymentFragment paymentFragment) {
    paymentFragmentMembersInjector.injectMembers(paymentFragment);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(SaveTeeFragment saveTeeFragment) {
    saveTeeFragmentMembersInjector.injectMembers(saveTeeFragment);
  }

  @Override
  public void inject(SelectStyleFragment selectStyleFragment) {
    selectStyleFragmentMembersInjector.injectMembers(selectStyleFragment);
  }

  @Override
  public void inject(DesignTeeFragment designTeeFragment) {
    designTeeFragmentMembersInjector.injectMembers(designTeeFragment);
  }

  @Override
  public void inject(TeeStreamFragment teeStreamFragment) {
    teeStreamFragmentMembersInjector.injectMembers(teeStreamFragment);
  }

  @Override
  public VelvitroClient velvitroClient() {
    // Goes through the same factory as injection, so the result also passes the null check in get.
    return provideVelvitroClientProvider.get();
  }

  @Override
  public UserDataManager userDataManager() {
    // Returns whatever the data manager factory yields; nothing is cached in this class.
    return provideDataManagerProvider.get();
  }

  /**
   * Collects the one module the component needs; instances come only from the static builder()
   * method, since the constructor is private.
   */
  public static final class Builder {
    /**
     * Stays null until applicationModule is called; build checks for this.
     */
    private ApplicationModule applicationModule;
  
    private Builder() {  
    }
  
    /**
     * Fails fast with an IllegalStateException naming the module class if applicationModule was
     * never called, for example on builder().build().
     */
    public ApplicationComponent build() {  
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }
  
    public Builder applicationModule(ApplicationModule applicationModule) {  
      // A null argument throws NullPointerException here rather than later in build. Calling this
      // method twice keeps the last module.
      Preconditions.checkNotNull(applicationModule);
      this.applicationModule = applicationModule;
      return this;
    }
  }
}
