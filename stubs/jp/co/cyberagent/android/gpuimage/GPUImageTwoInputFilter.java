/* Stand-in for GPUImage's GPUImageTwoInputFilter (the fork's version, OpenGL renderer, not served):
 * keeps its second input and rotation; nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    private Bitmap texture2Bitmap;
    private int texture2Id = -1;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public GPUImageTwoInputFilter() {
    }

    public void setTexture2(Bitmap bitmap) {
        texture2Bitmap = bitmap;
    }

    public void setTexture2(int textureId) {
        texture2Id = textureId;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }
}
