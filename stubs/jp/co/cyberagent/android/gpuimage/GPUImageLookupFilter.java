/* Stand-in for GPUImage's GPUImageLookupFilter (OpenGL renderer, not served): nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
}
