/*
 * Loads the lsd_square_jni native library when the class is first initialized and declares one
 * static native call that takes a pixel buffer, its size and a scale and returns a Quadrilateral.
 */
package co.velvitro;

public class LsdSquare {
    static {
        System.loadLibrary("lsd_square_jni");
    }
    public native static Quadrilateral findCorner(byte[] pixels, int width, int height, double scale);
}
