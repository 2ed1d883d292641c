package co.velvitro;

import android.graphics.Bitmap;

/**
 * Converts bitmaps to the plain pixel arrays that the native code reads.
 */
public class BitmapConverter {

    /**
     * One unsigned 8-bit luminance value per pixel, row by row: width * height bytes. Alpha is
     * ignored.
     */
    public static byte[] ARGB2Gray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        byte[] gray = new byte[width * height];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int color = row[x];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // ITU-R BT.601 weights, scaled by 1024 to stay in integers.
                gray[y * width + x] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }
        }
        return gray;
    }
}
