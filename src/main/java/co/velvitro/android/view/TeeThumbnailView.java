/*
 * Draws a shirt thumbnail by compositing three asynchronously loaded bitmaps: the garment image, a
 * design image placed in a canvas rectangle, and a filter image drawn over the design. All three
 * are combined into one cached bitmap, which onDraw scales to fit. setCloth and setCanvasImage
 * start the loads, and each completion stores its bitmap and calls drawIfAllImagesLoaded, which
 * composes only once all three are present, then drops the sources and invalidates.
 * internalRandomId ties each load to a generation, so results of loads started before clearCache
 * are ignored. Loads that depend on view size wait for the first layout while the width is still
 * zero.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.helper.AssetHelper;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Random;

public class TeeThumbnailView extends View {
    private final String TAG = "TeeThumbnailView";
    private Bitmap teeBackground;
    private Bitmap teeCanvasBackground;
    private Bitmap canvasImage;
    /**
     * Coordinates are in a 320-wide reference space and are scaled by garment width / 320 when
     * composing.
     */
    protected RectF canvasRect;
    private Paint paint;
    /**
     * The composed result and the only thing onDraw paints; while null, nothing is drawn.
     */
    private Bitmap cacheBitmap;
    private Runnable loadCompleteListener;
    /**
     * Generation token captured by each loading listener; changing it invalidates pending loads.
     */
    private int internalRandomId;
    /**
     * Multiplies the fit zoom in onDraw; only init sets it, so it stays 1.0.
     */
    private float designScale;

    public TeeThumbnailView(Context context) {
        super(context);
        init();
    }

    public TeeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        internalRandomId = new Random().nextInt();
        designScale = 1.0f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // default canvas region, replaced by the cloth's region in setCloth
        canvasRect = new RectF(181, 339, 471, 749);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height is free, switch to width
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // When height is not fixed the view is made square from the width.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cacheBitmap == null) {
            return;
        }

        // Maps the cache width onto the padded content width; for 300 px of content and a 640 px
        // cache, zoom is 0.46875.
        float zoom = ((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / cacheBitmap.getWidth()) * designScale;

        canvas.save();
        // Offsets by half the leftover space on each axis so the scaled bitmap is centered in the
        // view.
        canvas.translate((getWidth() - cacheBitmap.getWidth() * zoom) / 2.0f, (getHeight() - cacheBitmap.getHeight() * zoom) / 2.0f);
        canvas.scale(zoom, zoom);
        canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        canvas.restore();
    }

    private boolean allImagesLoaded() {
        return teeCanvasBackground != null && teeBackground != null && canvasImage != null;
    }

    public void setCloth(Cloth cloth) {
        if(cloth==null){
            return;
        }
        Log.d("TeeThumbnailView", "setCloth" + System.identityHashCode(this));
        // The rectangle is replaced before the loads start, so the composite uses this cloth's
        // region.
        canvasRect = cloth.getModelCanvasRect();
        setTeeBackground(cloth.modelImage);
        setCanvasBackground(cloth.modelFilterImage);
    }

    /**
     * Synchronized so completions that arrive together cannot compose or clear the fields at the
     * same time.
     */
    private synchronized void drawIfAllImagesLoaded() {
        if (allImagesLoaded()) {
            Log.d(TAG, "draw to cacheBitmap" + System.identityHashCode(this));
            BitmapDrawable teeBd = new BitmapDrawable(getResources(), teeBackground);
            BitmapDrawable teeCanvasBd = new BitmapDrawable(getResources(), teeCanvasBackground);
            BitmapDrawable canvasBd = new BitmapDrawable(getResources(), canvasImage);

            teeBd.setFilterBitmap(true);
            teeCanvasBd.setFilterBitmap(true);
            canvasBd.setFilterBitmap(true);
            teeBd.setAntiAlias(true);
            teeCanvasBd.setAntiAlias(true);
            canvasBd.setAntiAlias(true);

            teeCanvasBd.setGravity(Gravity.FILL);
            teeBd.setGravity(Gravity.FILL);


            // For a 640 px wide garment the scale is 2.0, so the default rect's left edge of 181
            // becomes 362.
            float canvasScale = (float) teeBd.getIntrinsicWidth() / 320;
            if (cacheBitmap != null) {
                // The previous composite is recycled before being replaced, so nothing else may
                // keep drawing it.
                cacheBitmap.recycle();
            }
            cacheBitmap = Bitmap.createBitmap(teeBd.getIntrinsicWidth(), teeBd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            cacheBitmap.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(cacheBitmap);

            teeBd.setBounds(0, 0, teeBd.getIntrinsicWidth(), teeBd.getIntrinsicHeight());
            // The draw order is garment, then design, then the filter image over the design with
            // the same bounds.
            teeBd.draw(canvas);

            canvasBd.setBounds(Math.round(canvasRect.left * canvasScale), Math.round(canvasRect.top * canvasScale), Math.round(canvasRect.right * canvasScale), Math.round(canvasRect.bottom * canvasScale));
            canvasBd.draw(canvas);

            teeCanvasBd.setBounds(canvasBd.getBounds());
            teeCanvasBd.draw(canvas);

            //help gc
            teeBackground = null;
            teeCanvasBackground = null;
            canvasImage = null;

            // The completion callback fires once and is then cleared.
            if (loadCompleteListener != null) {
                loadCompleteListener.run();
                loadCompleteListener = null;
            }

            this.invalidate();
        }
    }

    /**
     * Starts a new generation and drops all bitmaps without recycling or invalidating; the old
     * frame stays on screen until the next draw, which paints nothing.
     */
    public void clearCache() {
        internalRandomId = new Random().nextInt();
        teeBackground = null;
        teeCanvasBackground = null;
        canvasImage = null;
        cacheBitmap = null;
    }

    public void setLoadCompleteListener(Runnable loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    /**
     * Requests the view size capped at 640 px per side.
     */
    private ImageSize getFitImageSize() {
        return new ImageSize(Math.min(getWidth(), 640),
                Math.min(getHeight(), 640));
    }

    private void adaptiveSizeLoadImage(final String loadUrl, final ImageLoadingListener imgListener) {
        // A zero width means the view has not been laid out, so the load waits for the first
        // layout to get a real target size.
        if (getWidth() != 0) {
            AssetHelper.loadImageBitmap(getContext(), loadUrl, getFitImageSize(), imgListener);
        } else {
            this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The first layout gives the size; later layouts must not load again.
                    v.removeOnLayoutChangeListener(this);
                    Log.d(TAG, getFitImageSize().toString());
                    AssetHelper.loadImageBitmap(getContext(), loadUrl,
                            getFitImageSize(), imgListener);
                }
            });
        }
    }

    // ignores results of loads started before the last clearCache()
    private abstract class ValidatedLoadingListener extends SimpleImageLoadingListener {
        /**
         * Snapshot of internalRandomId when the load was requested.
         */
        private int identifier;

        ValidatedLoadingListener() {
            identifier = internalRandomId;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A mismatch means clearCache ran after the request, so the bitmap is discarded.
            if (identifier == internalRandomId) {
                onValidatedImageLoaded(loadedImage);
            }
        }

        public abstract void onValidatedImageLoaded(Bitmap bitmap);
    }

    protected void setTeeBackground(String url) {
        // Falls back to a bundled drawable when the cloth has no model image.
        if (url == null) {
            url = "drawable://2131233238";
        }
        adaptiveSizeLoadImage(url, new ValidatedLoadingListener() {
            @Override
            public void onValidatedImageLoaded(Bitmap bitmap) {
                teeBackground = bitmap;
                drawIfAllImagesLoaded();
            }
        });
    }

    protected void setCanvasBackground(String url) {
        if (url == null) {
            url = "drawable://2131233239";
        }
        // The filter image is loaded with no target size and does not wait for layout.
        AssetHelper.loadImageBitmap(getContext(), url, null, new ValidatedLoadingListener() {
            @Override
            public void onValidatedImageLoaded(Bitmap bitmap) {
                teeCanvasBackground = bitmap;
                drawIfAllImagesLoaded();
            }
        });
    }

    public void setCanvasImage(String url) {
        adaptiveSizeLoadImage(url, new ValidatedLoadingListener() {
            @Override
            public void onValidatedImageLoaded(Bitmap bitmap) {
                Log.d(TAG, "setCanvasImage url " + System.identityHashCode(TeeThumbnailView.this));
                canvasImage = bitmap;
                drawIfAllImagesLoaded();
            }
        });
    }

    /**
     * Stores the bitmap directly with no generation check, so it is used even after a clearCache.
     */
    public void setCanvasImage(Bitmap bitmap) {
        Log.d(TAG, "setCanvasImage bitmap " + System.identityHashCode(this));
        this.canvasImage = bitmap;
        drawIfAllImagesLoaded();
    }
}
