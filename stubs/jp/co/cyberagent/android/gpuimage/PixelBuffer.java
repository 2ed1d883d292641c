/* Stand-in for GPUImage's PixelBuffer (the fork's offscreen EGL surface, not served): getBitmap
 * hands back the renderer's bitmap unfiltered, as a copy, because callers recycle their input once
 * the result is back. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class PixelBuffer {

    /** The fork's unchecked error for an offscreen surface that does not fit in memory. */
    public static class GLSurfaceOOM extends RuntimeException {
        public GLSurfaceOOM(String message) {
            super(message);
        }
    }

    private final int width;
    private final int height;
    private GPUImageRenderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
    }

    /** Null when no renderer or no bitmap was set. */
    public Bitmap getBitmap() {
        Bitmap source = renderer != null ? renderer.getImageBitmap() : null;
        if (source == null) {
            return null;
        }
        try {
            Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
            return source.copy(config, true);
        } catch (OutOfMemoryError e) {
            throw new GLSurfaceOOM("No memory for a " + width + "x" + height + " bitmap");
        }
    }

    public void destroy() {
        renderer = null;
    }
}
