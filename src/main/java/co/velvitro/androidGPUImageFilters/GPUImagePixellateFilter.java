/*
 * Pixellates by snapping every texture coordinate to the centre of its block and sampling there,
 * so each block takes one colour. Both parameters are fixed at construction, located in onInit
 * after the program is built, and uploaded in onInitialized.
 */
package co.velvitro.androidGPUImageFilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Square pixel blocks. fractionalWidthOfPixel is the block width as a fraction of the image
 * width; aspectRatio is the image height over its width, so blocks stay square.
 */
public class GPUImagePixellateFilter extends GPUImageFilter {
    /**
     * Example: fractionalWidthOfPixel 0.1 and aspectRatio 2 give blocks 0.1 wide and 0.05 tall in
     * texture units. A coordinate x of 0.27 snaps to 0.27 − 0.07 + 0.05 = 0.25, the centre of the
     * block from 0.2 to 0.3.
     */
    public static final String PIXELLATE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float fractionalWidthOfPixel;\n"
            + "uniform highp float aspectRatio;\n"
            + "void main() {\n"
            + "    highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n"
            + "    highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, samplePos);\n"
            + "}";

    private final float fractionalWidthOfPixel;
    private final float aspectRatio;
    private int fractionalWidthOfPixelLocation;
    private int aspectRatioLocation;

    /**
     * aspectRatio must be nonzero, since the shader divides by it.
     */
    public GPUImagePixellateFilter(float fractionalWidthOfPixel, float aspectRatio) {
        super(NO_FILTER_VERTEX_SHADER, PIXELLATE_FRAGMENT_SHADER);
        this.fractionalWidthOfPixel = fractionalWidthOfPixel;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void onInit() {
        super.onInit();
        fractionalWidthOfPixelLocation = GLES20.glGetUniformLocation(getProgram(), "fractionalWidthOfPixel");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(fractionalWidthOfPixelLocation, fractionalWidthOfPixel);
        setFloat(aspectRatioLocation, aspectRatio);
    }
}
