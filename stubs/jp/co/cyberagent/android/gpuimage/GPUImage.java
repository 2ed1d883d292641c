/* Stand-in for GPUImage's GPUImage (the modified jp.co.cyberagent fork the app calls; an OpenGL
 * renderer, not served): only the ScaleType the app names. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE
    }
}
