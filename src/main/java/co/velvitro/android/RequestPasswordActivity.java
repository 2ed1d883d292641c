/*
 * Validates the email field with Saripaar on each tap of the save button. Only when the helper
 * reports the field valid is the address sent through the injected client, with a loading dialog
 * shown while the request runs. Results are observed on the main thread, so the toast, finish and
 * dialog calls run on the UI thread. The client must be injected in onCreate before any tap can
 * reach requestPassword.
 */
package co.velvitro.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.velvitro.android.helper.SaripaarValidationHelper;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.APIResult;

import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Forgotten password: sends the typed email to /users/forget_password and shows the server's
 * message.
 */
public class RequestPasswordActivity extends BaseActivity implements View.OnClickListener {

    @Inject
    VelvitroClient client;

    /**
     * Saripaar reads these annotations from the field, so a tap fails validation when the text is
     * empty or is not an email address.
     */
    @NotEmpty
    @Email
    private EditText emailView;

    private Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_password);
        // Injection fills client before the click listener is attached.
        Velvitro.get(this).getAppComponent().inject(this);

        emailView = (EditText) findViewById(R.id.email);
        // One validator is built against this activity, which holds the annotated field, and it is
        // reused on every tap.
        validator = new Validator(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new helper is made for each tap, and isValid is read right after validate returns.
        SaripaarValidationHelper helper = new SaripaarValidationHelper(this);
        helper.validate(validator);
        if (helper.isValid) {
            requestPassword();
        }
    }

    private void requestPassword() {
        showLoadingDialog();
        client.requestPassword(emailView.getText().toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new VelvitroApiObserver<APIResult>(this) {
                @Override
                protected void onSuccess(APIResult result) {
                    Toast.makeText(RequestPasswordActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    // On success the server's message is toasted and the screen closes; error
                    // responses are handled by VelvitroApiObserver.
                    finish();
                }

                @Override
                protected void onFinished() {
                    // Hides the dialog opened at the start of requestPassword.
                    hideLoadingDialog();
                }
            });
    }
}
