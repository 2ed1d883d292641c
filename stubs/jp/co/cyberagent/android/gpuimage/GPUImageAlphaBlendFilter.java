/* Stand-in for GPUImage's GPUImageAlphaBlendFilter (OpenGL renderer, not served): keeps its mix;
 * nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageAlphaBlendFilter extends GPUImageTwoInputFilter {

    private final float mix;

    public GPUImageAlphaBlendFilter(float mix) {
        this.mix = mix;
    }
}
