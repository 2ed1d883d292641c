/*
 * Stand-in for play-services-wallet's AutoResolveHelper (not served): when the task completes, the
 * activity's onActivityResult gets requestCode with RESULT_OK and the PaymentData (success),
 * RESULT_CANCELED (cancelled) or RESULT_ERROR (failed), as the real sheet would report.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity,
                                             final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> completedTask) {
                Intent data = new Intent();
                int resultCode;
                if (completedTask.isCanceled()) {
                    resultCode = Activity.RESULT_CANCELED;
                } else if (completedTask.isSuccessful()) {
                    resultCode = Activity.RESULT_OK;
                    data.putExtra(PaymentData.EXTRA_PAYMENT_DATA,
                            (Serializable) completedTask.getResult());
                } else {
                    resultCode = RESULT_ERROR;
                }
                deliverResult(activity, requestCode, resultCode, data);
            }
        });
    }

    // Activity.onActivityResult is protected, so it is called by reflection, where the system
    // would hand the sheet's result to it.
    private static void deliverResult(Activity activity, int requestCode, int resultCode,
                                      Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            // A failure inside the activity's own handler is the activity's, as it would be on a device.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            Log.e("AutoResolveHelper", "Could not deliver the result", e);
        }
    }
}
