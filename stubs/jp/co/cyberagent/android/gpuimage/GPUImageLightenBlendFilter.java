/* Stand-in for GPUImage's GPUImageLightenBlendFilter (OpenGL renderer, not served): nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLightenBlendFilter extends GPUImageTwoInputFilter {
}
