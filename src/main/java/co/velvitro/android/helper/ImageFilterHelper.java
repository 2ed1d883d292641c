/*
 * Applies filters from the GPUImage library to bitmaps off screen and shows the result in an
 * ImageView. Each filter method builds a filter or filter group and gives it to a GPUImageRenderer
 * along with the source bitmap. It attaches that renderer to a PixelBuffer of the bitmap's size,
 * reads the rendered pixels back as a new bitmap, destroys the buffer and sets the result on the
 * view. The source bitmap is passed with recycling off, so callers can render it again with
 * another filter. interpolate is a separate linear mapping from a percent onto a float range.
 */
package co.velvitro.android.helper;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.widget.ImageView;

import co.velvitro.android.model.CustomFilterValue;
import co.velvitro.androidGPUImageFilters.GPUImageColorControl;
import co.velvitro.androidGPUImageFilters.GPUImageLuminanceThresholdFilter;
import co.velvitro.androidGPUImageFilters.GPUImagePixellateFilter;
import co.velvitro.androidGPUImageFilters.GPUImagePolkaDotFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class ImageFilterHelper {
    public static void GLColorControl(Bitmap bitmap, ImageView imageView, CustomFilterValue customFilterValue) {
        // Unpacks the three stored floats and passes them on in contrast, saturation, brightness
        // order.
        GLColorControl(bitmap, imageView, customFilterValue.getContrast(), customFilterValue.getSaturation(), customFilterValue.getBrightness());
    }

    public static void GLColorControl(Bitmap bitmap, ImageView imageView, float contrast, float saturation, float brightness) {
        ArrayList<GPUImageFilter> allFilters = new ArrayList<>();
        // This constructor takes saturation first, then contrast, then brightness, which differs
        // from this method's parameter order.
        GPUImageColorControl gpuImageColorControl = new GPUImageColorControl(saturation, contrast, brightness);
        allFilters.add(gpuImageColorControl);

        GPUImageFilterGroup group = new GPUImageFilterGroup(allFilters);
        Log.d("ImageFilterHelper", "saturation: " + saturation + "contrast: " + contrast + "brightness: " + brightness);
        GPUImageRenderer renderer = new GPUImageRenderer(group);
        // false stops the source bitmap from being recycled after upload, so it stays usable for
        // later filters.
        renderer.setImageBitmap(bitmap, false);

        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);

        // The pixels must be read before destroy releases the buffer.
        Bitmap pixelBufferBitmap = buffer.getBitmap();
        buffer.destroy();
        imageView.setImageBitmap(pixelBufferBitmap);
    }

    public static void setImageBitmapWithFilterOldSchool(Bitmap bitmap, ImageView imageView) {
        ArrayList<GPUImageFilter> allFilters = new ArrayList<>();
        GPUImageSepiaFilter gpuImageSepiaFilter = new GPUImageSepiaFilter();
        allFilters.add(gpuImageSepiaFilter);
        GPUImageVignetteFilter gpuImageVignetteFilter = new GPUImageVignetteFilter();
        // Centers the vignette in the middle of the image, in normalized coordinates.
        gpuImageVignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
        allFilters.add(gpuImageVignetteFilter);

        GPUImageFilterGroup group = new GPUImageFilterGroup(allFilters);
        GPUImageRenderer renderer = new GPUImageRenderer(group);
        renderer.setImageBitmap(bitmap, false);

        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);

        Bitmap pixelBufferBitmap = buffer.getBitmap();
        buffer.destroy();
        imageView.setImageBitmap(pixelBufferBitmap);
    }

    public static void setImageBitmapWithFilter8Bit(float pixel, Bitmap bitmap, ImageView imageView) {
        // Height over width. A 1000 by 500 bitmap gives 0.5.
        float aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
        // pixel is the strength from applyImageFilterByName: 0.02 to 0.10 for steps 0 to 4.
        GPUImagePixellateFilter gpuImagePixellateFilter = new GPUImagePixellateFilter(pixel, aspectRatio);

        GPUImageRenderer renderer = new GPUImageRenderer(gpuImagePixellateFilter);
        renderer.setImageBitmap(bitmap, false);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);

        // getBitmap is evaluated as the argument, before destroy on the next line, so the pixels
        // are still read before the buffer is released.
        imageView.setImageBitmap(buffer.getBitmap());
        buffer.destroy();
    }

    public static void setImageBitmapWithFilterBW(float threshold, Bitmap bitmap, ImageView imageView) {
        // threshold comes from applyImageFilterByName as 0.2 to 0.6 for B&W steps 0 to 4.
        GPUImageLuminanceThresholdFilter gpuImageLuminanceThresholdFilter = new GPUImageLuminanceThresholdFilter(threshold);

        GPUImageRenderer renderer = new GPUImageRenderer(gpuImageLuminanceThresholdFilter);
        renderer.setImageBitmap(bitmap, false);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);

        imageView.setImageBitmap(buffer.getBitmap());
        buffer.destroy();
    }

    public static void setImageBitmapWithFilterDot(float dotScale, Bitmap bitmap, ImageView imageView) {
        // First filter argument is fixed at 0.9f
        float aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
        // dotScale is 0.02 to 0.10 for steps 0 to 4, and the aspect ratio is height over width, as
        // in the 8-bit filter.
        GPUImagePolkaDotFilter gpuImagePolkaDotFilter = new GPUImagePolkaDotFilter(0.9f, dotScale, aspectRatio);

        GPUImageRenderer renderer = new GPUImageRenderer(gpuImagePolkaDotFilter);
        renderer.setImageBitmap(bitmap, false);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);

        imageView.setImageBitmap(buffer.getBitmap());
        buffer.destroy();
    }

    // percent of the way from lowerBound to upperBound
    public static float interpolate(int percent, float lowerBound, float upperBound) {
        // Example: percent 25 between 10 and 30 gives 20 × 25 / 100 + 10 = 15; percent is not
        // clamped, so 150 gives 40.
        return (upperBound - lowerBound) * percent / 100.0f + lowerBound;
    }
}
