/* Stand-in for GPUImage's GPUImageView (OpenGL renderer, not served): an ImageView that shows the
 * bitmap it is given, unfiltered; the filter is kept and requestRender redraws. */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Components from 0 to 1, as for the GL clear colour. */
    public void setBackgroundColor(float red, float green, float blue) {
        setBackgroundColor(Color.rgb(Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255)));
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void requestRender() {
        invalidate();
    }
}
