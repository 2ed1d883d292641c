/* Stand-in for the GPUImage fork's generated R$drawable (not served). GPUImageScannerFilter imports
 * jp.co.cyberagent.android.gpuimage.R$drawable by its binary name, which javac only resolves to a
 * top-level class of that name, so this is one. The ids are the app's own copies of the two
 * lookup drawables. */
package jp.co.cyberagent.android.gpuimage;

public final class R$drawable {

    public static final int lookup_soft_elegance_1 = co.velvitro.android.R.drawable.lookup_soft_elegance_1;
    public static final int lookup_soft_elegance_2 = co.velvitro.android.R.drawable.lookup_soft_elegance_2;

    private R$drawable() {
    }
}
