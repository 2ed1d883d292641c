/* Stand-in for GPUImage's GPUImageSepiaFilter (OpenGL renderer, not served): nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
}
