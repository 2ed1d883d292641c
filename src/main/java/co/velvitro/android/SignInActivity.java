/*
 * Sign-in screen. After dependency injection it checks that both fields are non-empty, then sends
 * the credentials with an AppsFlyerLib install ID to the API client. On success it stores the
 * returned user and finishes with RESULT_OK, a success flag and the server message. A rejection
 * shows the server message, or a default text when that is empty, and the loading dialog is hidden
 * in onFinished.
 */
package co.velvitro.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.velvitro.android.helper.FontHelper;
import co.velvitro.android.helper.SaripaarValidationHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.UserAuthResult;

import com.appsflyer.AppsFlyerLib;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.HashMap;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

public class SignInActivity
    extends BaseActivity
    implements View.OnClickListener {

    /**
     * Package-private so that SignInActivity_MembersInjector can assign it.
     */
    @Inject
    UserDataManager userDataManager;

    @Inject
    VelvitroClient client;

    /**
     * The NotEmpty annotations are read by the Validator built on this activity in bindViews.
     */
    @NotEmpty
    private EditText usernameView;

    @NotEmpty
    private EditText passwordView;

    private Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);
        // Injection fills client and userDataManager, which only the click handlers use.
        Velvitro.get(this)
            .getAppComponent()
            .inject(this);
        bindViews();
        tracking();
    }

    private void bindViews() {
        usernameView = (EditText) findViewById(R.id.username);
        passwordView = (EditText) findViewById(R.id.password);
        passwordView.setTransformationMethod(new PasswordTransformationMethod());
        Typeface robotoRegular = FontHelper.getFont(this, "Roboto-Regular");
        usernameView.setTypeface(robotoRegular);
        passwordView.setTypeface(robotoRegular);

        validator = new Validator(this);

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.save:
                onClickSave();
                break;
            case R.id.forget_password:
                onClickForgetPassword();
                break;
            default:
                // Only the save and forget-password views register this listener.
                throw new IllegalArgumentException("Cannot handle this view action");
        }
    }

    private void tracking() {
        HashMap<String, String> pair = new HashMap<>();
        pair.put("ga", "/signin");
        TrackingHelper.getInstance().trackPageView(pair, null);
    }


    private void onClickSave() {
        SaripaarValidationHelper helper = new SaripaarValidationHelper(this);
        helper.validate(validator);
        // isValid is set by validate according to the field annotations.
        if (helper.isValid) {
            signInToServer();
        }
    }

    private void onClickForgetPassword() {
        startActivity(new Intent(this, RequestPasswordActivity.class));
    }

    private void showSignInFailMessage(String message) {
        // A null or empty server message becomes the sign-in error subject and the
        // please-try-again text joined by a comma.
        if (message == null || message.equals("")) {
            message = String.format("%s, %s", getString(R.string.ALERT_sign_in_error_subject), getString(R.string.ALERT_please_try_again));
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void signInToServer() {
        showLoadingDialog();
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(this);

        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();
        // Results are observed on the main thread because the callbacks touch views and dialogs.
        client.login(username, password, uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new VelvitroApiObserver<UserAuthResult>(this) {
                @Override
                protected void onSuccess(UserAuthResult result) {
                    signInFinished(result);
                }

                @Override
                protected void onRejected(UserAuthResult result) {
                    showSignInFailMessage(result.getMessage());
                }

                @Override
                protected void onFinished() {
                    hideLoadingDialog();
                }
            });

    }

    private void signInFinished(UserAuthResult result) {

        Intent intent = new Intent();
        intent.putExtra("success", true);
        intent.putExtra("message", result.getMessage());
        // The user is stored before the result is set and the activity finishes.
        userDataManager.setUser(result.getUser());
        setResult(RESULT_OK, intent);

        // close current activity
        finish();
    }
}
