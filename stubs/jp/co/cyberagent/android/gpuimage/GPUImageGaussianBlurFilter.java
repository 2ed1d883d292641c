/* Stand-in for GPUImage's GPUImageGaussianBlurFilter (OpenGL renderer, not served): keeps its blur
 * size; nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1.0f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
