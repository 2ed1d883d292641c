package co.velvitro.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle of one colour, centred in the view. When selected, the circle shrinks a little
 * and a ring is drawn around it, so it can serve as a choice button as well as a page dot.
 */
public class CircularView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularView(Context context) {
        this(context, null);
    }

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.DKGRAY);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return fillPaint.getColor();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) return;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        if (isSelected()) {
            float stroke = ringPaint.getStrokeWidth();
            canvas.drawCircle(cx, cy, radius - stroke / 2f, ringPaint);
            canvas.drawCircle(cx, cy, Math.max(radius - 2 * stroke, 0f), fillPaint);
        } else {
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
    }
}
