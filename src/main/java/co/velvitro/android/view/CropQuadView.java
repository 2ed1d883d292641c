/*
 * Lets the user adjust the four corners of a quadrilateral over a bitmap. The bitmap is fitted
 * into the view with padding that keeps its aspect ratio and leaves at least minPadding on every
 * side. setPoints takes a quadrilateral in bitmap pixels, scales it to the screen and places four
 * draggable handle views; getPointsQuad scales the handles back to bitmap pixels. dispatchDraw
 * paints the bitmap and the lines joining the handles. Each handle's touch listener moves it,
 * shows a magnifier while dragging and recolors the lines by isPointsValid on release. setImage
 * must come before setPoints, because placing handles reads the bitmap width.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import co.velvitro.Quadrilateral;
import co.velvitro.android.R;

public class CropQuadView extends FrameLayout {

    /**
     * Handles in clockwise order top-left, top-right, bottom-right, bottom-left, as
     * updatePointsPosition places them; dispatchDraw and setLineVecs rely on this order to join
     * neighbours.
     */
    private ImageView corners[] = new ImageView[4];
    private Bitmap bitmap;
    private Paint paint;
    /**
     * hPadding and vPadding are the gaps between the view edge and the drawn bitmap; minPadding is
     * the smallest allowed gap.
     */
    private int hPadding,vPadding,minPadding;
    private Rect dst;
    /**
     * cornerR is half a handle's measured width, the offset from a handle's top-left to its
     * centre.
     */
    private int cornerPadding, cornerR;
    private Quadrilateral quadrilateral;
    private float screenScale;

    public CropQuadView(Context context) {
        this(context, null);
    }

    public CropQuadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropQuadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        cornerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        minPadding = (int) (0.5f * getResources().getDimension(R.dimen.magnifying_glass_radius));
        corners[0] = getPointerView(0,0);
        corners[1] = getPointerView(getWidth(),0);
        corners[2] = getPointerView(0,getHeight());
        corners[3] = getPointerView(getWidth(),getHeight());
        for(ImageView corner : corners) {
            this.addView(corner);
            corner.setVisibility(INVISIBLE);
        }
        initPaint();
        setClipToPadding(false);
    }

    /**
     * Letterboxes the bitmap inside the area left after minPadding on each side. The side that
     * would overflow gets minPadding, and the other side is centred with rounding. For example, a
     * 1000x1000 view, minPadding 50 and a 400x800 bitmap: ratio 0.5 is below 900/900, so hPadding
     * = truncated (900 - 450) / 2 + 0.5 = 225, plus 50 = 275, and vPadding = 50, leaving a 450x900
     * image area.
     */
    public void configBitmapOffset(int viewWidth, int viewHeight, Bitmap bitmap){
        int maximumH = minPadding;
        int maximumV = minPadding;
        double bitmapRatio = 1.0*bitmap.getWidth()/bitmap.getHeight();
        double viewRatio = 1.0*(viewWidth - maximumH*2)/(viewHeight - maximumV*2);
        if (bitmapRatio < viewRatio) {
            hPadding = (int) (
                    (viewWidth - maximumH * 2 - (viewHeight - maximumV * 2) * bitmapRatio) / 2.0 + 0.5
            ) + maximumH;
            vPadding = maximumV;
        } else {
            hPadding = maximumH;
            vPadding = (int) (
                    (viewHeight - maximumV * 2 - (viewWidth - maximumH * 2) * (1 / bitmapRatio)) / 2.0 + 0.5
            ) + maximumV;
        }

    }

    private void updatePadding(int width, int height) {
        if(bitmap == null) return;
        configBitmapOffset(width, height, bitmap);

        // The padding also makes the FrameLayout lay the handles out at the image's top-left, so a
        // handle's translation is measured from the bitmap origin.
        setPadding(hPadding,vPadding,hPadding,vPadding);
        // dst is the screen rectangle that dispatchDraw stretches the bitmap into.
        dst = new Rect(hPadding, vPadding, width - hPadding, height - vPadding);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        cornerR = corners[0].getMeasuredWidth() / 2;

        if(changed && bitmap != null){
            updatePadding(r - l, b - t);
        }

        // Padding is recomputed only when the bounds change, but handles are re-placed from the
        // stored quadrilateral on every layout pass.
        if(quadrilateral != null) {
            updatePointsPosition(r - l);
        }
        super.onLayout(changed, l, t, r, b);
    }


    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        if(getWidth() > 0) {
            updatePadding(getWidth(), getHeight());
        }
        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(),R.color.paper_crop_valid));
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
    }

    /**
     * Each corner must lie on its own side of the centroid of the four handles. For example,
     * corners (0,0), (10,0), (10,10), (0,10) average to (5,5) and pass; dragging the top-left
     * handle to (6,1) fails because 6 is not below 5. Top-left positions are compared, which
     * shifts every point and the centroid by the same cornerR.
     */
    public boolean isPointsValid() {
        PointF tl = new PointF(corners[0].getX(), corners[0].getY());
        PointF tr = new PointF(corners[1].getX(), corners[1].getY());
        PointF br = new PointF(corners[2].getX(), corners[2].getY());
        PointF bl = new PointF(corners[3].getX(), corners[3].getY());

        PointF center = new PointF();
        for(PointF corner : new PointF[]{tl,tr,br,bl}) {
            center.x += corner.x / 4;
            center.y += corner.y / 4;
        }
        boolean valid = true;
        valid = valid && tl.x < center.x && tl.y < center.y;
        valid = valid && tr.x > center.x && tr.y < center.y;
        valid = valid && br.x > center.x && br.y > center.y;
        valid = valid && bl.x < center.x && bl.y > center.y;
        return valid;
    }

    /**
     * Adding cornerR to each translation gives the handle centre relative to the bitmap origin in
     * screen pixels; dividing by screenScale returns bitmap pixels, reversing
     * updatePointsPosition.
     */
    public Quadrilateral getPointsQuad() {
        float x1 = cornerR + corners[0].getTranslationX();
        float y1 = cornerR + corners[0].getTranslationY();
        float x2 = cornerR + corners[1].getTranslationX();
        float y2 = cornerR + corners[1].getTranslationY();
        float x3 = cornerR + corners[2].getTranslationX();
        float y3 = cornerR + corners[2].getTranslationY();
        float x4 = cornerR + corners[3].getTranslationX();
        float y4 = cornerR + corners[3].getTranslationY();

        Quadrilateral quadDisplay = new Quadrilateral(x1,y1,x2,y2,x3,y3,x4,y4);
        return quadDisplay.scale(1/screenScale);
    }

    /**
     * Shows the handles; they are placed now if the view has a width, otherwise in the next
     * onLayout.
     */
    public void setPoints(Quadrilateral quad) {
        quadrilateral = quad;
        for(ImageView corner : corners) {
            corner.setVisibility(VISIBLE);
        }

        if(getWidth() != 0) {
            updatePointsPosition(getWidth());
        }
    }

    private void updatePointsPosition(int viewWidth) {
        // Displayed bitmap width over real width; a 450px image area and a 400px bitmap give
        // 1.125.
        screenScale = 1.0f * (1.0f * viewWidth - 2 * hPadding) / bitmap.getWidth();
        Quadrilateral quadDisplay = quadrilateral.scale(screenScale);
        corners[0].setTranslationX(quadDisplay.tl.x - cornerR);
        corners[0].setTranslationY(quadDisplay.tl.y - cornerR);
        corners[1].setTranslationX(quadDisplay.tr.x - cornerR);
        corners[1].setTranslationY(quadDisplay.tr.y - cornerR);
        corners[2].setTranslationX(quadDisplay.br.x - cornerR);
        corners[2].setTranslationY(quadDisplay.br.y - cornerR);
        corners[3].setTranslationX(quadDisplay.bl.x - cornerR);
        corners[3].setTranslationY(quadDisplay.bl.y - cornerR);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Draws the bitmap first, then the outline, then the handle children through super, so the
        // handles sit above the lines. Each line joins handle i to handle i+1, and the last wraps
        // back to the first to close the outline.
        if(bitmap != null){
            canvas.drawBitmap(bitmap,null, dst,null);
        }
        for(int i=0; i<corners.length; i++) {
            ImageView a = corners[i];
            ImageView b = corners[(i+1)%corners.length];
            canvas.drawLine(a.getX()+cornerR,a.getY()+cornerR,b.getX()+cornerR,b.getY()+cornerR,paint);
        }
        super.dispatchDraw(canvas);
    }

    private ImageView getPointerView(int x, int y) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(R.drawable.paper_crop_circle);
        imageView.setPadding(cornerPadding,cornerPadding,cornerPadding,cornerPadding);
        imageView.setX(x);
        imageView.setY(y);
        // Each handle gets its own listener, so drag state and the magnifier are kept per handle.
        imageView.setOnTouchListener(new CornerTouchListener());
        return imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Drags one handle and drives a magnifier that is created on each press, added to the root
     * view and removed on release or cancel.
     */
    private class CornerTouchListener implements OnTouchListener {
        PointF downPT = new PointF(); // Record touch position when pressed down
        PointF startPT = new PointF(); // Record start position of the corner view
        PointF mv = new PointF();
        PointF lensPT = new PointF();
        private PointF center = new PointF();
        private float lineVecs[][] = new float[2][2];

        LensView magnifier;
        private int magnifier_px;
        int colorValid, colorInValid;

        CornerTouchListener() {
            colorValid = ContextCompat.getColor(getContext(),R.color.paper_crop_valid);
            colorInValid = ContextCompat.getColor(getContext(),R.color.paper_crop_invalid);
        }

        private void makeMagnifier() {
            Context context = getContext();
            magnifier_px =  (int)getResources().getDimension(R.dimen.magnifying_glass_radius)*2;
            // Radius of bitmap area handed to the lens: the lens radius in screen pixels,
            // converted to bitmap pixels and halved. For example, a 60px dimen gives magnifier_px
            // 120, and at screenScale 1.125 the value 120 / 4.5 rounds to 27.
            long offset = Math.round(magnifier_px / (2.0f*screenScale*2.0f));
            magnifier = new LensView(context);
            magnifier.setLinesColor(colorValid);
            magnifier.setImage(bitmap);
            magnifier.setBitmapCircleR(offset);
            magnifier.setLayoutParams(new FrameLayout.LayoutParams(magnifier_px, magnifier_px));
        }

        private void moveMagnifier(View v) {
            center.set(v.getX(), v.getY());
            center.offset(cornerR,cornerR);
            // The handle centre minus the padding, divided by screenScale, is the same point in
            // bitmap pixels.
            magnifier.setZoomPos(
                    new PointF(
                            (center.x - hPadding) / screenScale,
                            (center.y - vPadding) / screenScale
                    )
            );

            // The lens sits three quarters of its size above the handle centre.
            lensPT.y = (int)(center.y - 0.75f * magnifier_px);
            lensPT.x = center.x;

            setLineVecs(v);
            magnifier.setCornerLines(lineVecs);
            setLensXY(lensPT);
        }

        private void setLineVecs(View corner) {
            int cornerIdx = 0;
            // Finds this handle's index; neighbours wrap, so handle 0 pairs with handles 3 and 1.
            for(; cornerIdx < corners.length && corners[cornerIdx] != corner; cornerIdx++);
            int leftIdx = (cornerIdx - 1 + corners.length) % corners.length;
            int rightIdx = (cornerIdx + 1) % corners.length;

            // Vectors from this handle to its two neighbours in screen pixels, passed to the lens.
            lineVecs[0][0] = corners[leftIdx].getX() - corners[cornerIdx].getX();
            lineVecs[0][1] = corners[leftIdx].getY() - corners[cornerIdx].getY();
            lineVecs[1][0] = corners[rightIdx].getX() - corners[cornerIdx].getX();
            lineVecs[1][1] = corners[rightIdx].getY() - corners[cornerIdx].getY();
        }

        private void setLensXY(PointF pt) {
            int[] location = new int[2];
            // This view's window position is added because the magnifier is a child of the root
            // view, not of this view.
            getLocationInWindow(location);
            magnifier.setX(location[0] + pt.x - magnifier_px/2);
            magnifier.setY(location[1] + pt.y - magnifier_px/2);
        }

        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downPT.x = event.getX();
                    downPT.y = event.getY();
                    startPT.set(v.getX(), v.getY());
                    makeMagnifier();
                    ((ViewGroup)getRootView()).addView(magnifier);
                    moveMagnifier(v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Event coordinates are relative to the handle, which moves with the finger.
                    // The offset from downPT is therefore the movement since the last accepted
                    // step, which is why startPT is reset after each move.
                    mv.set(event.getX() - downPT.x,event.getY() - downPT.y);
                    // A step is taken only if the handle centre stays strictly inside the image
                    // area between the paddings; otherwise the handle stays where it is for that
                    // event.
                    if(    startPT.x+mv.x+v.getWidth()/2 < getWidth()-hPadding
                            && startPT.x+mv.x+v.getWidth()/2 > hPadding
                            && startPT.y+mv.y+v.getHeight()/2 < getHeight()-vPadding
                            && startPT.y+mv.y+v.getHeight()/2 > vPadding) {
                        v.setX((int) (startPT.x + mv.x));
                        v.setY((int) (startPT.y + mv.y));
                        startPT.set(v.getX(), v.getY());

                        moveMagnifier(v);

                        magnifier.invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Validity and line color are recomputed only on release or cancel.
                    int color = isPointsValid() ? colorValid : colorInValid;
                    paint.setColor(color);

                    ((ViewGroup)getRootView()).removeView(magnifier);
                    break;
                default:
                    break;
            }
            // Redraws on every event so the outline follows the handle.
            invalidate();
            return true;
        }
    }
}
