/*
 * Base RxJava Observer that turns a ResponseException into user feedback on the given Activity: a
 * dialog when the message is non-empty, otherwise a short toast. Subclasses supply onNext; any
 * other error, or a null activity, is ignored, and completion does nothing.
 */
package co.velvitro.android.networking;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.velvitro.android.R;

import rx.Observer;

public abstract class LiftedVelvitroApiObserver<T> implements Observer<T> {

  private Activity activity;

  public LiftedVelvitroApiObserver(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onError(Throwable e) {
    if (e instanceof ResponseException && activity != null) {
      if (!TextUtils.isEmpty(e.getMessage())) {
        showErrorDialog(e.getMessage());
      } else {
        Toast.makeText(activity, R.string.ALERT_request_failed, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onCompleted() {

  }

  private void showErrorDialog(String msg) {
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
    alertBuilder.setTitle(R.string.error);
    alertBuilder.setMessage(msg);
    // A null listener means the OK button only dismisses the dialog.
    alertBuilder.setPositiveButton(R.string.ALERT_ok, null);
    alertBuilder.show();
  }
}
