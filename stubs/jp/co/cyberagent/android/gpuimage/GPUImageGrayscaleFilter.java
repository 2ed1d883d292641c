/* Stand-in for GPUImage's GPUImageGrayscaleFilter (OpenGL renderer, not served): nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
