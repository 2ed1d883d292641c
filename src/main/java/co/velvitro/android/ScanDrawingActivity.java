/*
 * Takes a photo with the camera app, finds the four corners of the drawing on a downsampled
 * preview and lets the user adjust them. It then shows a perspective-corrected crop with an
 * exposure slider. On done, it repeats the crop and applies a GPU scanner filter to the
 * full-resolution file on a background thread. State decides which options menu is inflated and
 * what Back does: cropPreview moves to COLOR_CORRECTION and backToCropping returns to CROP_ADJUST.
 * The PerspectiveTransformer built from the preview is kept in a field and reused in scannerDone,
 * where its corners are scaled by the width ratio. The camera file path survives recreation
 * through the saved state and is deleted once the activity is finishing.
 */
package co.velvitro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import co.velvitro.BitmapConverter;
import co.velvitro.LsdSquare;
import co.velvitro.Quadrilateral;
import co.velvitro.android.helper.Geometry;
import co.velvitro.android.helper.ImageFilterHelper;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.view.CropQuadView;
import co.velvitro.androidGPUImageFilters.GPUImageScannerFilter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

public class ScanDrawingActivity
    extends BaseActivity {

    private CropQuadView quadView;
    private GPUImageView croppedImageView;
    private SeekBar exposureSeekbar;
    private ViewSwitcher viewSwitcher;
    /**
     * Holds the latest seek bar progress, seeded with 50 so the debounced subscriber always has a
     * current value.
     */
    private BehaviorSubject<Integer> seekbarSubject = BehaviorSubject.create(50);
    private Subscription seekbarSubscription;
    /**
     * Downsampled, orientation-fixed photo that is shown for corner picking and cropped for the
     * preview; once it is non-null, onStop ends the activity.
     */
    private Bitmap previewBitmap;
    private GPUImageScannerFilter filter;
    /**
     * Full-size photo written by the camera app; scannerDone reads it again and onDestroy deletes
     * it.
     */
    private File cameraFile;
    /**
     * Set in cropPreview from the preview's size and corners; scannerDone reuses it on the
     * full-resolution bitmap.
     */
    private PerspectiveTransformer transformer;
    private State state;

    private enum State {
        CROP_ADJUST, COLOR_CORRECTION
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = State.CROP_ADJUST;
        setContentView(R.layout.activity_paper_crop);
        bindView();
        filter = new GPUImageScannerFilter(this);
        // With components of 1 in GPUImage's 0 to 1 colour range, the area around the
        // CENTER_INSIDE image is white.
        croppedImageView.setBackgroundColor(1, 1, 1);
        croppedImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // This on-screen filter is the one whose exposure the slider subscription changes.
        croppedImageView.setFilter(filter);

        // Only a fresh start launches the camera; after recreation the path is restored and the
        // camera result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            startTakePhotoIntent();
        } else {
            cameraFile = (File) savedInstanceState.getSerializable("state_uri");
        }
    }

    private void bindView() {
        quadView = (CropQuadView) findViewById(R.id.quad_view);
        croppedImageView = (GPUImageView) findViewById(R.id.cropped_image);
        exposureSeekbar = (SeekBar) findViewById(R.id.scanner_filter_seekbar);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.crop_image_switcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Before a photo is loaded, onStop also runs while the camera app is in front, and the
        // activity must stay alive to receive its result.
        if (previewBitmap != null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (seekbarSubscription != null) {
            seekbarSubscription.unsubscribe();
        }
        // The file is kept on configuration changes because a recreated instance restores the same
        // path from the bundle.
        if (isFinishing()) {
            if (cameraFile != null) {
                cameraFile.delete();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putSerializable("state_uri", cameraFile);
    }

    private void startTakePhotoIntent() {
        try {
            Pair<Intent, File> result = ImageHelper.createCameraIntent(this);
            cameraFile = result.second;
            // Request code 2 is the one onActivityResult accepts.
            startActivityForResult(result.first, 2);
        } catch (IOException e) {
            Log.e("PaperCropActivity", "IOException on create file for camera", e);
            // Without a file there is nothing to capture into, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or any other request closes the screen.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Only the preview is decoded at reduced size (1200 by 1200 bound); scannerDone
            // decodes the full file again.
            Bitmap bitmap = ImageHelper.decodeSampledBitmapFromFile(cameraFile.getPath(), 1200, 1200);
            Bitmap rotateImage = ImageHelper.getBitmapWithOrientationFix(bitmap, cameraFile.getPath());
            // The orientation helper may return its input unchanged, so the original is recycled
            // only when a new bitmap was made.
            if (rotateImage != bitmap) {
                bitmap.recycle();
            }
            quadView.setImage(rotateImage);
            showCorner(rotateImage);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Runs again after each invalidateOptionsMenu, so the menu follows the current state.
        switch (state) {
            case CROP_ADJUST:
                inflater.inflate(R.menu.paper_scan_crop, menu);
                break;
            case COLOR_CORRECTION:
                inflater.inflate(R.menu.paper_scan_color_correct, menu);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_color_correct_done:
                scannerDone();
                return true;
            case R.id.menu_crop:
                // A crop with invalid points is ignored silently.
                if (quadView.isPointsValid()) {
                    cropPreview();
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In the colour step, Back returns to corner adjusting instead of leaving the screen.
        if (state == State.COLOR_CORRECTION) {
            backToCropping();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Go back from color correction to corner adjusting.
     */
    private void backToCropping() {
        viewSwitcher.showPrevious();
        state = State.CROP_ADJUST;
        invalidateOptionsMenu();
    }

    /**
     * crop preview, show seek bar for adjusting result.
     */
    private void cropPreview() {
        // Corners are in preview coordinates. The 0.005 inset trims half a percent per side, for
        // example a 1000 pixel wide crop loses 5 pixels on each edge.
        transformer = new PerspectiveTransformer(
                previewBitmap.getWidth(),
                previewBitmap.getHeight(),
                quadView.getPointsQuad(),
                0.005f);
        Bitmap croppedPhoto;
        try {
            croppedPhoto = transformer.perspectiveTransform(previewBitmap);
        } catch (IllegalArgumentException e) {
            // The screen stays in the crop step so the user can move the corners.
            Toast.makeText(this, "Invalid corners", Toast.LENGTH_SHORT).show();
            return;
        }
        viewSwitcher.showNext();
        // Each crop sets a new listener, and every progress change is pushed into the subject.
        exposureSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekbarSubject.onNext(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        croppedImageView.setImage(croppedPhoto);
        // Exposure is applied only after the value has been stable for 200 ms, so dragging does
        // not re-render on every step.
        // A second crop replaces the first one's subscription.
        if (seekbarSubscription != null) {
            seekbarSubscription.unsubscribe();
        }
        seekbarSubscription = seekbarSubject.debounce(200, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer progress) {
                        // Maps progress 0 to 100 onto exposure -1 to 1, the same mapping that
                        // makeScannerFilter uses for the final render.
                        filter.setExposure(ImageFilterHelper.interpolate(progress, -1.0f, 1.0f));
                        croppedImageView.requestRender();
                    }
                });
        // The state changes before the menu is invalidated, so the colour-correction menu is
        // inflated.
        state = State.COLOR_CORRECTION;
        invalidateOptionsMenu();
    }

    /**
     * Do the real work on a background thread.
     */
    private void scannerDone() {
        // Hidden again in both the success and the error callbacks.
        showLoadingDialog();
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // Full-resolution decode of the camera file, not the preview.
                Bitmap rawTexture = BitmapFactory.decodeFile(cameraFile.getPath());
                _logBitmap(rawTexture, "raw file");
                Bitmap fixedTexture = ImageHelper.getBitmapWithOrientationFix(rawTexture, cameraFile.getPath());
                if (rawTexture != fixedTexture) {
                    rawTexture.recycle();
                }
                // The transformer scales the preview corners by this bitmap's width over the
                // preview width.
                Bitmap croppedPhoto = transformer.perspectiveTransform(fixedTexture);
                fixedTexture.recycle();
                _logBitmap(croppedPhoto, "croppedPhoto");
                Bitmap colorCorrectedPhoto;
                try {
                    // Uses the slider's current progress, not the debounced value.
                    colorCorrectedPhoto = scannerFilterCorrection(croppedPhoto, exposureSeekbar.getProgress());
                    croppedPhoto.recycle();
                } catch (PixelBuffer.GLSurfaceOOM e) {
                    colorCorrectedPhoto = croppedPhoto;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ScanDrawingActivity.this, "Not enough memory for brightness correction.  You may tune it later when you design your tee.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                _logBitmap(colorCorrectedPhoto, "colorCorrectedPhoto");
                subscriber.onNext(colorCorrectedPhoto);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        ((Velvitro) getApplication()).setPickedPicture(bitmap);
                        hideLoadingDialog();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The picture could not be read or transformed; the user can try again.
                        Log.e("PaperCropActivity", "scanner failed", e);
                        hideLoadingDialog();
                        Toast.makeText(ScanDrawingActivity.this, R.string.ALERT_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Debug log of a bitmap's size at a named step.
     */
    private static void _logBitmap(Bitmap bitmap, String message) {
        Log.d("PaperCropActivity", String.format("Bitmap info [%s]: w %d  h %d", message, bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * Maps a four-corner quad on a preview-sized image onto an upright rectangle, then trims an
     * inset border. The width comes from the bottom edge, and the height comes from an estimated
     * width-to-height ratio or from the right edge. configTransform fills matrix, targetW and
     * targetH, which perspectiveTransform then uses. These fields are overwritten on every call.
     */
    public static class PerspectiveTransformer {
        private Matrix matrix;
        private int targetW;
        private int targetH;
        private int previewW;
        private int previewH;
        private Quadrilateral quad;
        private float insetRatio;
        /**
         * to account for situation such as near parallel horizontal lines, it is hard to tell wh ratio
         * Use -1 to denote invalid.
         */
        private float whRatio;


        /**
         * Construct a configured perspective transformer
         *
         * @param insetRatio 0.01 crop 1% border into the result photo.
         */
        public PerspectiveTransformer(int previewW, int previewH, Quadrilateral quad, float insetRatio) {
            this.previewW = previewW;
            this.previewH = previewH;
            this.quad = quad;
            this.insetRatio = insetRatio;

            matrix = new Matrix();
            try {
                // Ratio is estimated about the preview centre, with integer halves of the preview
                // size.
                whRatio = Geometry.getPerspectiveDeformedWtoH(this.quad, previewW / 2, previewH / 2);
                Log.e("PaperCropActivity", "whRatio " + whRatio);
            } catch (IllegalArgumentException e) {
                // -1 makes configTransform fall back to the right edge's vertical span.
                whRatio = -1;
                Log.e("PaperCropActivity", "cannot compute whRatio. Falling back");
            }
        }

        private boolean configTransform(final Bitmap currentBitmap) {
            // Factor from preview to this bitmap, for example a 900 wide preview and a 3600 wide
            // photo give 4.
            float scale = (float) currentBitmap.getWidth() / previewW;

            // Horizontal span of the bottom edge, for example br.x 800 and bl.x 100 at scale 4
            // give 2800.
            targetW = Math.round((quad.br.x - quad.bl.x) * scale);
            if (whRatio != -1) {
                // use perspective comp
                targetH = (int) (targetW / whRatio);
            } else {
                // assume dx = 0
                targetH = (int) ((quad.br.y - quad.tr.y) * scale);
            }
            // A quad whose bottom-right lies left of its bottom-left, or a zero span, yields a
            // non-positive size and is rejected before any allocation.
            if (targetH <= 0 || targetW <= 0) {
                return false;
            }

            // transform in this order:
            //  1. target mask to corners
            float[] source =
                    {quad.tl.x * scale, quad.tl.y * scale,
                            quad.tr.x * scale, quad.tr.y * scale,
                            quad.br.x * scale, quad.br.y * scale,
                            quad.bl.x * scale, quad.bl.y * scale};
            float[] target = {
                    0, 0,
                    targetW, 0,
                    targetW, targetH,
                    0, targetH
            };
            // setPolyToPoly returns false when no mapping fits the four point pairs.
            if (!matrix.setPolyToPoly(source, 0, target, 0, 4)) {
                return false;
            }
            //  2. inset image by a ratio
            float dx = targetW * insetRatio;
            float dy = targetH * insetRatio;
            float[] insetQuadSrc = {
                    dx, dy,
                    targetW - dx, dy,
                    targetW - dx, targetH - dy,
                    dx, targetH - dy
            };
            // The compound assignment truncates to int, for example 2800 with dx 14 becomes 2772.
            targetW -= dx * 2;
            targetH -= dy * 2;
            float[] insetQuadTarget = {0, 0,
                    targetW, 0,
                    targetW, targetH,
                    0, targetH};
            Matrix translationMatrix = new Matrix();
            // Maps the inset rectangle to the origin, a shift by minus dx and minus dy, applied
            // after the corner mapping through postConcat.
            translationMatrix.setPolyToPoly(insetQuadSrc, 0, insetQuadTarget, 0, 4);
            return matrix.postConcat(translationMatrix);
        }

        /**
         * @param bitmap bitmap to be croped
         * @return cropped bitmap
         * @throws IllegalArgumentException if corners are invalid
         */
        public Bitmap perspectiveTransform(Bitmap bitmap)
                throws IllegalArgumentException {
            // cropPreview catches this exception to show "Invalid corners".
            if (!configTransform(bitmap)) {
                throw new IllegalArgumentException("invalid corners");
            }
            // Anything the matrix maps outside targetW by targetH is clipped.
            Bitmap output = Bitmap.createBitmap(targetW, targetH,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Bitmap filtering smooths resampling under the perspective matrix.
            paint.setFilterBitmap(true);

            canvas.drawBitmap(bitmap, matrix, paint);
            return output;
        }

    }

    public void showCorner(Bitmap image) {
        // Kept for cropPreview, which builds the transformer from this bitmap's size.
        previewBitmap = image;
        Quadrilateral foundCorner = findCornerBitmap(image);
        quadView.setPoints(foundCorner);
        quadView.setVisibility(View.VISIBLE);
    }

    public static Quadrilateral findCornerBitmap(Bitmap image) {
        // Scale passed to the corner finder, for example a 1200 pixel wide image gives 0.14.
        double ratio = 168 / (double) image.getWidth();
        // One grey byte per pixel, with width and height passed alongside.
        byte[] gray = BitmapConverter.ARGB2Gray(image);
        Log.i("LsdSquareFinder", "first byte " + gray[0]);
        return LsdSquare.findCorner(gray, image.getWidth(), image.getHeight(), ratio);
    }

    /**
     * Make a scanner filter with the right exposure
     * @param exposureProgress 0-100 before interpolation
     * @return the made scanner filter
     */
    private GPUImageScannerFilter makeScannerFilter(int exposureProgress) {
        // A new filter for the offscreen renderer, separate from the on-screen one.
        GPUImageScannerFilter retFilter = new GPUImageScannerFilter(this);
        retFilter.setExposure(ImageFilterHelper.interpolate(exposureProgress, -1.0f, 1.0f));
        return retFilter;
    }

    /**
     * Make scanner corrections to the input bitmap.
     * It will create a PixelBuffer based GLSurface that render the photo by a scanner filter
     * @param input bitmap to be corrected
     * @return corrected bitmap
     */

    private Bitmap scannerFilterCorrection(Bitmap input, int exposureProgress) {
        GPUImageRenderer renderer = new GPUImageRenderer(makeScannerFilter(exposureProgress));
        // The false argument leaves recycling the input to the caller, which scannerDone does
        // after this returns.
        renderer.setImageBitmap(input, false);
        PixelBuffer pixelBuffer = new PixelBuffer(input.getWidth(), input.getHeight());
        pixelBuffer.setRenderer(renderer);
        Bitmap ret = pixelBuffer.getBitmap();
        // Frees the offscreen GL surface once its pixels are read into the returned bitmap.
        pixelBuffer.destroy();
        return ret;
    }

}
