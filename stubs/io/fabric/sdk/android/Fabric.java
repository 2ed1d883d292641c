/* Stand-in for Fabric (not served): with() starts nothing and only logs the kits it was given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        Log.d(TAG, "with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
