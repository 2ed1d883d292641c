/*
 * Lets the user choose how to source an image for a new tee design (text only, drawing scanner,
 * camera, photo album or InstagramSourceActivity) and hands the result to DesignTeeActivity.
 * chooseDesignTeeMethod is the entry point: it requests storage read permission if that is
 * missing, then shows the choice dialog, and each choice starts a child activity whose result
 * onActivityResult routes by request code. Camera and album images load through Picasso; the
 * full-size bitmap is saved on a background task and its path recorded via AppUtils, while a
 * downscaled copy is written to a file whose path is passed to DesignTeeActivity. intentCode and
 * photoPicked let onPhotoPickFailed finish that design activity if a later step fails.
 */
package co.velvitro.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.velvitro.android.DesignTeeActivity;
import co.velvitro.android.InstagramSourceActivity;
import co.velvitro.android.R;
import co.velvitro.android.ScanDrawingActivity;
import co.velvitro.android.Velvitro;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.networking.v1.clientParam.TeeDesignAttr;
import co.velvitro.android.utils.AppUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DesignTeePickSourceBaseFragment extends Fragment {
    private ProgressDialog mProgressDialog;
    /**
     * Kept in the saved instance state because the fragment can be recreated while the camera app
     * runs, and onCameraResult needs this file to load and then delete it.
     */
    private File cameraTempFile;
    private boolean allowText;
    /**
     * Request code supplied by the caller; DesignTeeActivity is started with it, and
     * onPhotoPickFailed uses it to finish that activity.
     */
    int intentCode;
    /**
     * Set once DesignTeeActivity has been started and never cleared here, so every later failure
     * finishes that activity.
     */
    boolean photoPicked = false;
    private Target rawImageTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            cameraTempFile = (File) savedInstanceState.getSerializable("cameraTempFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("cameraTempFile", cameraTempFile);
    }

    /**
     * Below API 23 permissions are granted at install, so the array is empty there; otherwise it
     * holds at most the storage read permission.
     */
    private String[] getMissingPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
            }
        }
        return new String[0];
    }

    /**
     * The flags are stored before any permission request because the dialog may only appear later,
     * from onRequestPermissionsResult, and it reads allowText.
     */
    public void chooseDesignTeeMethod(boolean allowText, int intentCode) {
        this.intentCode = intentCode;
        this.allowText = allowText;
        String[] permissionToCheck = getMissingPermissions();
        if (permissionToCheck.length != 0) {
            requestPermissions(permissionToCheck, 900);
        } else {
            showChoosePhotoDialog();
        }
    }

    /**
     * The text option is inserted at position 0 only when allowText is set, giving five entries or
     * four.
     */
    private void showChoosePhotoDialog() {
        ArrayList<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.CREATE_by_scanner));
        options.add(getResources().getString(R.string.CREATE_by_camera));
        options.add(getResources().getString(R.string.CREATE_by_album));
        options.add(getResources().getString(R.string.Instagram));

        if (this.allowText) {
            options.add(0, getResources().getString(R.string.CREATE_by_text));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.CREATE_please_choose);
        builder.setItems(options.toArray(new String[options.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The shift maps dialog positions onto one fixed case list: without the
                        // text option, tapping the first entry gives which 0, which becomes 1 and
                        // opens the scanner; with it, 0 stays 0 and selects text.
                        if (!allowText)
                            which++;

                        switch (which) {
                            case 0:
                                onTextSelected();
                                break;
                            case 1:
                                onScannerSelected();
                                break;
                            case 2:
                                onCameraSelected();
                                break;
                            case 3:
                                onPhotoAlbumSelected();
                                break;
                            case 4:
                                onInstagramSelected();
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    private void onTextSelected() {
        TrackingHelper.getInstance().setCreateTeeSource("text");
        startDesignTeeActivity(null, null);
    }

    private void onInstagramSelected() {
        TrackingHelper.getInstance().setCreateTeeSource("instagram");
        startActivityForResult(new Intent(getActivity(), InstagramSourceActivity.class), 102);
    }

    private void onPhotoAlbumSelected() {
        TrackingHelper.getInstance().setCreateTeeSource("photo-album");
        startChoosePhotoIntent();
    }

    private void onCameraSelected() {
        TrackingHelper.getInstance().setCreateTeeSource("camera");
        startTakePhotoIntent();
    }
    
    /**
     * Unlike the other choices, this records no tracking source.
     */
    private void onScannerSelected() {
        startActivityForResult(new Intent(getContext(), ScanDrawingActivity.class), 104);
    }

    public void startChoosePhotoIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }

    /**
     * The helper returns both the capture intent and the file it writes to; the file is stored
     * before launching so the result handler can find it. If creating the file throws, only a log
     * line is written and no activity starts.
     */
    public void startTakePhotoIntent() {
        try {
            Pair<Intent, File> imageCaptureResult = ImageHelper.createCameraIntent(getContext());
            cameraTempFile = imageCaptureResult.second;

            startActivityForResult(imageCaptureResult.first, 100);
        } catch (IOException e) {
            Log.e("DesignTeePickSource", "IOException on create file for camera", e);
        }
    }

    /**
     * The dialog appears only if no entry in grantResults is a denial; any denial returns
     * silently, and an empty array also shows the dialog because the loop never runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 900:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                showChoosePhotoDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancellation and any other non-OK result go to onPhotoPickFailed with null, which shows
        // no alert and only finishes a design activity already started.
        if (resultCode != Activity.RESULT_OK) {
            onPhotoPickFailed(null);
            return;
        }

        if (requestCode == 100) {
            onCameraResult(resultCode, data);

        } else if (requestCode == 101) {
            onPhotoPickResult(resultCode, data);

        } else if (requestCode == 102) {
            onInstagramResult(resultCode, data);
        } else if (requestCode == 104) {
            onScannerResult(resultCode, data);
        }
    }

    /**
     * The scanned bitmap comes from the Velvitro application object, not from the result Intent.
     */
    private void onScannerResult(int resultCode, Intent data) {
        Bitmap image = ((Velvitro)getActivity().getApplication()).popPickedPicture();
        // The ratio fits the longer side to 1200 px in either direction: 2400x1800 gives min(0.5,
        // 0.667) = 0.5 and becomes 1200x900, while 600x400 gives min(2, 3) = 2 and is enlarged to
        // 1200x800.
        float ratio = Math.min(1200f / (float)image.getWidth(), 1200f / (float)image.getHeight());

        Bitmap coarseImage = Bitmap.createScaledBitmap(image, Math.round((float)image.getWidth() * ratio),
                Math.round((float)image.getHeight() * ratio), true);

        // save full image
        new SaveImageAsyncTask(getContext()).execute(image);

        // start Design Tee Activity with coarse image
        startDesignTeeActivity(coarseImage, null);
    }

    /**
     * The returned URI's path is read as a file path, decoded at a reduced size near 1200x1200,
     * corrected for orientation, and then fitted into 800x1200.
     */
    private void onInstagramResult(int resultCode, Intent data) {
        Uri selectedImage = data.getData();
        Bitmap bitmap = ImageHelper.decodeSampledBitmapFromFile(selectedImage.getPath(), 1200, 1200);

        if (bitmap == null) {
            Log.d("DesignTeePickSource", "Take Photo cannot decode file");
            onPhotoPickFailed(null);
        } else {
            // fix orientation
            bitmap = ImageHelper.getBitmapWithOrientationFix(bitmap, selectedImage.getPath());

            // resize to fit
            bitmap = ImageHelper.resizeAspectFitBitmap(bitmap, 800, 1200);

            if (bitmap != null) {
                // Tracking fields are copied only when the extra bundle exists; otherwise an empty
                // ImageMediaData is still passed on.
                Bundle igExtras = data.getBundleExtra("extraData");
                TeeDesignAttr.ImageMediaData imageMediaData = new TeeDesignAttr.ImageMediaData();

                // for tracking
                if (igExtras != null) {
                    imageMediaData.ig_media_data = igExtras.getString("ig_media_data");
                    imageMediaData.image_provider = igExtras.getString("image_provider");
                    imageMediaData.media_id = igExtras.getString("media_id");
                    imageMediaData.media_link = igExtras.getString("media_link");
                    imageMediaData.media_url = igExtras.getString("media_url");
                }

                startDesignTeeActivity(bitmap, imageMediaData);
            }
        }
    }

    /**
     * The temp file is passed as fileToDelete, so it is removed only after Picasso loads it; on a
     * load failure it stays on disk.
     */
    private void onCameraResult(int resultCode, Intent data) {
        // save full image
        Uri fullImageUri = Uri.fromFile(cameraTempFile);
        saveRawImageAndStartDesignTeeActivity(fullImageUri, null, cameraTempFile);
    }

    /**
     * No file is passed for deletion, so the picked album image is left untouched.
     */
    private void onPhotoPickResult(int resultCode, Intent data) {
        Uri selectedImage = data.getData();
        saveRawImageAndStartDesignTeeActivity(selectedImage, null, null);
    }

    /**
     * One progress dialog serves the whole load and is closed by whichever Target callback runs.
     */
    protected void saveRawImageAndStartDesignTeeActivity(Uri imageUri,
            final TeeDesignAttr.ImageMediaData imageMediaData, final File fileToDelete) {
        // save full image to get url
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.LOADING_message), true);
        }

        // the target is kept in a field while the image loads
        rawImageTarget = new Target() {
            // The full-size save runs in the background while the coarse copy is used at once, so
            // DesignTeeActivity can start before the save finishes; a later save error reaches
            // onPhotoPickFailed after photoPicked is set, which finishes that activity.
            @Override
            public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
                // save full image
                new SaveImageAsyncTask(getContext()).execute(loadedImage);

                // resize the image
                Bitmap coarseImage = ImageHelper.resizeAspectFitBitmap(loadedImage, 800, 1200);

                // progress dialog
                mProgressDialog.dismiss();
                // Clearing the field lets the null check above create a fresh dialog on the next
                // call.
                mProgressDialog = null;

                // delete temp file
                if (fileToDelete != null) {
                    //noinspection ResultOfMethodCallIgnored
                    fileToDelete.delete();
                }

                // start Design Tee Activity with coarse image
                startDesignTeeActivity(coarseImage, imageMediaData);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            // The camera temp file is not deleted on this path.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("DesignTeePickSource", "loadImage:onLoadingFailed");
                // Close progress dialog
                mProgressDialog.dismiss();
                mProgressDialog = null;
                onPhotoPickFailed(null);
            }
        };

        // Picasso keeps only a weak reference to a Target, so without the strong reference in
        // rawImageTarget the Target could be collected before either callback runs.
        Picasso.with(getContext()).load(imageUri).into(rawImageTarget);
    }

    /**
     * The activity is started through the host activity, so its result goes to the host with
     * intentCode, not to this fragment's onActivityResult. A null image is the text path, which
     * sets select_style to false instead of passing a picture path.
     */
    protected void startDesignTeeActivity(Bitmap coarseImage, TeeDesignAttr.ImageMediaData imageMediaData) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_create_tee", true);
        Intent selectStyle = new Intent(getActivity(), DesignTeeActivity.class);
        selectStyle.putExtra("select_style_data", bundle);
        selectStyle.putExtra("image_media_data", imageMediaData);

        if (coarseImage != null) {
            Uri coarseImageUri = ImageHelper.getImageUri(getContext(), coarseImage, "coarse_image",
                    Bitmap.CompressFormat.WEBP);

            // When the coarse file cannot be written, the alert path runs and photoPicked stays
            // unchanged, since nothing was launched.
            if (coarseImageUri == null) {
                onPhotoPickFailed(new IOException("Cannot save image"));
                return;
            }
            selectStyle.putExtra("picked_picture", coarseImageUri.getPath());
        } else {
            selectStyle.putExtra("select_style", false);
        }

        photoPicked = true;

        getActivity().startActivityForResult(selectStyle, intentCode);
    }

    /**
     * Only an IOException produces the alert; null or any other exception just finishes the
     * launched design activity, if there is one.
     */
    protected void onPhotoPickFailed(Exception exception) {
        if (photoPicked) {
            // close the activity if needed
            getActivity().finishActivity(intentCode);
        }

        if (exception instanceof IOException) {
            String message = getString(R.string.ALERT_write_image_Fail);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.error);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.yes, null);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }

    /**
     * An inner class rather than a static one, so onPostExecute can report failures to the
     * fragment through onPhotoPickFailed.
     */
    private class SaveImageAsyncTask extends AsyncTask<Bitmap, Void, Void> {
        private Context context;
        private Exception exceptionCaught;

        SaveImageAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            // reset it to null before save, in case if it failed
            AppUtils.setImageSourceFilePath(this.context, null);

            // Only the first bitmap passed to execute is saved.
            Bitmap fullImage = bitmaps[0];
            try {
                Uri fullImageUri = ImageHelper.saveSourceImage(this.context, fullImage);
                AppUtils.setImageSourceFilePath(this.context, fullImageUri);
            } catch (IOException exception) {
                exceptionCaught = exception;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so showing the failure alert from here is
            // allowed.
            if (exceptionCaught != null) {
                onPhotoPickFailed(exceptionCaught);
            }
        }
    }
}
