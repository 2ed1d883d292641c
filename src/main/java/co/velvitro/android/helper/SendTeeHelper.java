package co.velvitro.android.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.clientParam.TeeDesignAttr;
import co.velvitro.android.networking.v1.result.SendDesignAPIResult;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Hands the design just made from DesignTeeFragment to SaveTeeActivity through static fields:
 * the design parameters, the rendered canvas and the picture used in it.
 */
public class SendTeeHelper {
    public static TeeDesignAttr param;
    /**
     * The design layers only, without the shirt, as drawn by TeeView.getCanvasBitmap.
     */
    public static Bitmap canvasBitmap;
    /**
     * The picture placed in the design; null for a design without one.
     */
    public static Bitmap rawImage;

    public static void clear() {
        param = null;
        canvasBitmap = null;
        rawImage = null;
    }

    /**
     * True when a design and its canvas are waiting to be sent.
     */
    public static boolean validTeeExist(Context context) {
        return param != null && canvasBitmap != null;
    }

    /**
     * Writes the canvas (PNG, keeps transparency) and the picture (JPEG) to temp files and sends
     * them with the design parameters. The fields are read at call time, so a later clear() does
     * not affect a send in progress. Runs on the io scheduler.
     */
    public static Observable<SendDesignAPIResult> sendLastTee(final Context context, final VelvitroClient client) {
        final TeeDesignAttr attr = param;
        final Bitmap canvas = canvasBitmap;
        final Bitmap picture = rawImage;
        final Context appContext = context.getApplicationContext();
        return Observable.create(new Observable.OnSubscribe<File[]>() {
            @Override
            public void call(Subscriber<? super File[]> subscriber) {
                if (attr == null || canvas == null) {
                    subscriber.onError(new IllegalStateException("no tee to send"));
                    return;
                }
                Uri canvasUri = ImageHelper.getImageUri(appContext, canvas, "send_canvas_image", Bitmap.CompressFormat.PNG);
                if (canvasUri == null) {
                    subscriber.onError(new IOException("cannot write the canvas image"));
                    return;
                }
                File pictureFile = null;
                if (picture != null) {
                    Uri pictureUri = ImageHelper.getImageUri(appContext, picture, "send_small_image", Bitmap.CompressFormat.JPEG);
                    if (pictureUri != null) {
                        pictureFile = new File(pictureUri.getPath());
                    }
                }
                subscriber.onNext(new File[]{new File(canvasUri.getPath()), pictureFile});
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<File[], Observable<SendDesignAPIResult>>() {
            @Override
            public Observable<SendDesignAPIResult> call(File[] files) {
                return client.sendTeeDesign(attr, files[0], files[1]);
            }
        }).subscribeOn(Schedulers.io());
    }
}
