/*
 * Turns each pixel black or white by comparing its weighted luminance to a threshold fixed at
 * construction. onInit finds the uniform after the program is built, and onInitialized uploads the
 * value.
 */
package co.velvitro.androidGPUImageFilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Black and white: pixels whose luminance is at least the threshold (0..1) turn white, the rest
 * black. Alpha is kept.
 */
public class GPUImageLuminanceThresholdFilter extends GPUImageFilter {
    /**
     * step(threshold, luminance) is 1 when luminance ≥ threshold. With threshold 0.5, pure red
     * gives 0.2125 and turns black, while pure green gives 0.7154 and turns white.
     */
    public static final String LUMINANCE_THRESHOLD_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float threshold;\n"
            + "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float luminance = dot(textureColor.rgb, W);\n"
            + "    highp float thresholdResult = step(threshold, luminance);\n"
            + "    gl_FragColor = vec4(vec3(thresholdResult), textureColor.w);\n"
            + "}";

    /**
     * Final, so the threshold cannot change after the filter is built.
     */
    private final float threshold;
    private int thresholdLocation;

    public GPUImageLuminanceThresholdFilter(float threshold) {
        super(NO_FILTER_VERTEX_SHADER, LUMINANCE_THRESHOLD_FRAGMENT_SHADER);
        this.threshold = threshold;
    }

    @Override
    public void onInit() {
        super.onInit();
        thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(thresholdLocation, threshold);
    }
}
