package co.velvitro.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import co.velvitro.android.helper.AssetHelper;
import co.velvitro.android.model.DatasetViewFrame;
import co.velvitro.android.model.DatasetViewPosition;
import co.velvitro.android.model.TeeDataSet;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * The picture of a design, laid out by TeeView on the dataset's image frame. The picture first
 * covers the frame (centre crop), then gets the dataset transformation: imageScale times that
 * size, imageRotation in degrees about its centre, and imageTranslation in dataset units from the
 * frame centre. A mask image, when the dataset names one, keeps only the picture under the mask's
 * opaque pixels. Without a picture the dataset's default image is shown.
 * While TeeView is in image mode, one finger drags the picture and two fingers pinch and rotate
 * it.
 */
public class MaskedImageView extends ImageView {

    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 10f;

    private final DatasetViewFrame imagePosition;
    private final TeeView teeView;

    /**
     * The picture set by the caller (original or filtered); null until one is set.
     */
    private Bitmap imageBitmap;
    private Bitmap defaultBitmap;
    private String maskName;
    private Bitmap maskBitmap;

    // Transformation: translation in dataset units, rotation in degrees, scale relative to cover
    private float translationX;
    private float translationY;
    private float rotation;
    private float scale = 1f;

    private final Matrix drawMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect viewRect = new Rect();

    // Gesture state: the first two pointers' ids and their last positions
    private int firstPointerId = -1;
    private int secondPointerId = -1;
    private float lastX0, lastY0, lastX1, lastY1;

    public MaskedImageView(Context context, DatasetViewFrame imagePosition, String imageDefault, String mask, TeeView teeView) {
        super(context);
        this.imagePosition = imagePosition;
        this.teeView = teeView;
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (imageDefault != null && !imageDefault.equals("")) {
            AssetHelper.loadImageBitmap(context, imageDefault, null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    defaultBitmap = loadedImage;
                    invalidate();
                }
            });
        }
        setMask(mask);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        super.setImageBitmap(bitmap);
        invalidate();
    }

    /**
     * The picture currently set (filtered if a filter was applied), without mask or
     * transformation; null when none is set.
     */
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * The picture as it goes into the design, before mask and transformation, for upload with the
     * design; null when there is none or the dataset hides the image.
     */
    public Bitmap getRawImage() {
        if (getVisibility() != VISIBLE) {
            return null;
        }
        return imageBitmap;
    }

    /**
     * Loads the named mask (asset, downloaded asset or URL). Null or "" removes the mask.
     */
    public void setMask(final String mask) {
        if (mask == null ? maskName == null : mask.equals(maskName)) {
            return;
        }
        maskName = mask;
        maskBitmap = null;
        invalidate();
        if (mask == null || mask.equals("")) {
            return;
        }
        AssetHelper.loadImageBitmap(getContext(), mask, null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A later setMask may have replaced this one while it was loading.
                if (mask.equals(maskName)) {
                    maskBitmap = loadedImage;
                    invalidate();
                }
            }
        });
    }

    public void applyTransformation(DatasetViewPosition translation, float rotation, float scale) {
        if (translation != null && translation.size() >= 2) {
            translationX = translation.getX();
            translationY = translation.getY();
        } else {
            translationX = 0;
            translationY = 0;
        }
        this.rotation = rotation;
        this.scale = scale > 0 ? scale : 1f;
        invalidate();
    }

    /**
     * Writes the current transformation back into the dataset.
     */
    public void updateTeeDatasetTransformation(TeeDataSet teeDataset) {
        if (teeDataset.imageTranslation == null || teeDataset.imageTranslation.size() < 2) {
            teeDataset.imageTranslation = new DatasetViewPosition();
            teeDataset.imageTranslation.add(0f);
            teeDataset.imageTranslation.add(0f);
        }
        teeDataset.imageTranslation.setX(translationX);
        teeDataset.imageTranslation.setY(translationY);
        teeDataset.imageRotation = rotation;
        teeDataset.imageScale = scale;
    }

    /**
     * Pixels per dataset unit, from the laid-out width of the image frame.
     */
    private float pixelsPerUnit() {
        DatasetViewFrame frame = imagePosition;
        if (teeView != null && teeView.teeDataset != null && teeView.teeDataset.imagePosition != null) {
            frame = teeView.teeDataset.imagePosition;
        }
        if (frame == null || frame.size() < 4 || frame.getWidth() <= 0) {
            return 1f;
        }
        return getWidth() / frame.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = imageBitmap != null ? imageBitmap : defaultBitmap;
        int width = getWidth();
        int height = getHeight();
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        float unit = pixelsPerUnit();
        float cover = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        drawMatrix.reset();
        drawMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        drawMatrix.postScale(cover * scale, cover * scale);
        drawMatrix.postRotate(rotation);
        drawMatrix.postTranslate(width / 2f + translationX * unit, height / 2f + translationY * unit);

        int layer = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        if (maskBitmap != null) {
            viewRect.set(0, 0, width, height);
            canvas.drawBitmap(maskBitmap, null, viewRect, maskPaint);
        }
        canvas.restoreToCount(layer);
    }

    /**
     * Only moves the picture while TeeView is editing the image; otherwise the touch is left to
     * TeeView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (teeView != null && !teeView.isImageEditing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                startGesture(ev, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startGesture(ev, ev.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                moveGesture(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = -1;
                secondPointerId = -1;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Picks the first two pointers, leaving out the one at skipIndex (a pointer going up), and
     * records their positions.
     */
    private void startGesture(MotionEvent ev, int skipIndex) {
        firstPointerId = -1;
        secondPointerId = -1;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            if (firstPointerId == -1) {
                firstPointerId = ev.getPointerId(i);
                lastX0 = ev.getX(i);
                lastY0 = ev.getY(i);
            } else if (secondPointerId == -1) {
                secondPointerId = ev.getPointerId(i);
                lastX1 = ev.getX(i);
                lastY1 = ev.getY(i);
            }
        }
    }

    private void moveGesture(MotionEvent ev) {
        int index0 = firstPointerId == -1 ? -1 : ev.findPointerIndex(firstPointerId);
        if (index0 < 0) return;
        float x0 = ev.getX(index0);
        float y0 = ev.getY(index0);
        float unit = pixelsPerUnit();
        int index1 = secondPointerId == -1 ? -1 : ev.findPointerIndex(secondPointerId);
        if (index1 < 0) {
            translationX += (x0 - lastX0) / unit;
            translationY += (y0 - lastY0) / unit;
        } else {
            float x1 = ev.getX(index1);
            float y1 = ev.getY(index1);
            // The midpoint moves the picture, the distance scales it and the angle turns it.
            translationX += ((x0 + x1) - (lastX0 + lastX1)) / 2f / unit;
            translationY += ((y0 + y1) - (lastY0 + lastY1)) / 2f / unit;
            float lastDistance = (float) Math.hypot(lastX1 - lastX0, lastY1 - lastY0);
            float distance = (float) Math.hypot(x1 - x0, y1 - y0);
            if (lastDistance > 0 && distance > 0) {
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * distance / lastDistance));
            }
            double lastAngle = Math.atan2(lastY1 - lastY0, lastX1 - lastX0);
            double angle = Math.atan2(y1 - y0, x1 - x0);
            double turn = angle - lastAngle;
            // atan2 jumps by a full turn across the negative x axis.
            if (turn > Math.PI) turn -= 2 * Math.PI;
            if (turn < -Math.PI) turn += 2 * Math.PI;
            rotation += (float) Math.toDegrees(turn);
            lastX1 = x1;
            lastY1 = y1;
        }
        lastX0 = x0;
        lastY0 = y0;
        invalidate();
    }
}
