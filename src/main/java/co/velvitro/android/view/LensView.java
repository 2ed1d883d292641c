package co.velvitro.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * Round magnifier for CropQuadView: shows the bitmap around the zoom position, bitmapCircleR
 * bitmap pixels in each direction, over the whole lens, with the two edges that meet at the
 * dragged corner drawn from its centre.
 */
public class LensView extends View {

    private Bitmap image;
    private long bitmapCircleR = 1;
    private PointF zoomPos = new PointF();
    private float[][] cornerLines;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path clip = new Path();
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public LensView(Context context) {
        super(context);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth * 2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setLinesColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        invalidate();
    }

    /**
     * @param r bitmap pixels shown from the centre to the lens edge
     */
    public void setBitmapCircleR(long r) {
        bitmapCircleR = Math.max(1, r);
        invalidate();
    }

    /**
     * @param zoomPos centre of the lens, in bitmap pixels
     */
    public void setZoomPos(PointF zoomPos) {
        this.zoomPos = zoomPos;
        invalidate();
    }

    /**
     * @param cornerLines two vectors {dx, dy} from the corner to its neighbouring corners; only
     *                    their directions are used
     */
    public void setCornerLines(float[][] cornerLines) {
        this.cornerLines = cornerLines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = Math.min(w, h) / 2f;
        float cx = w / 2f;
        float cy = h / 2f;
        if (radius <= 0) return;

        canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawColor(Color.BLACK);
        if (image != null) {
            // Bitmap pixels left of or above the image are cut off, so dst shrinks with src.
            float zoom = radius / bitmapCircleR;
            int left = (int) Math.floor(zoomPos.x - bitmapCircleR);
            int top = (int) Math.floor(zoomPos.y - bitmapCircleR);
            int right = (int) Math.ceil(zoomPos.x + bitmapCircleR);
            int bottom = (int) Math.ceil(zoomPos.y + bitmapCircleR);
            src.set(Math.max(0, left), Math.max(0, top), Math.min(image.getWidth(), right), Math.min(image.getHeight(), bottom));
            if (src.width() > 0 && src.height() > 0) {
                dst.set(cx + (src.left - zoomPos.x) * zoom, cy + (src.top - zoomPos.y) * zoom,
                        cx + (src.right - zoomPos.x) * zoom, cy + (src.bottom - zoomPos.y) * zoom);
                canvas.drawBitmap(image, src, dst, bitmapPaint);
            }
        }
        if (cornerLines != null) {
            for (float[] line : cornerLines) {
                float length = (float) Math.hypot(line[0], line[1]);
                if (length == 0) continue;
                canvas.drawLine(cx, cy, cx + line[0] / length * radius, cy + line[1] / length * radius, linePaint);
            }
        }
        canvas.restore();
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
    }
}
