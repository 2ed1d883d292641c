/*
 * Builds a GPUImage filter whose fragment shader paints one dot for each cell of a grid, coloured
 * by the sample at the cell centre. The three settings are fixed at construction. onInit looks up
 * their uniform locations once the program exists, and onInitialized then writes the stored values
 * into those uniforms, so the locations must be found before the values are set.
 */
package co.velvitro.androidGPUImageFilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Round dots on black, one per square cell, each coloured by the cell centre. dotScaling is the
 * dot diameter over the cell width, fractionalWidthOfPixel the cell width as a fraction of the
 * image width, aspectRatio the image height over its width.
 */
public class GPUImagePolkaDotFilter extends GPUImageFilter {
    /**
     * Each pixel snaps to its cell centre: with fractionalWidthOfPixel 0.05, x 0.12 gives 0.12 -
     * 0.02 + 0.025 = 0.125. Before the distance is taken, y in both points is mapped to (y - 0.5)
     * * aspectRatio + 0.5. step then yields 1 only when that distance is at most 0.5 *
     * fractionalWidthOfPixel * dotScaling. Pixels outside the dot get black RGB but keep the
     * sampled alpha.
     */
    public static final String POLKA_DOT_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float fractionalWidthOfPixel;\n"
            + "uniform highp float aspectRatio;\n"
            + "uniform highp float dotScaling;\n"
            + "void main() {\n"
            + "    highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n"
            + "    highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n"
            + "    highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n"
            + "    highp vec2 adjustedSamplePos = vec2(samplePos.x, (samplePos.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n"
            + "    highp float distanceFromSamplePoint = distance(adjustedSamplePos, textureCoordinateToUse);\n"
            + "    lowp float checkForPresenceWithinDot = step(distanceFromSamplePoint, (fractionalWidthOfPixel * 0.5) * dotScaling);\n"
            + "    lowp vec4 inputColor = texture2D(inputImageTexture, samplePos);\n"
            + "    gl_FragColor = vec4(inputColor.rgb * checkForPresenceWithinDot, inputColor.a);\n"
            + "}";

    private final float dotScaling;
    private final float fractionalWidthOfPixel;
    private final float aspectRatio;
    /**
     * Uniform handles, valid only after onInit has run on the GL program.
     */
    private int dotScalingLocation;
    private int fractionalWidthOfPixelLocation;
    private int aspectRatioLocation;

    public GPUImagePolkaDotFilter(float dotScaling, float fractionalWidthOfPixel, float aspectRatio) {
        super(NO_FILTER_VERTEX_SHADER, POLKA_DOT_FRAGMENT_SHADER);
        this.dotScaling = dotScaling;
        this.fractionalWidthOfPixel = fractionalWidthOfPixel;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void onInit() {
        super.onInit();
        dotScalingLocation = GLES20.glGetUniformLocation(getProgram(), "dotScaling");
        fractionalWidthOfPixelLocation = GLES20.glGetUniformLocation(getProgram(), "fractionalWidthOfPixel");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The fields are final, so these uniform values never change after construction.
        setFloat(dotScalingLocation, dotScaling);
        setFloat(fractionalWidthOfPixelLocation, fractionalWidthOfPixel);
        setFloat(aspectRatioLocation, aspectRatio);
    }
}
