/*
 * Native part of co.velvitro.LsdSquare: finds the four corners of a sheet of paper lying on a
 * darker background in an 8-bit grey image.
 *
 * The image is shrunk by the given scale (about 168 px wide), thresholded with Otsu's method,
 * and the largest bright 4-connected region is taken as the sheet. Its corners are the region's
 * extreme points: top-left minimises x + y, bottom-right maximises it, top-right maximises x - y
 * and bottom-left minimises it. When no usable region is found, a rectangle inset by a tenth of
 * the image on each side is returned, so the user still gets four handles to drag.
 * The corners are in input pixels, in the order tl, tr, br, bl.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

typedef struct {
    float x[4];
    float y[4];
} corners_t;

/* Box-filters the w x h image down to sw x sh. */
static void shrink(const unsigned char *src, int w, int h, unsigned char *dst, int sw, int sh) {
    for (int y = 0; y < sh; y++) {
        int y0 = (int) ((long) y * h / sh);
        int y1 = (int) ((long) (y + 1) * h / sh);
        if (y1 <= y0) y1 = y0 + 1;
        for (int x = 0; x < sw; x++) {
            int x0 = (int) ((long) x * w / sw);
            int x1 = (int) ((long) (x + 1) * w / sw);
            if (x1 <= x0) x1 = x0 + 1;
            long sum = 0;
            for (int yy = y0; yy < y1; yy++) {
                const unsigned char *row = src + (long) yy * w;
                for (int xx = x0; xx < x1; xx++) sum += row[xx];
            }
            dst[y * sw + x] = (unsigned char) (sum / ((long) (x1 - x0) * (y1 - y0)));
        }
    }
}

/* Otsu's threshold: pixels > t are bright. */
static int otsu(const unsigned char *img, int n) {
    long hist[256];
    memset(hist, 0, sizeof(hist));
    for (int i = 0; i < n; i++) hist[img[i]]++;
    double total = 0;
    for (int i = 0; i < 256; i++) total += (double) i * hist[i];
    double sumB = 0, best = -1;
    long wB = 0;
    int t = 127;
    for (int i = 0; i < 256; i++) {
        wB += hist[i];
        if (wB == 0) continue;
        long wF = n - wB;
        if (wF == 0) break;
        sumB += (double) i * hist[i];
        double mB = sumB / wB;
        double mF = (total - sumB) / wF;
        double between = (double) wB * wF * (mB - mF) * (mB - mF);
        if (between > best) {
            best = between;
            t = i;
        }
    }
    return t;
}

static double cross(double ax, double ay, double bx, double by) {
    return ax * by - ay * bx;
}

/* True when the quad is convex, clockwise on screen, each corner strictly in its own quadrant
 * of the centroid, and its area is at least minArea. */
static int quad_valid(const corners_t *q, double minArea) {
    double cx = 0, cy = 0;
    for (int i = 0; i < 4; i++) {
        cx += q->x[i] / 4.0;
        cy += q->y[i] / 4.0;
    }
    if (!(q->x[0] < cx && q->y[0] < cy)) return 0;
    if (!(q->x[1] > cx && q->y[1] < cy)) return 0;
    if (!(q->x[2] > cx && q->y[2] > cy)) return 0;
    if (!(q->x[3] < cx && q->y[3] > cy)) return 0;
    double area = 0;
    for (int i = 0; i < 4; i++) {
        int a = i, b = (i + 1) % 4, c = (i + 2) % 4;
        double turn = cross(q->x[b] - q->x[a], q->y[b] - q->y[a], q->x[c] - q->x[b], q->y[c] - q->y[b]);
        if (turn <= 0) return 0;
        area += q->x[a] * q->y[b] - q->x[b] * q->y[a];
    }
    return fabs(area) / 2.0 >= minArea;
}

/* Finds the sheet in the sw x sh image; returns 1 and fills q (small-image pixel centres) on
 * success. */
static int find_sheet(const unsigned char *img, int sw, int sh, corners_t *q) {
    int n = sw * sh;
    int t = otsu(img, n);
    int *label = (int *) malloc(sizeof(int) * n);
    int *queue = (int *) malloc(sizeof(int) * n);
    if (label == NULL || queue == NULL) {
        free(label);
        free(queue);
        return 0;
    }
    memset(label, 0, sizeof(int) * n);

    int bestLabel = 0, bestSize = 0, next = 0;
    for (int start = 0; start < n; start++) {
        if (label[start] != 0 || img[start] <= t) continue;
        next++;
        int head = 0, tail = 0;
        queue[tail++] = start;
        label[start] = next;
        while (head < tail) {
            int p = queue[head++];
            int x = p % sw, y = p / sw;
            int nb[4] = {x > 0 ? p - 1 : -1, x < sw - 1 ? p + 1 : -1, y > 0 ? p - sw : -1, y < sh - 1 ? p + sw : -1};
            for (int k = 0; k < 4; k++) {
                int m = nb[k];
                if (m >= 0 && label[m] == 0 && img[m] > t) {
                    label[m] = next;
                    queue[tail++] = m;
                }
            }
        }
        if (tail > bestSize) {
            bestSize = tail;
            bestLabel = next;
        }
    }
    free(queue);

    /* The sheet has to cover a fair part of the picture. */
    if (bestLabel == 0 || bestSize < n / 20) {
        free(label);
        return 0;
    }

    int minSum = 0x7fffffff, maxSum = -0x7fffffff, minDiff = 0x7fffffff, maxDiff = -0x7fffffff;
    for (int p = 0; p < n; p++) {
        if (label[p] != bestLabel) continue;
        int x = p % sw, y = p / sw;
        int s = x + y, d = x - y;
        if (s < minSum) { minSum = s; q->x[0] = x; q->y[0] = y; }
        if (d > maxDiff) { maxDiff = d; q->x[1] = x; q->y[1] = y; }
        if (s > maxSum) { maxSum = s; q->x[2] = x; q->y[2] = y; }
        if (d < minDiff) { minDiff = d; q->x[3] = x; q->y[3] = y; }
    }
    free(label);
    for (int i = 0; i < 4; i++) {
        q->x[i] += 0.5f;
        q->y[i] += 0.5f;
    }
    return 1;
}

JNIEXPORT jobject JNICALL
Java_co_velvitro_LsdSquare_findCorner(JNIEnv *env, jclass clazz, jbyteArray pixels, jint width, jint height,
                                      jdouble scale) {
    (void) clazz;
    /* Bad input gets the fallback rectangle too: the caller never sees null. */
    int usable = pixels != NULL && width > 0 && height > 0
                 && (*env)->GetArrayLength(env, pixels) >= (jsize) ((long) width * height);

    if (!(scale > 0) || scale > 1) scale = 1;
    int sw = (int) lround(width * scale);
    int sh = (int) lround(height * scale);
    if (sw < 1) sw = 1;
    if (sh < 1) sh = 1;

    corners_t q;
    int found = 0;
    unsigned char *small = usable ? (unsigned char *) malloc((size_t) sw * sh) : NULL;
    jbyte *src = usable ? (*env)->GetByteArrayElements(env, pixels, NULL) : NULL;
    if (small != NULL && src != NULL) {
        shrink((const unsigned char *) src, width, height, small, sw, sh);
        (*env)->ReleaseByteArrayElements(env, pixels, src, JNI_ABORT);
        src = NULL;
        if (sw >= 8 && sh >= 8 && find_sheet(small, sw, sh, &q)) {
            float fx = (float) width / sw, fy = (float) height / sh;
            for (int i = 0; i < 4; i++) {
                q.x[i] *= fx;
                q.y[i] *= fy;
            }
            found = quad_valid(&q, (double) width * height / 50.0);
        }
    }
    if (src != NULL) (*env)->ReleaseByteArrayElements(env, pixels, src, JNI_ABORT);
    free(small);

    if (!found) {
        float l = width * 0.1f, r = width * 0.9f, t = height * 0.1f, b = height * 0.9f;
        q.x[0] = l; q.y[0] = t;
        q.x[1] = r; q.y[1] = t;
        q.x[2] = r; q.y[2] = b;
        q.x[3] = l; q.y[3] = b;
    }

    jclass quadClass = (*env)->FindClass(env, "co/velvitro/Quadrilateral");
    if (quadClass == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, quadClass, "<init>", "(FFFFFFFF)V");
    if (ctor == NULL) return NULL;
    return (*env)->NewObject(env, quadClass, ctor,
                             (jfloat) q.x[0], (jfloat) q.y[0], (jfloat) q.x[1], (jfloat) q.y[1],
                             (jfloat) q.x[2], (jfloat) q.y[2], (jfloat) q.x[3], (jfloat) q.y[3]);
}
