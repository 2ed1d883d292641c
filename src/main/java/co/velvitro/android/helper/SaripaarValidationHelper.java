package co.velvitro.android.helper;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.util.List;

/**
 * Runs a Saripaar validation at once and keeps its outcome in isValid; each failed rule's message
 * is shown on its EditText, or as a toast for other views.
 */
public class SaripaarValidationHelper implements Validator.ValidationListener {

    private final Context context;

    public boolean isValid;

    public SaripaarValidationHelper(Context context) {
        this.context = context;
    }

    public void validate(Validator validator) {
        validator.setValidationListener(this);
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        isValid = true;
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        isValid = false;
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(context);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
