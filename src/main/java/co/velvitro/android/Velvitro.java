/*
 * Sets up the application in onCreate: crash reporting, dependency injection, the greenDAO
 * database, tracking, remote config, emoji support and AppsFlyer. It also keeps process-wide state
 * for screens to share: a bounded key-value map, a one-shot picked bitmap and a remote-config
 * stream. It restarts original-image uploads still held by the task helper and removes each task
 * once its upload succeeds. Activities reach the instance through get(Context).
 */
package co.velvitro.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import co.velvitro.android.greendao.DaoMaster;
import co.velvitro.android.greendao.DaoSession;
import co.velvitro.android.greendao.DbOpenHelper;
import co.velvitro.android.helper.FileStorageHelper;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UploadImageTaskHelper;
import co.velvitro.android.injection.ApplicationComponent;
import co.velvitro.android.injection.ApplicationModule;
import co.velvitro.android.injection.DaggerApplicationComponent;
import co.velvitro.android.model.RedirectData;
import co.velvitro.android.model.UploadImageTask;
import co.velvitro.android.networking.v1.OkHttpVelvitroClient;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.SendOriginalImageAPIResult;
import co.velvitro.android.utils.AppUtils;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.greendao.database.Database;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class Velvitro extends Application {
    public static final Gson gson = new Gson();

    private DaoMaster daoMaster;

    /**
     * Insertion-ordered so that setKV can drop the oldest entries; setKV caps it at 100 entries.
     */
    private Map<String, String> kv = new LinkedHashMap<String, String>();

    private Bitmap pickedPicture;

    private UploadImageTaskHelper sendOrgImgTaskHelper;

    private BehaviorSubject<FirebaseRemoteConfig> firebaseRemoteConfigSubject =
            BehaviorSubject.create();

    /**
     * Putting an existing key again updates its value but keeps its old position, because
     * LinkedHashMap orders by first insertion; adding a 101st distinct key evicts the earliest
     * one.
     */
    public synchronized void setKV(String key, String value) {
        kv.put(key, value);
        Log.d("KV", kv.toString());
        while (kv.size() > 100) {
            Map.Entry<String, String> first = kv.entrySet().iterator().next();
            Log.d("KV DEL", first.toString());
            kv.remove(first.getKey());
        }
    }

    public static RedirectData redirectData;


    /**
     * Each call opens a new session on the shared DaoMaster, which exists only after onCreate has
     * run.
     */
    public DaoSession getNewDaoSession() {
        return daoMaster.newSession();
    }

    public String getKV(String key) {
        return kv.get(key);
    }

    public void delKV(String key) {
        kv.remove(key);
    }

    /**
     * The cast requires the application context to be a Velvitro.
     */
    public static Velvitro get(Context c) {
        return (Velvitro) c.getApplicationContext();
    }

    private ApplicationComponent appComponent;
    /**
     * Set by Velvitro_MembersInjector during onCreate and used by startUploadTask.
     */
    VelvitroClient client;

    @Override
    public void onCreate() {
        Log.d("VelvitroApplcation", "onCreate");
        super.onCreate();

        // Crash reporting is started first in onCreate, ahead of the rest of the setup.
        Crashlytics.Builder builder = new Crashlytics.Builder();
        CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        coreBuilder.disabled(false);
        builder.core(coreBuilder.build());
        Fabric.with(this, builder.build());

        // The component must exist and inject client before the pending uploads are restarted
        // below.
        setAppComponent(makeDependencyComponent());
        appComponent.inject(this);

        // init DaoMaster
        DbOpenHelper dbOpenHelper = new DbOpenHelper(this, "velvitro-assets");
        // Every session from getNewDaoSession runs on this database handle.
        Database database = dbOpenHelper.getReadableDb();
        daoMaster = new DaoMaster(database);

        AppUtils.appVersionUpgrade(this);

        ImageHelper.deleteAllOldImages(this);
        OkHttpVelvitroClient.init(getApplicationContext());
        TrackingHelper.getInstance().startWithContext(this);

        setupFirebaseRemoteConfig();
        // Init EmojiManager
        EmojiManager.install(new IosEmojiProvider());

        // init old upload image task
        UploadImageTaskHelper uploadImageTaskHelper = getSendOrgImgTaskHelper();
        // A null or empty task map skips the restart; otherwise every recorded task is started
        // again.
        if (uploadImageTaskHelper.taskItems != null &&
                uploadImageTaskHelper.taskItems.size() > 0) {
            for (UploadImageTask task : uploadImageTaskHelper.taskItems.values()) {
                startUploadTask(task);
            }
        }

        // init AppsFlyer
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), null, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
    }

    public ApplicationComponent getAppComponent() {
        return appComponent;
    }

    public void setAppComponent(ApplicationComponent appComponent) {
        this.appComponent = appComponent;
    }

    public FirebaseAnalytics getFirebaseTracker(){
        return FirebaseAnalytics.getInstance(this);
    }

    private ApplicationComponent makeDependencyComponent() {
        DaggerApplicationComponent.Builder builder = DaggerApplicationComponent.builder();
        builder.applicationModule(new ApplicationModule(this));
        return builder.build();
    }


    public UploadImageTaskHelper getSendOrgImgTaskHelper(){
        // Created lazily on first use and then reused, so onCreate and later upload calls share
        // one task list.
        if (sendOrgImgTaskHelper == null) {
            sendOrgImgTaskHelper = new UploadImageTaskHelper(this);
        }
        return sendOrgImgTaskHelper;
    }

    public void startUploadTask(final UploadImageTask task) {
        // When a task's file is missing, the method logs and returns without contacting the server
        // and without removing the task from the helper.
        final File imageFile = new File(task.imageUri);
        if (!imageFile.exists()) {
            Log.d("Velvitro#uploadImage", "file is deleted: " + task.teeId);
            return;
        }
        Log.d("Velvitro#uploadImage", "start upload task: " + task.teeId);
        // retry(2) resubscribes up to twice after an error, so there are at most three attempts;
        // only success is handled here.
        client.sendOriginalPickedImage(task.objectId, task.teeId, imageFile)
                .retry(2)
                .subscribe(new VelvitroApiObserver<SendOriginalImageAPIResult>(null) {
                    @Override
                    protected void onSuccess(SendOriginalImageAPIResult result) {
                        // The local file is deleted only when it lives in the temp directory, so
                        // other images stay in place; the task is then dropped from the helper.
                        if (task.imageUri.startsWith(FileStorageHelper.getTempDirectory(getApplicationContext()).getAbsolutePath())) {
                            ImageHelper.deleteTempFileIfExists(Velvitro.this.getApplicationContext(), task.imageUri);
                        }
                        removeTaskFromItems(task.teeId);
                        Log.d("Velvitro#uploadImage", "success " + task.teeId);
                    }
                });
    }

    public void newStartUploadTask(String teeId, String objectId, String imageUri ) {
        // The task is recorded in the helper before the upload starts, so it stays in the task
        // list until onSuccess removes it.
        UploadImageTask task = getSendOrgImgTaskHelper().addTask(this, teeId, objectId, imageUri);
        startUploadTask(task);
    }

    public void removeTaskFromItems(String teeId) {
        getSendOrgImgTaskHelper().removeTask(this, teeId);
    }

    public Bitmap popPickedPicture() {
        // Read-and-clear: the bitmap is handed over once, and a second call returns null until
        // setPickedPicture is called again.
        Bitmap bitmap = pickedPicture;
        pickedPicture = null;
        return bitmap;
    }

    public void setPickedPicture(Bitmap bitmap) {
        this.pickedPicture = bitmap;
    }
    public static VelvitroClient getClient() {
        // Builds a new client on every call, separate from the injected client field.
        return new OkHttpVelvitroClient();
    }

    private void setupFirebaseRemoteConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);

        // Fetches with a cache expiration of 3600 seconds. Values are activated only on success,
        // but the config is emitted either way, so after a failed fetch subscribers still get the
        // defaults or the values already active.
        firebaseRemoteConfig.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activateFetched();
                }
                firebaseRemoteConfigSubject.onNext(firebaseRemoteConfig);
            }
        });
    }

    public Observable<FirebaseRemoteConfig> getFirebaseRemoteConfig() {
        // BehaviorSubject replays the latest config to late subscribers; anyone subscribing before
        // the first fetch completes waits for that fetch.
        return firebaseRemoteConfigSubject;
    }
}
