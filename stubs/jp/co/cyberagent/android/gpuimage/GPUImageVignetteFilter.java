/* Stand-in for GPUImage's GPUImageVignetteFilter (OpenGL renderer, not served): keeps its centre;
 * nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    private PointF vignetteCenter = new PointF(0.5f, 0.5f);

    public void setVignetteCenter(PointF vignetteCenter) {
        this.vignetteCenter = vignetteCenter;
    }
}
