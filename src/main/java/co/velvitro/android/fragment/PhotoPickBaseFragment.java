/*
 * Starts the system picker for images. onActivityResult then decodes the returned content URI to a
 * Bitmap, centre-crops it through ImageHelper, and hands it with an empty Bundle to the listener.
 * Either this fragment, through a subclass that implements the listener, or its activity must be a
 * SimplePickPhotoListener; otherwise the cast in getListener throws ClassCastException.
 */
package co.velvitro.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import co.velvitro.android.helper.ImageHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a profile photo from the gallery. The picked photo goes to this fragment when it is a
 * SimplePickPhotoListener (a subclass), else to the host activity (used headless there).
 */
public class PhotoPickBaseFragment extends Fragment {

    public interface SimplePickPhotoListener {
        void onPhotoPicked(Bitmap bitmap, Bundle bundle);
        void onPhotoPickFailed();
    }

    private static final int PICK_PHOTO_REQUEST = 101;
    /** Profile photos are kept as a centre-cropped square of this size. */
    private static final int PHOTO_SIZE = 400;

    public void startChoosePhotoIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // under PICK_PHOTO_REQUEST.
        startActivityForResult(intent, PICK_PHOTO_REQUEST);
    }

    private SimplePickPhotoListener getListener() {
        if (this instanceof SimplePickPhotoListener) {
            return (SimplePickPhotoListener) this;
        }
        return (SimplePickPhotoListener) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick, or an intent without a URI return here silently,
        // and no listener is called.
        if (requestCode != PICK_PHOTO_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            // A URI that cannot be opened throws FileNotFoundException, which is an IOException
            // and is caught below.
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("PhotoPickBaseFragment", "cannot read " + data.getData(), e);
        }
        // A null bitmap covers both an unreadable stream and bytes that BitmapFactory could not
        // decode, so both report a failure.
        if (bitmap == null) {
            getListener().onPhotoPickFailed();
        } else {
            // The decoded bitmap becomes a 400 by 400 centre crop before it reaches the listener.
            getListener().onPhotoPicked(ImageHelper.resizeCenterCropBitmap(bitmap, PHOTO_SIZE, PHOTO_SIZE), new Bundle());
        }
    }
}
