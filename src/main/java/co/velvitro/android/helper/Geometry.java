/*
 * Linear-algebra helpers on float vectors and 3×3 android Matrix values, which getValues exposes
 * in row-major order. getPerspectiveDeformedWtoH uses them to estimate the true width-to-height
 * ratio of a rectangle photographed in perspective, from its four imaged corners and the principal
 * point (cx, cy). It builds homogeneous corner vectors and combines them with crossProd,
 * innerProd, scale and subtract. It then forms a camera matrix and compares two edge directions
 * through mTimesM, transpose and mTimesV.
 */
package co.velvitro.android.helper;

import android.graphics.Matrix;
import android.graphics.PointF;

import co.velvitro.Quadrilateral;

public class Geometry {

    public static float innerProd(float[] v1, float[] v2) {
        if (v1.length != v2.length) {
            throw new IllegalArgumentException("vector must have same dimension");
        }
        float res = 0;
        for (int i = 0; i < v1.length; i++) {
            res += v1[i] * v2[i];
        }
        return res;
    }

    public static float[] crossProd(float[] v1, float[] v2) {
        if (v1.length != 3 || v2.length != 3) {
            throw new IllegalArgumentException("vector length must be 3");
        }
        return new float[]{v1[1] * v2[2] - v1[2] * v2[1], v1[2] * v2[0] - v1[0] * v2[2], v1[0] * v2[1] - v1[1] * v2[0]};
    }

    /**
     * Because getValues is row-major, taking the dot product of each row with v gives M·v; for
     * example, the values 1,0,5,0,1,7,0,0,1 times (2,3,1) give (7,10,1).
     */
    public static float[] mTimesV(Matrix m, float[] v1) {
        float[] bm = new float[9];
        m.getValues(bm);
        float[] row0 = new float[] {bm[0], bm[1], bm[2]},
                row1 = new float[]{bm[3], bm[4], bm[5]},
                row2 = new float[] {bm[6], bm[7], bm[8]};
        return new float[]{innerProd(row0, v1), innerProd(row1, v1), innerProd(row2, v1)};
    }

    public static Matrix mTimesM(Matrix m, Matrix v) {
        float[] m1 = new float[9];
        m.getValues(m1);
        float[] m2 = new float[9];
        v.getValues(m2);
        float[] product = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                for (int k = 0; k < 3; k++) {
                    // The product array starts at zero, as Java arrays do, so accumulating with +=
                    // yields m·v in row-major order.
                    product[row * 3 + col] += m1[row * 3 + k] * m2[k * 3 + col];
                }
            }
        }
        Matrix resultMatrix = new Matrix();
        resultMatrix.setValues(product);
        return resultMatrix;
    }

    public static float[] scale(float[] v, float s) {
        // Works on a clone, so the input array is left unchanged; subtract does the same and needs
        // v2 to be at least as long as v1.
        float[] copy = v.clone();
        for (int i = 0; i < copy.length; i++) {
            copy[i] *= s;
        }
        return copy;
    }

    public static float[] subtract(float[] v1, float[] v2) {
        float[] copy = v1.clone();
        for (int i = 0; i < copy.length; i++) {
            copy[i] -= v2[i];
        }
        return copy;
    }

    public static Matrix transpose(Matrix matrix) {
        float[] m = new float[9];
        matrix.getValues(m);
        float[] temp = new float[] {m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]};
        Matrix t = new Matrix();
        t.setValues(temp);
        return t;
    }

    public static float getPerspectiveDeformedWtoH(Quadrilateral quad, float cx, float cy) {
        float[] tlv = new float[] {quad.tl.x, quad.tl.y, 1},
                trv = new float[] {quad.tr.x, quad.tr.y, 1},
                blv = new float[] {quad.bl.x, quad.bl.y, 1},
                brv = new float[] {quad.br.x, quad.br.y, 1};
        // innerProd of a crossProd is the scalar triple product, a 3×3 determinant. Its ratios
        // give scale factors for tr and bl, from which sv and tv below become directions along the
        // top edge (tl to tr) and left edge (tl to bl). A zero denominator turns these into
        // infinity or NaN.
        float s1 = innerProd(crossProd(tlv, brv), blv) / innerProd(crossProd(trv, brv), blv);
        float s2 = innerProd(crossProd(tlv, brv), trv) / innerProd(crossProd(blv, brv), trv);
        float[] sv = subtract(scale(trv, s1), tlv), tv = subtract(scale(blv, s2), tlv);
        float asp = 1.0f;
        // Gives the squared focal length from the requirement that the two edge directions are
        // perpendicular in 3D, with asp fixing the pixel aspect at 1; a negative value makes the
        // square root below NaN.
        float k2 = -1 / (sv[2] * tv[2] * asp) * ((sv[0] * tv[0] - (sv[0] * tv[2] + sv[2] * tv[0]) * cx + sv[2] * tv[2] * (cx * cx)) * asp + (sv[1] * tv[1] - (sv[1] * tv[2] + sv[2] * tv[1]) * cy + sv[2] * tv[2] * (cy * cy)));
        float f = (float) Math.sqrt(k2);
        // Double.isNaN widens the float; NaN here means that no real focal length fits the four
        // points.
        if (Double.isNaN(f)) {
            throw new IllegalArgumentException("Illegal points. Cannot get focus");
        }
        Matrix k = new Matrix();
        k.setValues(new float[] {f, 0, cx, 0, f * asp, cy, 0, 0, 1});
        Matrix kt = transpose(k), ktinv = new Matrix(), kinv = new Matrix();
        boolean canKInv = k.invert(kinv), canKtInv = kt.invert(ktinv);
        if (!canKInv || !canKtInv) {
            throw new IllegalArgumentException("Illegal points. Not invertable matrix met");
        }
        // b is K⁻ᵀ·K⁻¹, so sᵀ·b·s measures an edge direction's squared 3D length up to a common
        // factor, which cancels in the ratio below.
        Matrix b = mTimesM(ktinv, kinv);
        // Top-edge length over left-edge length, hence width over height; a negative quotient
        // gives NaN and the exception below.
        float dtoh = (float) Math.sqrt(innerProd(sv, mTimesV(b, sv)) / innerProd(tv, mTimesV(b, tv)));
        if (Double.isNaN(dtoh)) {
            throw new IllegalArgumentException("Illegal points.  Cannot get whRatio");
        }
        return dtoh;
    }
}
