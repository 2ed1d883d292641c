/* Stand-in for GPUImage's Rotation (OpenGL renderer, not served): only the value the app names. */
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL
}
