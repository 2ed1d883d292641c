/*
 * Wraps a lazily initialized Universal Image Loader instance for showing or fetching remote
 * images, and offers a plain blocking file download. Every image method first calls init, so no
 * setup call is needed. Each then builds display options that cache in memory and on disc with
 * ARGB_8888 bitmaps. The overloads differ in placeholders, in scaling and in whether a view or a
 * listener receives the result. downloadUrl works apart from the loader, over java.net.
 */
package co.velvitro.android.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class NetworkHelper {
  private static ImageLoader imageLoader;

  /**
   * Only the first call creates and configures the shared loader with default settings, using the
   * first context passed in; later calls reuse that loader.
   */
  private static void init(Context context) {
    if (imageLoader == null) {
      imageLoader = ImageLoader.getInstance();
      imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
  }

  public static void loadImage(Context context, ImageView view, String uri) {
    init(context);

    DisplayImageOptions.Builder dioBuilder = new DisplayImageOptions.Builder();
    dioBuilder.cacheInMemory();
    dioBuilder.cacheOnDisc();
    // ARGB_8888 uses four bytes per pixel, for example 4 MB for a 1000 by 1000 image, trading
    // memory for full color depth.
    dioBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);

    DisplayImageOptions options = dioBuilder.build();

    imageLoader.displayImage(uri, view, options);
  }

  public static void loadImage(Context context, String uri, ImageSize imageSize,
      ImageLoadingListener imageLoadingListener) {
    init(context);

    // Compares the release string, so "2.3.3" selects EXACTLY scaling, while "4.4" or "10" selects
    // power-of-two subsampling.
    boolean is22Version = Build.VERSION.RELEASE.startsWith("2.");
    DisplayImageOptions.Builder dioBuilder = new DisplayImageOptions.Builder();
    dioBuilder.cacheInMemory();
    dioBuilder.cacheOnDisc();
    dioBuilder.imageScaleType(
        is22Version ? ImageScaleType.EXACTLY : ImageScaleType.IN_SAMPLE_POWER_OF_2);
    dioBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);

    DisplayImageOptions options = dioBuilder.build();

    // Loads without a view; the bitmap, decoded toward imageSize, arrives through
    // imageLoadingListener.
    imageLoader.loadImage(uri, imageSize, options, imageLoadingListener);
  }

  public static void loadImage(Context context, ImageView view, String uri,
      int defaultDrawableRes) {
    init(context);

    DisplayImageOptions.Builder dioBuilder = new DisplayImageOptions.Builder();
    // The same drawable is shown while loading, on failure and for an empty URI.
    dioBuilder.showImageOnFail(defaultDrawableRes);
    dioBuilder.showStubImage(defaultDrawableRes);
    dioBuilder.showImageForEmptyUri(defaultDrawableRes);
    dioBuilder.cacheInMemory();
    dioBuilder.cacheOnDisc();
    dioBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);

    DisplayImageOptions options = dioBuilder.build();

    imageLoader.displayImage(uri, view, options);
  }

  public static void loadImageWithUrl(Context context, String uri, final ImageLoadingListener listener) {
    init(context);

    DisplayImageOptions.Builder dioBuilder = new DisplayImageOptions.Builder();
    dioBuilder.cacheInMemory();
    dioBuilder.cacheOnDisc();
    dioBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);

    DisplayImageOptions options = dioBuilder.build();

    // Unlike the sized overload, no ImageSize is passed here; the listener receives the result.
    // The loader holds its target view only weakly, and loadImage's own view is held nowhere else,
    // so a garbage collection could cancel the load; this one is kept by the listener below.
    final ImageView target = new ImageView(context);
    target.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Each callback forwards to the caller's listener, passing the local target in place of the
    // reported view.
    imageLoader.displayImage(uri, target, options, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
        listener.onLoadingStarted(imageUri, target);
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        listener.onLoadingFailed(imageUri, target, failReason);
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        listener.onLoadingComplete(imageUri, target, loadedImage);
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
        listener.onLoadingCancelled(imageUri, target);
      }
    });
  }

  /**
   * Any exception from cancelling is logged and swallowed, so callers need no error handling.
   */
  public static void stopLoadingImageOnView(Context context, ImageView v) {
    init(context);
    try {
      imageLoader.cancelDisplayTask(v);
    } catch (Exception e) {
      Log.d("test", "NetworkHelper: cancel image load error");
    }
  }

  /**
   * Blocks the calling thread, so it must not run on the Android main thread; returns true only
   * when the whole stream was copied without an IOException.
   */
  public static boolean downloadUrl(String strUrl, File outputFile) {
    boolean success = false;
    try {
      URL url = new URL(strUrl);
      URLConnection connection = url.openConnection();
      connection.connect();
      // download the file; both streams are closed however the copy ends
      try (InputStream input = new BufferedInputStream(url.openStream());
           OutputStream output = new FileOutputStream(outputFile)) {
        byte data[] = new byte[1024];
        int count;
        // Copies up to 1024 bytes per read until read returns -1 at end of stream; for example, a
        // 2500-byte file typically takes reads of 1024, 1024 and 452 bytes.
        while ((count = input.read(data)) != -1) {
          output.write(data, 0, count);
        }
      }
      success = true;
    } catch (IOException e) {
      // On failure the method returns false, and any bytes already written stay in outputFile.
      e.printStackTrace();
    }
    return success;
  }


}
