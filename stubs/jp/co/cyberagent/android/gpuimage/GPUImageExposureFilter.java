/* Stand-in for GPUImage's GPUImageExposureFilter (OpenGL renderer, not served): keeps its exposure;
 * nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    private float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
