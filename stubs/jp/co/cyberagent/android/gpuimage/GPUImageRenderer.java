/* Stand-in for GPUImage's GPUImageRenderer (OpenGL renderer, not served): keeps the filter and the
 * bitmap that PixelBuffer hands back; nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageRenderer {

    private final GPUImageFilter filter;
    private Bitmap bitmap;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** recycle is ignored: the stand-in hands this bitmap on, so it must stay usable. */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        this.bitmap = bitmap;
    }

    Bitmap getImageBitmap() {
        return bitmap;
    }
}
