/* Stand-in for GPUImage's GPUImageColorBlendFilter (OpenGL renderer, not served): nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {
}
