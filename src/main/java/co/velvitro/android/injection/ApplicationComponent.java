/*
 * Declares the graph's entry points: one inject method for each app class whose fields need
 * filling, plus two accessors that hand out the network client and the user data manager directly.
 * DaggerApplicationComponent implements every method, and callers get an instance only through its
 * Builder, after supplying an ApplicationModule.
 */
package co.velvitro.android.injection;

import co.velvitro.android.CartActivity;
import co.velvitro.android.LockerActivity;
import co.velvitro.android.MainActivity;
import co.velvitro.android.OrderActivity;
import co.velvitro.android.RegisterGcmActivity;
import co.velvitro.android.RequestPasswordActivity;
import co.velvitro.android.RootActivity;
import co.velvitro.android.SignInActivity;
import co.velvitro.android.SignUpActivity;
import co.velvitro.android.Velvitro;
import co.velvitro.android.WelcomeActivity;
import co.velvitro.android.fragment.DesignTeeFragment;
import co.velvitro.android.fragment.PaymentFragment;
import co.velvitro.android.fragment.PaymentOptionDialogFragment;
import co.velvitro.android.fragment.SaveTeeFragment;
import co.velvitro.android.fragment.SelectStyleFragment;
import co.velvitro.android.fragment.SettingFragment;
import co.velvitro.android.fragment.TeeListFragment;
import co.velvitro.android.fragment.TeeStreamFragment;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroClient;

public interface ApplicationComponent {
    /**
     * Injects the application object itself; in DaggerApplicationComponent it receives only the
     * client provider, not the data manager.
     */
    void inject(Velvitro velvitro);

    /**
     * Java picks the overload from the argument's declared type at compile time, so a subclass
     * passed as its parent type gets only the parent's fields injected.
     */
    void inject(RootActivity rootActivity);
    void inject(SignInActivity signInActivity);
    void inject(CartActivity cartActivity);
    void inject(LockerActivity lockerActivity);
    void inject(OrderActivity orderActivity);
    void inject(RegisterGcmActivity registerGcmActivity);
    void inject(RequestPasswordActivity requestPasswordActivity);
    void inject(SignUpActivity signUpActivity);
    void inject(WelcomeActivity welcomeActivity);
    void inject(MainActivity mainActivity);

    /**
     * Fragment targets, including the dialog fragment; each one is matched to its own injector in
     * the implementation.
     */
    void inject(SettingFragment settingFragment);
    void inject(TeeListFragment teeListFragment);
    void inject(PaymentOptionDialogFragment paymentOptionDialogFragment);
    void inject(PaymentFragment paymentFragment);
    void inject(SaveTeeFragment saveTeeFragment);
    void inject(SelectStyleFragment selectStyleFragment);
    void inject(DesignTeeFragment designTeeFragment);
    void inject(TeeStreamFragment teeStreamFragment);

    /**
     * Accessors for code that has no inject method. In DaggerApplicationComponent, each
     * velvitroClient call builds a new client instead of returning a shared one.
     */
    VelvitroClient velvitroClient();
    UserDataManager userDataManager();
}
