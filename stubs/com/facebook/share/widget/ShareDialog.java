/*
 * Stand-in for the Facebook SDK's ShareDialog (not served with androidx Fragment overloads): no
 * dialog and no network. show answers "cancelled" (onCancel) on the main thread, unless a test set
 * a post id with setTestPostId: then onSuccess with that id.
 */
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookCallback;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    private static String testPostId;

    public ShareDialog(Fragment fragment) {
    }

    /**
     * The SDK's web dialog can always show link content, so this is true.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /**
     * Test only: the post id the next shares succeed with; null makes them cancel again.
     */
    public static void setTestPostId(String postId) {
        testPostId = postId;
    }

    @Override
    public void show(ShareContent content) {
        final FacebookCallback<Sharer.Result> shareCallback = callback;
        final String postId = testPostId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shareCallback == null) {
                    return;
                }
                if (postId == null) {
                    shareCallback.onCancel();
                } else {
                    shareCallback.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }
}
