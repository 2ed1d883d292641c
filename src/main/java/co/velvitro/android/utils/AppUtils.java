/*
 * Static helpers around the default SharedPreferences: they store and read the device id, an image
 * path and a JSON-encoded user, register the device for push messages, run a one-time data step
 * after an upgrade, and probe an accessibility setting. registerNotification gets the Firebase
 * token, sends it to the server, and saves the returned id through setDeviceId. Until that
 * succeeds, getDeviceId returns null. Every preference helper here goes through
 * getSharedPreferences or PreferenceManager, so all of them share one preferences file.
 */
package co.velvitro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityManager;

import co.velvitro.android.Velvitro;
import co.velvitro.android.greendao.DbOpenHelper;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.RegisterDeviceResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.lang.reflect.Method;

import rx.AsyncEmitter;
import rx.Observable;
import rx.schedulers.Schedulers;

public class AppUtils {

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Deprecated
    public static VelvitroUser getCurrentUser(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        Gson gson = new Gson();
        String value = settings.getString("pref_current_user", null);
        // Returns null when no user JSON was ever stored; otherwise Gson rebuilds a VelvitroUser
        // from the saved string.
        if (value == null)
            return null;
        return gson.fromJson(value, VelvitroUser.class);
    }

    public static void setDeviceId(Context context, String deviceId) {
        SharedPreferences settings = getSharedPreferences(context);
        // commit() writes the value synchronously before returning, unlike apply().
        settings.edit().putString("pref_device_id", deviceId).commit();
    }

    public static String getDeviceId(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getString("pref_device_id", null);
    }

    public static Uri getImageSourceFilePath(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        String path = settings.getString("pref_image_path", null);
        if (path == null) {
            return null;
        }
        return Uri.parse(path);
    }

    public static void setImageSourceFilePath(Context context, Uri uri) {
        SharedPreferences settings = getSharedPreferences(context);
        // Putting a null string removes the key, so getImageSourceFilePath then returns null
        // again.
        String path = (uri == null ? null : uri.toString());
        settings.edit().putString("pref_image_path", path).commit();
    }

    public interface LoginLogoutCallback {
        void onLogin();
        void onErrorVelvitro();
    }

    public static void registerNotification(final Context context, VelvitroClient client,
                                            String senderId) {
        // Adapts the Firebase completion callback to an observable: a successful task emits the
        // token, and a failed task emits an error instead.
        Observable.<String>fromEmitter(emitter -> {
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                emitter.onError(new Exception("Cannot get FCM token"));
                                return;
                            }
                            emitter.onNext(task.getResult().getToken());
                        }
                    });
                }, AsyncEmitter.BackpressureMode.LATEST)
                .flatMap(s -> client.registerNotification(context, s))
                .subscribeOn(Schedulers.io())
                .subscribe(new VelvitroApiObserver<RegisterDeviceResult>(null) {
                    @Override
                    protected void onSuccess(RegisterDeviceResult registerDeviceResult) {
                        AppUtils.setDeviceId(context, registerDeviceResult.getDeviceId());
                    }
                });
    }

    public static void appVersionUpgrade(Velvitro application) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(application);
        // A fresh install has no stored value, so this reads 0.
        int previousVersion = pref.getInt("previous_app_version", 0);
        // A stored 81 means this step already ran, so the database is left untouched.
        if (previousVersion == 81) {
            return;
        }
        // Example: a stored 0 or 50 is below 63, so default assets are loaded into a new DAO
        // session; a stored 70 skips loading and only updates the marker.
        if (previousVersion < 63) {
            DbOpenHelper.populateByDefaultAssets(application.getNewDaoSession(), application.getApplicationContext());
        }
        // Saving 81 makes every later call return at the early check.
        pref.edit().putInt("previous_app_version", 81).apply();
    }

    public static boolean isHighTextContrastEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        Class<? extends AccessibilityManager> amClass = am.getClass();
        Method method;
        try {
            // The method is found by name through reflection; a failed lookup, a failed call or a
            // non-Boolean result all give false.
            method = amClass.getMethod("isHighTextContrastEnabled");
            Object o = method.invoke(am);
            if (o instanceof Boolean) {
                return (Boolean) o;
            }
        } catch (NoSuchMethodException | SecurityException e1) {
            return false;
        } catch (Exception e) {
            return false;
        }

        return false;
    }
}
