package co.velvitro.android.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import android.util.Pair;

import co.velvitro.android.Velvitro;
import co.velvitro.android.model.UploadImageTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, scaling and orientation, and the app's temporary image files.
 */
public class ImageHelper {

    /** Temporary images older than this are removed at start, unless an upload still needs them. */
    private static final long OLD_IMAGE_AGE_MS = 24L * 60 * 60 * 1000;

    public static void deleteAllOldImages(Context context) {
        long limit = System.currentTimeMillis() - OLD_IMAGE_AGE_MS;
        java.util.Set<String> pending = new java.util.HashSet<>();
        for (UploadImageTask task : Velvitro.get(context).getSendOrgImgTaskHelper().taskItems.values()) {
            pending.add(task.imageUri);
        }
        File[] dirs = {FileStorageHelper.getTempDirectory(context), new File(context.getFilesDir(), "photos")};
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.lastModified() < limit && !pending.contains(file.getAbsolutePath())) {
                    Log.d("ImageHelper", "delete old image " + file.getName() + ": " + file.delete());
                }
            }
        }
    }

    public static void deleteTempFileIfExists(Context context, String path) {
        File file = new File(path);
        if (file.exists() && path.startsWith(FileStorageHelper.getTempDirectory(context).getAbsolutePath())) {
            file.delete();
        }
    }

    /**
     * Writes the bitmap to the temp directory as name plus the format's extension and returns its
     * file: URI, or null when it cannot be written.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap, String name, Bitmap.CompressFormat format) {
        File file = new File(FileStorageHelper.getTempDirectory(context), name + "." + format.name().toLowerCase());
        try {
            writeBitmap(bitmap, file, format);
        } catch (IOException e) {
            Log.e("ImageHelper", "cannot write " + file, e);
            return null;
        }
        return Uri.fromFile(file);
    }

    /** Keeps the picked source image for the design in a new temp file. */
    public static Uri saveSourceImage(Context context, Bitmap bitmap) throws IOException {
        File file = File.createTempFile("source", ".jpg", FileStorageHelper.getTempDirectory(context));
        writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
        return Uri.fromFile(file);
    }

    private static void writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, 90, out);
        } finally {
            out.close();
        }
    }

    /** A camera intent that writes the photo into a new file of the app's photos directory. */
    public static Pair<Intent, File> createCameraIntent(Context context) throws IOException {
        File file = FileStorageHelper.getOutputMediaFile(context, null);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileStorageHelper.getFileProviderUri(file, context));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return new Pair<>(intent, file);
    }

    /** Decodes the file at the largest power-of-two sample size that keeps it above reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Turns the bitmap upright as the file's EXIF orientation says; unreadable EXIF leaves it as it is. */
    public static Bitmap getBitmapWithOrientationFix(Bitmap bitmap, String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getBitmapFromAsset(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("ImageHelper", "no asset " + fileName, e);
            return null;
        }
    }

    /** Scales down, keeping the aspect ratio, to fit within maxWidth x maxHeight. */
    public static Bitmap resizeAspectFitBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Scales to cover width x height and crops the centre. */
    public static Bitmap resizeCenterCropBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
                Math.max(height, Math.round(bitmap.getHeight() * scale)), true);
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
    }
}
