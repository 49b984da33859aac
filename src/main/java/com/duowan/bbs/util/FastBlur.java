package com.duowan.bbs.util;

import android.graphics.Bitmap;

public class FastBlur {
    /**
     * Box-blurs the bitmap over (2 * radius + 1) pixels, across then down. With
     * canReuseInBitmap the given bitmap, which must then be mutable, is blurred in place;
     * otherwise a blurred copy is returned.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pix, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pix, x, w, h, radius, line);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each of the n pixels at start, start + step, ... with its neighbours within radius,
     * the end pixels standing in for those past the ends. A running sum keeps it linear in n.
     */
    private static void blurLine(int[] pix, int start, int step, int n, int radius, int[] line) {
        int div = 2 * radius + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = pix[start + Math.min(Math.max(i, 0), n - 1) * step];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < n; i++) {
            line[i] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | b / div;
            int in = pix[start + Math.min(i + radius + 1, n - 1) * step];
            int out = pix[start + Math.max(i - radius, 0) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
        for (int i = 0; i < n; i++) {
            pix[start + i * step] = line[i];
        }
    }
}
