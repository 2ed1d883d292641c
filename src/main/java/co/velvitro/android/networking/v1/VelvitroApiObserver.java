/*
 * Routes each API result from an RxJava Observer to one of three handlers: onSuccess when the
 * result reports success, onVersionMismatchError when it carries a message and error code 1, and
 * onRejected otherwise. onCompleted and onError both end in the overridable onFinished hook, which
 * does nothing by default. Rejections show an alert with the server message, or a short toast when
 * that message is null or empty. A static semaphore shared by all instances limits the version
 * dialog across every observer, not per screen.
 */
package co.velvitro.android.networking.v1;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.velvitro.android.R;
import co.velvitro.android.networking.v1.result.APIResult;

import java.util.concurrent.Semaphore;

import rx.Observer;

public abstract class  VelvitroApiObserver<T extends APIResult> implements Observer<T> {

    // A semaphore, unlike a reentrant lock, refuses a second acquire from the same thread.
    private static final Semaphore VERSION_DIALOG_LOCK = new Semaphore(1);
    /**
     * May be null, in which case onRejected and onVersionMismatchError show nothing.
     */
    private Activity activity;

    public VelvitroApiObserver(Activity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onCompleted() {
        onFinished();
    }

    @Override
    public void onError(Throwable e) {
        onFinished();
    }

    /**
     * Final so subclasses cannot bypass the routing and must override the handlers instead.
     */
    @Override
    public final void onNext(T t) {

        // Success is tested first, so a successful result that also has error code 1 still goes to
        // onSuccess.
        if (t.isSuccess()) {
            onSuccess(t);
        }
        else if (t.getMessage() != null && t.getError() == 1) {
            onVersionMismatchError(t);
        }
        else
            onRejected(t);
    }


    protected abstract void onSuccess(T result);
    protected void onRejected(T result) {


        if (activity != null) {
            if (result.getMessage() != null && result.getMessage().length() != 0) {
                showErrorDialog(result.getMessage());
            }
            else {
                Toast.makeText(activity, R.string.ALERT_request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When getapp or activity is null the result is neither shown nor passed to onRejected, so
     * nothing visible happens.
     */
    protected void onVersionMismatchError(T result) {
        if (result.getGetapp() != null && activity != null) {
            // The lock is never released, so the update dialog is shown only once
            if(VERSION_DIALOG_LOCK.tryAcquire()) {
                showVersionErrorDialog(result.getMessage(), result.getGetapp());
            }
        }
    }

    protected void onFinished() {

    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ALERT_ok, null);
        builder.show();
    }

    private void showVersionErrorDialog(String message, final String getApp) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The getapp value is parsed as a URI only when OK is tapped, and opened with
                // ACTION_VIEW.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getApp)));
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ALERT_ok, listener);
        // Not cancelable, so back or an outside tap cannot close it; only the OK button, which
        // also starts the intent.
        builder.setCancelable(false);
        builder.show();
    }
}
