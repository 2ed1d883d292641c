package co.velvitro.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows an image scaled to the view's width and moved up by an offset, cropped to the view.
 * TeeView uses it for the shirt photo, so the shirt follows a canvas that was moved to the
 * vertical centre.
 */
public class CropImageView extends ImageView {

    private float offset;
    private final Matrix matrix = new Matrix();

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * @param offset pixels to move the image up; negative moves it down
     */
    public void setOffset(float offset) {
        this.offset = offset;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Called from the super constructor's setup before the matrix field exists.
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        float scale = (float) getWidth() / drawable.getIntrinsicWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, -offset);
        setImageMatrix(matrix);
    }
}
