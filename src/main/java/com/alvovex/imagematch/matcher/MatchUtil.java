package com.alvovex.imagematch.matcher;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Decides whether a camera picture shows the same scene as the point's reference picture.
 * <p>
 * Both pictures are brought to the working size (init) and to grey, with their contrast
 * stretched. Corners are found at three scales (FAST, ranked by their Harris response), each
 * gets its orientation from the grey mass around it and a 256-bit description of that
 * neighbourhood (pairs of smoothed pixels compared, turned with the corner). Corners of the
 * camera picture are paired with the reference corners whose descriptions are nearest, when the
 * pairing is mutual, close enough and clearly better than the next best. The pairs must then
 * agree on one plausible view change (an affine map without mirror, scale between 0.5 and 2,
 * little shear, found by RANSAC): the pictures match when at least MIN_INLIERS distinct corners
 * land within INLIER_DISTANCE pixels of where the map puts them.
 * <p>
 * Comparisons of smoothed pixels don't change with light, exposure or colour balance; the three
 * scales, the orientation and the affine map let the camera stand a little nearer, further,
 * aside or turned; and a chance pairing of two other scenes doesn't agree on one map.
 */
public class MatchUtil {

    static final int MIN_INLIERS = 10;
    static final float INLIER_DISTANCE = 6f;
    /** A reference with fewer corners than this can't be told from another scene. */
    static final int MIN_FEATURES = 2 * MIN_INLIERS;
    static final int MAX_HAMMING = 72;
    static final float RATIO = 0.85f;

    private static final int LEVELS = 3;
    private static final float LEVEL_SCALE = 1.3f;
    private static final int[] LEVEL_FEATURES = {300, 200, 140};
    private static final int FAST_THRESHOLD = 18;
    private static final int PATCH_RADIUS = 15;
    private static final int BORDER = PATCH_RADIUS + 2;
    private static final int RANSAC_ROUNDS = 800;

    /** The 16 pixels of the circle of radius 3 that FAST looks at, in order round it. */
    private static final int[] CIRCLE_X = {0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1};
    private static final int[] CIRCLE_Y = {-3, -3, -2, -1, 0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3};
    /** The 256 pixel pairs of the description, x1, y1, x2, y2 each, at most 9 pixels off the corner either way. */
    private static final int[] PAIRS = new int[256 * 4];

    static {
        Random random = new Random(0x5EED);
        for (int i = 0; i < PAIRS.length; ) {
            int v = (int) Math.round(random.nextGaussian() * 31 / 5);
            if (Math.abs(v) <= 9) {
                PAIRS[i++] = v;
            }
        }
    }

    private static int workWidth = 480;
    private static int workHeight = 320;
    private static volatile Features original;

    /** Sets the working size that the reference and the camera pictures are brought to. */
    public static synchronized void init(int width, int height) {
        if (width != workWidth || height != workHeight) {
            original = null;
        }
        workWidth = width;
        workHeight = height;
    }

    /**
     * Makes bitmap the reference that match compares with; null clears it.
     *
     * @return whether the reference has enough corners to be matched
     */
    public static synchronized boolean setOriginal(Context context, Bitmap bitmap) {
        original = null;
        if (bitmap == null) {
            return false;
        }
        Features features = Features.of(bitmap, workWidth, workHeight);
        if (features.size() < MIN_FEATURES) {
            return false;
        }
        original = features;
        return true;
    }

    /** Whether bitmap shows the scene of the reference; false without a reference. */
    public static boolean match(Bitmap bitmap) {
        Features reference = original;
        if (reference == null || bitmap == null) {
            return false;
        }
        return inliers(Features.of(bitmap, reference.width, reference.height), reference) >= MIN_INLIERS;
    }

    /** Drops the reference. */
    public static synchronized void release() {
        original = null;
    }

    /** How many distinct corners of probe one view change brings onto their reference pairs. */
    static int inliers(Features probe, Features reference) {
        int[] pairs = pair(probe, reference);
        int n = pairs.length / 2;
        if (n < 3) {
            return 0;
        }
        float[] px = new float[n];
        float[] py = new float[n];
        float[] rx = new float[n];
        float[] ry = new float[n];
        for (int i = 0; i < n; i++) {
            px[i] = probe.x[pairs[2 * i]];
            py[i] = probe.y[pairs[2 * i]];
            rx[i] = reference.x[pairs[2 * i + 1]];
            ry[i] = reference.y[pairs[2 * i + 1]];
        }
        Random random = new Random(n);
        float[] model = new float[6];
        boolean[] best = new boolean[n];
        boolean[] inside = new boolean[n];
        int bestCount = 0;
        for (int round = 0; round < RANSAC_ROUNDS; round++) {
            int a = random.nextInt(n);
            int b = random.nextInt(n);
            int c = random.nextInt(n);
            if (a == b || b == c || a == c || !solveAffine(px, py, rx, ry, a, b, c, model) || !plausible(model)) {
                continue;
            }
            int count = 0;
            for (int i = 0; i < n; i++) {
                float dx = model[0] * px[i] + model[1] * py[i] + model[2] - rx[i];
                float dy = model[3] * px[i] + model[4] * py[i] + model[5] - ry[i];
                inside[i] = dx * dx + dy * dy <= INLIER_DISTANCE * INLIER_DISTANCE;
                if (inside[i]) {
                    count++;
                }
            }
            if (count > bestCount) {
                bestCount = count;
                System.arraycopy(inside, 0, best, 0, n);
            }
        }
        // the same corner found at several scales counts once
        List<float[]> distinct = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (!best[i]) {
                continue;
            }
            boolean seen = false;
            for (float[] p : distinct) {
                if (Math.abs(p[0] - px[i]) < 4 && Math.abs(p[1] - py[i]) < 4) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                distinct.add(new float[]{px[i], py[i]});
            }
        }
        return distinct.size();
    }

    /** Mutual nearest pairs (probe index, reference index) that pass the distance and ratio tests. */
    private static int[] pair(Features probe, Features reference) {
        int[] bestOfReference = new int[reference.size()];
        int[] bestOfReferenceDistance = new int[reference.size()];
        Arrays.fill(bestOfReferenceDistance, Integer.MAX_VALUE);
        int[] bestOfProbe = new int[probe.size()];
        int[] secondOfProbe = new int[probe.size()];
        int[] bestOfProbeIndex = new int[probe.size()];
        for (int i = 0; i < probe.size(); i++) {
            int best = Integer.MAX_VALUE;
            int second = Integer.MAX_VALUE;
            int bestIndex = -1;
            for (int j = 0; j < reference.size(); j++) {
                int d = distance(probe.bits, i, reference.bits, j);
                if (d < best) {
                    second = best;
                    best = d;
                    bestIndex = j;
                } else if (d < second) {
                    second = d;
                }
                if (d < bestOfReferenceDistance[j]) {
                    bestOfReferenceDistance[j] = d;
                    bestOfReference[j] = i;
                }
            }
            bestOfProbe[i] = best;
            secondOfProbe[i] = second;
            bestOfProbeIndex[i] = bestIndex;
        }
        int[] pairs = new int[2 * probe.size()];
        int n = 0;
        for (int i = 0; i < probe.size(); i++) {
            int j = bestOfProbeIndex[i];
            if (j >= 0 && bestOfReference[j] == i && bestOfProbe[i] <= MAX_HAMMING
                    && bestOfProbe[i] < RATIO * secondOfProbe[i]) {
                pairs[n++] = i;
                pairs[n++] = j;
            }
        }
        return Arrays.copyOf(pairs, n);
    }

    private static int distance(long[] a, int i, long[] b, int j) {
        return Long.bitCount(a[4 * i] ^ b[4 * j]) + Long.bitCount(a[4 * i + 1] ^ b[4 * j + 1])
                + Long.bitCount(a[4 * i + 2] ^ b[4 * j + 2]) + Long.bitCount(a[4 * i + 3] ^ b[4 * j + 3]);
    }

    /** The affine map taking probe points a, b, c onto their reference points, into model. */
    private static boolean solveAffine(float[] px, float[] py, float[] rx, float[] ry, int a, int b, int c, float[] model) {
        float x1 = px[b] - px[a];
        float y1 = py[b] - py[a];
        float x2 = px[c] - px[a];
        float y2 = py[c] - py[a];
        float det = x1 * y2 - x2 * y1;
        if (Math.abs(det) < 200) { // three points nearly on a line fix no map
            return false;
        }
        float u1 = rx[b] - rx[a];
        float u2 = rx[c] - rx[a];
        float v1 = ry[b] - ry[a];
        float v2 = ry[c] - ry[a];
        model[0] = (u1 * y2 - u2 * y1) / det;
        model[1] = (u2 * x1 - u1 * x2) / det;
        model[3] = (v1 * y2 - v2 * y1) / det;
        model[4] = (v2 * x1 - v1 * x2) / det;
        model[2] = rx[a] - model[0] * px[a] - model[1] * py[a];
        model[5] = ry[a] - model[3] * px[a] - model[4] * py[a];
        return true;
    }

    /** A view change a hand-held camera makes: no mirror, scale 0.5 to 2, little stretch or shear. */
    private static boolean plausible(float[] m) {
        float det = m[0] * m[4] - m[1] * m[3];
        float sx = (float) Math.hypot(m[0], m[3]);
        float sy = (float) Math.hypot(m[1], m[4]);
        if (det <= 0 || sx < 0.5f || sx > 2f || sy < 0.5f || sy > 2f) {
            return false;
        }
        float stretch = sx / sy;
        float shear = Math.abs(m[0] * m[1] + m[3] * m[4]) / (sx * sy);
        return stretch > 0.75f && stretch < 1.33f && shear < 0.25f;
    }

    /** Corners of a picture: positions at working size and their 256-bit descriptions. */
    static final class Features {
        final int width;
        final int height;
        float[] x = new float[0];
        float[] y = new float[0];
        long[] bits = new long[0];

        private Features(int width, int height) {
            this.width = width;
            this.height = height;
        }

        int size() {
            return x.length;
        }

        static Features of(Bitmap bitmap, int width, int height) {
            Bitmap fitted = BitmapUtil.fit(bitmap, width, height);
            int[] argb = new int[width * height];
            fitted.getPixels(argb, 0, width, 0, 0, width, height);
            float[] grey = new float[width * height];
            for (int i = 0; i < grey.length; i++) {
                int p = argb[i];
                grey[i] = 0.299f * ((p >> 16) & 0xff) + 0.587f * ((p >> 8) & 0xff) + 0.114f * (p & 0xff);
            }
            Features features = new Features(width, height);
            if (!stretch(grey)) {
                return features; // a picture of one flat tone has no corners
            }
            List<float[]> points = new ArrayList<>();
            List<long[]> descriptions = new ArrayList<>();
            float[] level = grey;
            int w = width;
            int h = height;
            float scale = 1f;
            for (int l = 0; l < LEVELS; l++) {
                if (l > 0) {
                    int nw = Math.round(width / scale);
                    int nh = Math.round(height / scale);
                    level = resize(blur(level, w, h, 0.8f), w, h, nw, nh);
                    w = nw;
                    h = nh;
                }
                detect(level, w, h, scale, LEVEL_FEATURES[l], points, descriptions);
                scale *= LEVEL_SCALE;
            }
            int n = points.size();
            features.x = new float[n];
            features.y = new float[n];
            features.bits = new long[4 * n];
            for (int i = 0; i < n; i++) {
                features.x[i] = points.get(i)[0];
                features.y[i] = points.get(i)[1];
                System.arraycopy(descriptions.get(i), 0, features.bits, 4 * i, 4);
            }
            return features;
        }

        /** Stretches the tones so that the darkest and lightest 2% reach 0 and 255. */
        private static boolean stretch(float[] grey) {
            int[] histogram = new int[256];
            for (float g : grey) {
                histogram[Math.min(255, (int) g)]++;
            }
            int cut = grey.length / 50;
            int low = 0;
            for (int sum = 0; low < 255 && (sum += histogram[low]) <= cut; ) {
                low++;
            }
            int high = 255;
            for (int sum = 0; high > 0 && (sum += histogram[high]) <= cut; ) {
                high--;
            }
            if (high - low < 16) {
                return false;
            }
            float k = 255f / (high - low);
            for (int i = 0; i < grey.length; i++) {
                grey[i] = Math.max(0f, Math.min(255f, (grey[i] - low) * k));
            }
            return true;
        }

        /** Finds the strongest corners of one scale and adds them, at working size, with their descriptions. */
        private static void detect(float[] image, int w, int h, float scale, int max,
                                   List<float[]> points, List<long[]> descriptions) {
            float[] smooth = blur(image, w, h, 1f);
            float[] score = new float[w * h];
            List<Integer> corners = new ArrayList<>();
            for (int y = BORDER; y < h - BORDER; y++) {
                for (int x = BORDER; x < w - BORDER; x++) {
                    if (isCorner(smooth, w, x, y)) {
                        float harris = harris(smooth, w, x, y);
                        if (harris > 0) {
                            score[y * w + x] = harris;
                            corners.add(y * w + x);
                        }
                    }
                }
            }
            List<Integer> kept = new ArrayList<>();
            for (int p : corners) {
                if (isLocalMaximum(score, w, p)) {
                    kept.add(p);
                }
            }
            Collections.sort(kept, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return Float.compare(score[b], score[a]);
                }
            });
            float[] patch = blur(image, w, h, 2f);
            for (int i = 0; i < Math.min(max, kept.size()); i++) {
                int p = kept.get(i);
                int x = p % w;
                int y = p / w;
                points.add(new float[]{x * scale, y * scale});
                descriptions.add(describe(patch, w, x, y));
            }
        }

        /** FAST: 9 pixels in a row round the circle all lighter, or all darker, than the centre by the threshold. */
        private static boolean isCorner(float[] image, int w, int x, int y) {
            float centre = image[y * w + x];
            float light = centre + FAST_THRESHOLD;
            float dark = centre - FAST_THRESHOLD;
            // quick test: 9 in a row take in at least 2 of the 4 compass points
            int compassLight = 0;
            int compassDark = 0;
            for (int k = 0; k < 16; k += 4) {
                float v = image[(y + CIRCLE_Y[k]) * w + x + CIRCLE_X[k]];
                if (v > light) {
                    compassLight++;
                } else if (v < dark) {
                    compassDark++;
                }
            }
            if (compassLight < 2 && compassDark < 2) {
                return false;
            }
            int runLight = 0;
            int runDark = 0;
            for (int k = 0; k < 16 + 9; k++) {
                float v = image[(y + CIRCLE_Y[k % 16]) * w + x + CIRCLE_X[k % 16]];
                runLight = v > light ? runLight + 1 : 0;
                runDark = v < dark ? runDark + 1 : 0;
                if (runLight >= 9 || runDark >= 9) {
                    return true;
                }
            }
            return false;
        }

        /** Harris response over the 7x7 window round x, y. */
        private static float harris(float[] image, int w, int x, int y) {
            float xx = 0;
            float yy = 0;
            float xy = 0;
            for (int j = y - 3; j <= y + 3; j++) {
                for (int i = x - 3; i <= x + 3; i++) {
                    float gx = image[j * w + i + 1] - image[j * w + i - 1];
                    float gy = image[(j + 1) * w + i] - image[(j - 1) * w + i];
                    xx += gx * gx;
                    yy += gy * gy;
                    xy += gx * gy;
                }
            }
            return xx * yy - xy * xy - 0.04f * (xx + yy) * (xx + yy);
        }

        private static boolean isLocalMaximum(float[] score, int w, int p) {
            float v = score[p];
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    int q = p + dy * w + dx;
                    if (q != p && q >= 0 && q < score.length && (score[q] > v || (score[q] == v && q < p))) {
                        return false;
                    }
                }
            }
            return true;
        }

        /** The corner's 256 comparisons, turned to the direction of the grey mass round it. */
        private static long[] describe(float[] image, int w, int x, int y) {
            float mx = 0;
            float my = 0;
            for (int dy = -PATCH_RADIUS; dy <= PATCH_RADIUS; dy++) {
                int reach = (int) Math.sqrt(PATCH_RADIUS * PATCH_RADIUS - dy * dy);
                for (int dx = -reach; dx <= reach; dx++) {
                    float v = image[(y + dy) * w + x + dx];
                    mx += dx * v;
                    my += dy * v;
                }
            }
            double angle = Math.atan2(my, mx);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            long[] bits = new long[4];
            for (int i = 0; i < 256; i++) {
                float a = sample(image, w, x, y, PAIRS[4 * i], PAIRS[4 * i + 1], cos, sin);
                float b = sample(image, w, x, y, PAIRS[4 * i + 2], PAIRS[4 * i + 3], cos, sin);
                if (a < b) {
                    bits[i >> 6] |= 1L << (i & 63);
                }
            }
            return bits;
        }

        private static float sample(float[] image, int w, int x, int y, int px, int py, float cos, float sin) {
            int sx = x + Math.round(px * cos - py * sin);
            int sy = y + Math.round(px * sin + py * cos);
            return image[sy * w + sx];
        }

        /** Gaussian blur of the given sigma, done along rows and then columns. */
        private static float[] blur(float[] image, int w, int h, float sigma) {
            int radius = (int) Math.ceil(sigma * 2.5f);
            float[] kernel = new float[2 * radius + 1];
            float sum = 0;
            for (int i = -radius; i <= radius; i++) {
                kernel[i + radius] = (float) Math.exp(-i * i / (2 * sigma * sigma));
                sum += kernel[i + radius];
            }
            for (int i = 0; i < kernel.length; i++) {
                kernel[i] /= sum;
            }
            float[] rows = new float[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float v = 0;
                    for (int k = -radius; k <= radius; k++) {
                        int xx = Math.min(w - 1, Math.max(0, x + k));
                        v += kernel[k + radius] * image[y * w + xx];
                    }
                    rows[y * w + x] = v;
                }
            }
            float[] out = new float[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float v = 0;
                    for (int k = -radius; k <= radius; k++) {
                        int yy = Math.min(h - 1, Math.max(0, y + k));
                        v += kernel[k + radius] * rows[yy * w + x];
                    }
                    out[y * w + x] = v;
                }
            }
            return out;
        }

        /** Bilinear resampling to nw x nh. */
        private static float[] resize(float[] image, int w, int h, int nw, int nh) {
            float[] out = new float[nw * nh];
            float fx = (float) w / nw;
            float fy = (float) h / nh;
            for (int y = 0; y < nh; y++) {
                float sy = Math.min(h - 1.001f, (y + 0.5f) * fy - 0.5f);
                int y0 = Math.max(0, (int) sy);
                float ty = Math.max(0, sy - y0);
                for (int x = 0; x < nw; x++) {
                    float sx = Math.min(w - 1.001f, (x + 0.5f) * fx - 0.5f);
                    int x0 = Math.max(0, (int) sx);
                    float tx = Math.max(0, sx - x0);
                    float top = image[y0 * w + x0] * (1 - tx) + image[y0 * w + x0 + 1] * tx;
                    float bottom = image[(y0 + 1) * w + x0] * (1 - tx) + image[(y0 + 1) * w + x0 + 1] * tx;
                    out[y * nw + x] = top * (1 - ty) + bottom * ty;
                }
            }
            return out;
        }
    }
}
