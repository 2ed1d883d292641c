/*
 * Builds a GPU filter chain of two colour lookups with a blur mixed in, then grayscale, exposure
 * and two blends that combine the result with the incoming frame. The constructor adds the filters
 * in group order and wires the alpha blend's two inputs to earlier filters. onDraw points both
 * final blends at the current input texture before each draw. setExposure adjusts the chain later.
 */
package co.velvitro.androidGPUImageFilters;

import android.content.Context;
import android.graphics.BitmapFactory;

import co.velvitro.android.R;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class GPUImageScannerFilter extends GPUImageFilterGroup {

    private GPUImageTwoInputFilter lightenBlend;
    private GPUImageTwoInputFilter colorBlend;
    private GPUImageExposureFilter exposureFilter;

    public GPUImageScannerFilter(Context context) {
        GPUImageTwoInputFilter lookupFilter1 = new GPUImageLookupFilter();
        // Each lookup filter takes its colour table as a second texture decoded from a drawable,
        // so the constructor needs a Context whose resources contain both tables.
        lookupFilter1.setTexture2(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_soft_elegance_1));
        GPUImageTwoInputFilter lookupFilter2 = new GPUImageLookupFilter();
        lookupFilter2.setTexture2(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_soft_elegance_2));

        GPUImageGaussianBlurFilter gaussianBlur = new GPUImageGaussianBlurFilter();
        gaussianBlur.setBlurSize(1.0f);
        GPUImageTwoInputFilter alphaBlend = new GPUImageAlphaBlendFilter(0.14f);
        int lookupIndex = addFilter(lookupFilter1);
        int blurIndex = addFilter(gaussianBlur);
        // The alpha blend takes the lookup and blur outputs as its inputs
        setTexturelink(addFilter(alphaBlend), new Integer[]{lookupIndex, blurIndex});
        // The rotation stays normal with only the vertical flip flag set, which GPUImage applies
        // to the blend's second-input coordinates.
        alphaBlend.setRotation(Rotation.NORMAL, false, true);

        addFilter(lookupFilter2);

        lightenBlend = new GPUImageLightenBlendFilter();
        colorBlend = new GPUImageColorBlendFilter();
        // Exposure starts at 0.25 until setExposure changes it.
        exposureFilter = new GPUImageExposureFilter(0.25f);

        addFilter(new GPUImageGrayscaleFilter());
        addFilter(exposureFilter);
        addFilter(lightenBlend);
        addFilter(colorBlend);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // Both blends use the frame given to the group as their second input, so the processed
        // chain is combined with the unprocessed frame. This is set on every draw because the
        // texture id can change between frames, and it must happen before super.onDraw renders the
        // chain.
        lightenBlend.setTexture2(textureId);
        colorBlend.setTexture2(textureId);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void setExposure(float value) {
        exposureFilter.setExposure(value);
    }

}
