/* Stand-in for GPUImage's GPUImageFilter (OpenGL renderer, not served): keeps its shaders and
 * settings but never draws; the hooks that subclasses override or call are kept as no-ops. */
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Never called by the stand-in: there is no GL context. */
    public void onInit() {
    }

    /** Never called by the stand-in: there is no GL context. */
    public void onInitialized() {
    }

    /** No GL program exists in the stand-in, so this is always 0. */
    public int getProgram() {
        return 0;
    }

    /** Nothing is drawn in the stand-in. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }

    /** Nothing is drawn, so queued GL work is dropped. */
    protected void runOnDraw(Runnable runnable) {
    }

    protected void setFloat(int location, float floatValue) {
    }

    protected void setFloatVec2(int location, float[] arrayValue) {
    }
}
