/* Stand-in for the Facebook SDK's FacebookDialogBase (not served): keeps the callback a dialog reports to. */
package com.facebook.internal;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    protected FacebookCallback<RESULT> callback;

    public final void registerCallback(CallbackManager callbackManager,
                                       FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public abstract void show(CONTENT content);
}
