/*
 * Holds four corner points named top-left, top-right, bottom-right and bottom-left, built either
 * from existing PointF objects or from eight raw coordinates.
 */
package co.velvitro;

import android.graphics.PointF;

public class Quadrilateral {
    public PointF tl;
    public PointF tr;
    public PointF br;
    public PointF bl;

    public Quadrilateral(PointF tl, PointF tr, PointF br, PointF bl) {
        this.tl = tl;
        this.tr = tr;
        this.br = br;
        this.bl = bl;
    }

    /**
     * Coordinates are read in pairs in the order tl, tr, br, bl, so (x1, y1) becomes the top-left
     * corner and (x4, y4) the bottom-left corner.
     */
    public Quadrilateral(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        tl = new PointF(x1, y1);
        tr = new PointF(x2, y2);
        br = new PointF(x3, y3);
        bl = new PointF(x4, y4);
    }

    /**
     * Returns a new instance and leaves this one unchanged; both coordinates of each corner are
     * multiplied by the ratio, so tl (10, 20) with ratio 0.5 becomes (5, 10).
     */
    public Quadrilateral scale(float scaleRatio) {
        return new Quadrilateral(
                scalePointF(tl, scaleRatio),
                scalePointF(tr, scaleRatio),
                scalePointF(br, scaleRatio),
                scalePointF(bl, scaleRatio)
        );
    }

    private static PointF scalePointF(PointF source, float ratio) {
        return new PointF(source.x * ratio, source.y * ratio);
    }
}
