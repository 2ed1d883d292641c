/*
 * Adjusts the saturation, contrast and brightness of each pixel in one fragment-shader pass on top
 * of GPUImageFilter. The three values are kept in fields from construction. onInit looks up their
 * uniform locations once the program is built, and onInitialized pushes the stored values, so
 * values given to the constructor reach the shader after setup.
 */
package co.velvitro.androidGPUImageFilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Saturation, contrast and brightness in one pass. Neutral values are saturation 1, contrast 1
 * and brightness 0. Brightness is added first, contrast is applied around mid grey, and
 * saturation mixes the result with its luminance.
 */
public class GPUImageColorControl extends GPUImageFilter {
    /**
     * Example: a channel of 0.8 with brightness 0.1 and contrast 2 becomes (0.9 − 0.5) × 2 + 0.5 =
     * 1.3. Saturation then blends the result with its luminance, and clamp limits it to 1.0.
     * Saturation 0 gives grey, values above 1 push colours further from grey, and alpha passes
     * through.
     */
    public static final String COLOR_CONTROL_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float saturation;\n"
            + "uniform lowp float contrast;\n"
            + "uniform lowp float brightness;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 color = textureColor.rgb + vec3(brightness);\n"
            + "    color = (color - vec3(0.5)) * contrast + vec3(0.5);\n"
            + "    lowp float luminance = dot(color, luminanceWeighting);\n"
            + "    color = mix(vec3(luminance), color, saturation);\n"
            + "    gl_FragColor = vec4(clamp(color, 0.0, 1.0), textureColor.w);\n"
            + "}";

    private float saturation;
    private float contrast;
    private float brightness;
    private int saturationLocation;
    private int contrastLocation;
    private int brightnessLocation;

    public GPUImageColorControl(float saturation, float contrast, float brightness) {
        super(NO_FILTER_VERTEX_SHADER, COLOR_CONTROL_FRAGMENT_SHADER);
        this.saturation = saturation;
        this.contrast = contrast;
        this.brightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations are valid only after super.onInit has built the program, hence this order.
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uploads the constructor values now that the locations exist.
        setSaturation(saturation);
        setContrast(contrast);
        setBrightness(brightness);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }
}
