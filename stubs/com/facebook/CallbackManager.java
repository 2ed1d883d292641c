/*
 * Stand-in for the Facebook SDK's CallbackManager (not served with androidx Fragment overloads):
 * the stand-in login and share dialogs answer their callbacks directly, so no activity result is
 * ever meant for it and onActivityResult hands nothing on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
