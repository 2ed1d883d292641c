package co.velvitro.android.helper;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileStorageHelper {
    /** Create a file for saving an image */
    public static File getOutputMediaFile(Context context, String prefix) throws IOException {
        // Lives under the app's internal files directory.
        File mediaStorageDir = new File(context.getFilesDir(), "photos");

        // create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

        File mediaFile;
        // Create a media file name
        if (prefix == null) {
            // A null prefix becomes IMG_ plus the current time. createTempFile adds a unique part
            // to the name, so calls within the same second still get distinct files. A caller
            // prefix shorter than three characters makes createTempFile throw
            // IllegalArgumentException.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            prefix = "IMG_" + timeStamp;
        }

        mediaFile = File.createTempFile(prefix, ".jpg", mediaStorageDir);

        return mediaFile;
    }

    public static Uri getFileProviderUri(File file, Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // The authority is the package name plus ".fileProvider". It has to match the FileProvider
        // registered for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, packageName + ".fileProvider", file);
    }

    public static File getTempDirectory(Context context) {
        File tempDirectory = new File(context.getFilesDir(), "velvitro_media");
        tempDirectory.mkdirs(); // create the storage directory if it does not exist
        return tempDirectory;
    }
}
